/*
 * Turns per-vehicle notification configuration into settings for display. ServiceConfiguration is
 * the stored form: its Manager parses it from JSON, tags it with the selected vehicle's vin,
 * deletes earlier rows for that vehicle and service type before saving, and reads it back by the
 * same key. The static helpers then build NotificationSetting objects from a ServiceConfiguration.
 * One helper makes a single setting for the configuration, and the other builds a fixed list of
 * EVNOT events whose email and sms flags are read from the configuration string.
 */
package com.selledor.bev.access.app.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.models.exceptions.ModelParseException;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.models.interfaces.Model;
import com.selledor.bev.access.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

public class NotificationSetting {

    public static class ServiceConfiguration extends Model {
        @Expose
        public String serviceType;
        @Expose
        public String state;
        @Expose
        public String configuration;

        public String vin;

        /**
         * No instance creator is registered here, so Gson constructs the object itself, unlike
         * Manager.setServiceConfiguration, which takes it from the RoboGuice injector.
         */
        public static ServiceConfiguration parseServiceConfiguration(String jsonString) {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            return gson.fromJson(jsonString, ServiceConfiguration.class); // Should we validate?
        }

        @Override
        public String toJson() {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            return gson.toJson(this);
        }

        @ContextSingleton
        public static class Manager {
            @Inject
            Context mContext;
            @Inject
            SQLiteOpenHelper mHelper;

            @Inject
            ServiceConfigurationInstanceCreator mServiceConfigurationCreator;

            @Inject
            IPreferences mPreferences;



            /**
             * A null or empty input throws ModelParseException before any parsing. The registered
             * creator makes Gson fill an object obtained from the RoboGuice injector instead of
             * constructing one itself.
             */
            public void setServiceConfiguration(String result) throws ModelParseException {

                if(result == null || result.length() == 0) {
                    throw new ModelParseException("The service configuration json cannot be an empty string");
                }

                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(ServiceConfiguration.class, mServiceConfigurationCreator)
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();

                ServiceConfiguration service = gson.fromJson(result, ServiceConfiguration.class);
                service.vin = mPreferences.getSelectedVehicle();

                // vin must be set before this step and save must run after it, because clear
                // deletes by the selected vehicle and the parsed serviceType; running it after
                // save could remove the row just written.
                clear(service.serviceType);

                service.save();
            }

            /**
             * Finds the row id for the selected vehicle and serviceType.getCode(), then loads the
             * full object by that id. Only the first match is used, and null is returned when
             * there is none. If no row exists for the id at load time, the
             * InstanceNotFoundException is logged and rethrown wrapped in a RuntimeException.
             */
            public ServiceConfiguration get(ServiceType serviceType) {
                SQLiteDatabase db = mHelper.getReadableDatabase();
                ServiceConfiguration service = null;
                String vin = mPreferences.getSelectedVehicle();
                String where = "vin = ? AND serviceType = ?";
                Cursor query = db.query("ServiceConfiguration", new String[]{"_id"},
                        where, new String[]{String.valueOf(vin), String.valueOf(serviceType.getCode())},
                        null, null, null);

                if (query.moveToFirst()) {
                    service = RoboGuice.getInjector(mContext).getInstance(ServiceConfiguration.class);
                    try {
                        long id = query.getLong(0);
                        service.load(id);
                    } catch (InstanceNotFoundException e) {
                        Ln.e(e);
                        throw new RuntimeException(e);
                    }
                }
                query.close();
                mHelper.close();
                return service;
            }

            /**
             * Takes the raw serviceType text from the JSON rather than a ServiceType, so rows are
             * deleted by whatever string was parsed; String.valueOf turns a null into the text
             * "null".
             */
            private void clear(String serviceType) {
                String vin = mPreferences.getSelectedVehicle();
                String where = "vin = ? AND serviceType = ?";
                mHelper.getWritableDatabase().delete("ServiceConfiguration", where,
                        new String[]{String.valueOf(vin), String.valueOf(serviceType)});
                mHelper.close();
            }
        }

        /**
         * Lets Gson obtain ServiceConfiguration objects from the RoboGuice injector of the
         * injected context, with one creator per context.
         */
        @ContextSingleton
        private static class ServiceConfigurationInstanceCreator implements InstanceCreator<ServiceConfiguration> {

            @Inject
            Context mContext;

            @Override
            public ServiceConfiguration createInstance(Type type) {
                return RoboGuice.getInjector(mContext).getInstance(ServiceConfiguration.class);
            }
        }
    }

    /**
     * Each code equals its constant's name; RDL, for example, has the code "RDL". fromString uses
     * these codes to map the stored serviceType text back to a constant.
     */
    public enum ServiceType {
        EVNOT("EVNOT"),
        RDL("RDL"),
        RDU("RDU");

        private String mCode;

        private ServiceType(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }

        // Helper function
        public static ServiceType fromString(String source) {
            // The match is exact and case-sensitive: "RDU" gives RDU, while "rdu" or an unknown
            // code gives null.
            for(ServiceType type: ServiceType.values()) {
                if (source.equals(type.mCode)) {
                    return type;
                }
            }
            return null;
        }
    }

