/*
 * Maps each Transaction.Type value to a concrete transaction class and obtains the instance from
 * the RoboGuice injector tied to the injected Context. Going through the injector rather than new
 * lets that injector supply the instance's injected dependencies. It also lets the package-private
 * transaction constructors be reached from one place. The factory itself is scoped once per
 * Context, and it must be injected so that mContext is set before create is called.
 */
package com.selledor.bev.access.api.transactions;

import android.content.Context;

import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.ITransactionFactory;
import com.google.inject.Inject;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.inject.RoboInjector;

/**
 * Transaction factory class, used to create all different types of transactions.
 *
 */
@ContextSingleton
public class TransactionFactory implements ITransactionFactory {

    /**
     * The Context whose injector create uses. It is filled by injection and is null if the factory
     * is built with new.
     */
    @Inject
    Context mContext;

    /**
     * Package protected constructor; instances are obtained via injection.
     */
    TransactionFactory(){}

    /** @inheritDoc */
    @Override
    public Transaction create(Transaction.Type type) throws IllegalArgumentException
    {
        // The injector is looked up on every call, so each transaction comes from the same
        // Context-bound injector as this factory.
        RoboInjector injector = RoboGuice.getInjector(mContext);

        // Each case returns whatever the injector gives for the mapped class. Two enum names can
        // lead to closely related classes, such as SET_NOTIFICATIONS for the list-based
        // SetNotifications and SET_NOTIFICATION for the single-setting SetNotification.
        switch(type) {
            case CREATE_TOKEN:
                return injector.getInstance(OAuthCreateTokenTransaction.class);
            case RENEW_TOKEN:
                return injector.getInstance(OAuthRenewTokenTransaction.class);
            case REVOKE_TOKEN:
                return injector.getInstance(OAuthRevokeTransaction.class);
            case REGISTER_MOBILE:
                return injector.getInstance(RegisterClient.class);
            case GET_USER_ID:
                return injector.getInstance(GetUserId.class);
            case GET_USER_VEHICLES:
                return injector.getInstance(GetUserVehicles.class);
            case GET_WAKEUP_TIME:
                return injector.getInstance(GetVehicleWakeupTime.class);
            case AUTHENTICATE:
                return injector.getInstance(Authenticate.class);
            case DOOR_LOCK:
                return injector.getInstance(DoorLock.class);
            case DOOR_UNLOCK:
                return injector.getInstance(DoorUnlock.class);
            case HONK_BLINK:
                return injector.getInstance(HonkAndBlink.class);
            case ENGINE_OFF:
                return injector.getInstance(EngineOff.class);
            case ENGINE_ON:
                return injector.getInstance(EngineOn.class);
            case VEHICLE_STATUS:
                return injector.getInstance(GetVehicleStatus.class);
            case HEALTH_STATUS:
                return injector.getInstance(VehicleHealthStatus.class);
            case SERVICE_STATUS:
                return injector.getInstance(GetServiceStatus.class);
            case VEHICLE_SERVICES:
                return injector.getInstance(GetVehicleServices.class);
            case GET_POSITION:
                return injector.getInstance(GetVehiclePosition.class);
            case SET_NOTIFICATIONS:
                return injector.getInstance(SetNotifications.class);
            case SET_NOTIFICATION:
                return injector.getInstance(SetNotification.class);
            case GET_NOTIFICATIONS:
                return injector.getInstance(GetNotificationSettings.class);
            case GET_CHARGING_PROFILE:
                return injector.getInstance(GetChargingProfile.class);
            case SET_CHARGING_PROFILE:
                return injector.getInstance(SetChargingProfile.class);
            case SEARCH_POI:
                return injector.getInstance(SearchPOI.class);
            case SEARCH_NREL:
                return injector.getInstance(SearchNREL.class);
            case SEND_POI:
                return injector.getInstance(SendPOI.class);
            case CHARGE_ON:
                return injector.getInstance(ChargeOn.class);
            case CHARGE_OFF:
                return injector.getInstance(ChargeOff.class);
            case GET_POI_ATTRIBUTES:
                return injector.getInstance(GetPoiAttributes.class);

            // Any Type value without a case above ends here with IllegalArgumentException, so a
            // new enum value needs its own case to be creatable.
            default:
                throw new IllegalArgumentException("Unknown transaction type.");
        }
    }
}
