/*
 * Guice module that maps the app's interfaces to concrete classes, so a class that asks for one of
 * these interfaces through @Inject receives the implementation bound here. Guice calls configure
 * once while it builds an injector from this module. Each binding only links a type to another
 * type, so any scoping comes from annotations on the implementation classes, such as
 * @ContextSingleton on the model managers.
 */
package com.selledor.bev.access.app;

import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.api.IF9Authorizer;
import com.selledor.bev.access.api.IF9Processor;
import com.selledor.bev.access.api.IF9ServicePoller;
import com.selledor.bev.access.api.RestMethod;
import com.selledor.bev.access.api.interfaces.SessionController;
import com.selledor.bev.access.api.interfaces.VehicleController;
import com.selledor.bev.access.api.interfaces.ServiceListenerHolder;
import com.selledor.bev.access.api.interfaces.RequestSender;
import com.selledor.bev.access.api.interfaces.ITransactionFactory;
import com.selledor.bev.access.api.transactions.TransactionFactory;
import com.selledor.bev.access.app.models.Preferences;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.views.ChargeStationsActivity;
import com.selledor.bev.access.app.views.ChargingActivity;
import com.selledor.bev.access.app.views.DashboardActivity;
import com.selledor.bev.access.app.views.HistoryActivity;
import com.selledor.bev.access.app.views.LoginActivity;
import com.selledor.bev.access.app.views.MapActivity;
import com.selledor.bev.access.app.views.NotificationSettingsActivity;
import com.selledor.bev.access.app.views.PoiDetailsActivity;
import com.selledor.bev.access.app.views.PoiListActivity;
import com.selledor.bev.access.app.views.StationDetailsActivity;
import com.selledor.bev.access.app.views.VehiclesListActivity;
import com.selledor.bev.access.app.views.interfaces.IChargeStationsActivity;
import com.selledor.bev.access.app.views.interfaces.IChargingActivity;
import com.selledor.bev.access.app.views.interfaces.IDashboardActivity;
import com.selledor.bev.access.app.views.interfaces.IHistoryActivity;
import com.selledor.bev.access.app.views.interfaces.ILoginActivity;
import com.selledor.bev.access.app.views.interfaces.IMapActivity;
import com.selledor.bev.access.app.views.interfaces.INotificationSettingsActivity;
import com.selledor.bev.access.app.views.interfaces.IPoiDetailsActivity;
import com.selledor.bev.access.app.views.interfaces.IPoiListActivity;
import com.selledor.bev.access.app.views.interfaces.IStationDetailsActivity;
import com.selledor.bev.access.app.views.interfaces.IVehiclesListActivity;
import com.selledor.bev.access.db.SQLiteDBHelper;
import com.google.inject.AbstractModule;

public class AppModule extends AbstractModule {

	@Override
	protected void configure() {
		// Guice rejects a module that binds the same interface twice when the injector is created,
		// so each interface may appear only once in this method.
		bind(RequestSender.class).to(RestMethod.class);
		bind(VehicleController.class).to(IF9Processor.class);
		bind(SessionController.class).to(IF9Authorizer.class);
		bind(ITransactionFactory.class).to(TransactionFactory.class);
		bind(ServiceListenerHolder.class).to(IF9ServicePoller.class);
		// An @Inject of any screen interface yields an instance of the activity class bound to it
		// here.
		bind(IDashboardActivity.class).to(DashboardActivity.class);
		bind(IHistoryActivity.class).to(HistoryActivity.class);
		bind(ILoginActivity.class).to(LoginActivity.class);
		bind(INotificationSettingsActivity.class).to(NotificationSettingsActivity.class);
		bind(IChargingActivity.class).to(ChargingActivity.class);
		bind(IVehiclesListActivity.class).to(VehiclesListActivity.class);
		bind(IMapActivity.class).to(MapActivity.class);
		bind(IChargeStationsActivity.class).to(ChargeStationsActivity.class);
		bind(IStationDetailsActivity.class).to(StationDetailsActivity.class);
		bind(IPoiListActivity.class).to(PoiListActivity.class);
		bind(IPoiDetailsActivity.class).to(PoiDetailsActivity.class);
		// IPreferences resolves to Preferences. AuthorizationTokens.save and the model managers
		// read and write this store, including the selected vehicle that serves as the vin key.
		bind(IPreferences.class).to(Preferences.class);
		// The model Manager classes inject this helper to query and delete rows by vin, and they
		// close it after each use.
		bind(SQLiteOpenHelper.class).to(SQLiteDBHelper.class);
	}
}