    public int id;
    public String name;
    public String tag;
    public ServiceType serviceType;
    public boolean email;
    public boolean sms;
    public boolean loading;

    // Helper function that returns a NotificationSetting object out of a serviceConfiguration.
    public static NotificationSetting getSettingFromConfiguration(Context context, ServiceConfiguration sc) {
        // fromString returns null for a code it does not know, so serviceType can be null on the
        // returned setting.
        NotificationSetting setting = new NotificationSetting(ServiceType.fromString(sc.serviceType));
        // The display name is looked up through Utils, using the service type text as the string
        // resource name, and the tag keeps the raw text.
        setting.name = Utils.getStringResourceByName(context, sc.serviceType);
        setting.tag = sc.serviceType;

        // Find the email and sms booleans inside the configuration
        if (sc.configuration != null) {
            // The flags depend only on whether the substring appears anywhere in the
            // configuration: "email" alone gives email true and sms false. With a null
            // configuration, both flags stay false.
            setting.sms = sc.configuration.contains("sms");
            setting.email = sc.configuration.contains("email");
        }

        return setting;
    }
    // Helper function that parses the EVNOT keys from a ServiceConfiguration object.
    public static List<NotificationSetting> getEvnotSettingsFromConfiguration(Context context, ServiceConfiguration sc) {
        // Builds a fixed list of 16 EVNOT settings in a set order. Each has a localized name from
        // a string resource and the tag the configuration string uses for that event. All flags
        // start false, and the list is returned unchanged when there is no configuration.
        List<NotificationSetting> all = new LinkedList<NotificationSetting>();
        NotificationSetting ns;
        //EV Charge Completed
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.d);
        ns.tag = "EV_CHARGE_COMPLETE";
        all.add(ns);
        //EV Charge Fault
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.e);
        ns.tag = "EV_CHARGE_FAULT";
        all.add(ns);
        //EV Charge Interrupted
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.h);
        ns.tag = "EV_CHARGE_INTERRUPTED";
        all.add(ns);
        //EV Plugin Reminder
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.i);
        ns.tag = "EV_PLUGIN_REMINDER";
        all.add(ns);
        //Preconditioning Started
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.t);
        ns.tag = "PRECONDITIONING_STARTED";
        all.add(ns);
        //Preconditioning Stopped
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.u);
        ns.tag = "PRECONDITIONING_STOPPED";
        all.add(ns);
        //Comfort Level
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.n);
        ns.tag = "PRECONDITIONING_COMFORT_LEVEL_REACHED";
        all.add(ns);
        //Preconditioning Not Ok
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.p);
        ns.tag = "PRECONDITIONING_NOT_OK";
        all.add(ns);
        //Preconditioning Extend Not Allowed
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.o);
        ns.tag = "PRECONDITIONING_EXTEND_NOT_ALLOWED";
        all.add(ns);
        //Alarm Triggered
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.a);
        ns.tag = "ALARM_TRIGGERED";
        all.add(ns);
        //Servicing Needed
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.A);
        ns.tag = "SERVICE_NEEDED";
        all.add(ns);
        //EV Charge Initiated
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.g);
        ns.tag = "EV_CHARGE_INITIATED";
        all.add(ns);
        //Preconditioning not OK State of Charge
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.s);
        ns.tag = "PRECONDITIONING_NOT_OK_STATE_OF_CHARGE";
        all.add(ns);
        //Preconditioning not OK Fault
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.r);
        ns.tag = "PRECONDITIONING_NOT_OK_FAULT";
        all.add(ns);
        //Preconditioning not OK Battery Conditioning
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.q);
        ns.tag = "PRECONDITIONING_NOT_OK_BATTERY_CONDITIONING";
        all.add(ns);
        //Battery Conditioning Completed
        ns = new NotificationSetting(ServiceType.EVNOT);
        ns.name = context.getString(R.string.b);
        ns.tag = "BATTERY_CONDITIONING_COMPLETED";
        all.add(ns);

        // Check if we have a configuration object
        if (sc.configuration == null) {
            return all;
        }

        // Split at "PRECONDITIONING_COMFORT_LEVEL_REACHED=email,sms;EV_CHARGE_COMPLETE=email,sms;"
        String[] entries = sc.configuration.split(";");
        // Every entry is compared with every setting by tag. Tags not in the list are ignored, and
        // events missing from the configuration keep false flags. For example,
        // "ALARM_TRIGGERED=sms;EV_CHARGE_FAULT=email,sms" gives ALARM_TRIGGERED sms true and email
        // false, and gives EV_CHARGE_FAULT both flags true.
        for (String s : entries) {
            for (NotificationSetting item : all) {
                // Split at <tag>=<email,sms>
                String[] values = s.split("=");
                if (item.tag.equals(values[0])) {
                    // An entry with no value, such as "SERVICE_NEEDED=", splits to just the tag
                    // and leaves that setting's flags unchanged.
                    if (values.length <= 1) {
                        continue;
                    }
                    item.email = values[1].contains("email");
                    item.sms = values[1].contains("sms");
                }
            }
        }

        return all;
    }

    /**
     * Only the service type is set here; name and tag are filled in by the helpers, and id is left
     * at 0.
     */
    public NotificationSetting(ServiceType type) {
        serviceType = type;
    }
}
