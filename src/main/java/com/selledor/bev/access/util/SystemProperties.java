/*
 * Reads device and app details from Android services: the OS release, this package's version name,
 * the line-one phone number and a text label for the mobile network type. Each method is
 * independent and keeps no state, and those taking a Context query its package manager or
 * telephony service afresh on every call.
 */
package com.selledor.bev.access.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import roboguice.util.Ln;

public class SystemProperties
{
    public static String getAndroidVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getApplicationVersion(Context context)
    {
        String version;
        try
        {
            // Looks up this app's own package with no flags, so versionName is whatever the
            // manifest declares.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package is logged and the caller gets the literal "Unknown" instead of an
            // exception.
            Ln.e(e, "Looks like this house has wooden mirrors..");
            version = "Unknown";
        }

        return version;
    }

    public static String getMobileNumber(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Passes through what the telephony service reports, which can be null when the number is
        // unavailable.
        return tm.getLine1Number();
    }

    public static String getNetworkType(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkType;

        // Maps the service's integer network-type code to a fixed label; any code not listed here,
        // for example LTE, falls to the default and yields "Unknown".
        switch (tm.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT";
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA";
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVDO_0";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVDO_A";
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "IDEN";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;

            default:
                networkType = "Unknown";
        }

        return networkType;
    }
}
