/*
 * Static helpers with no mutable state: HTTP request and response logging, reading an entity into
 * a string or JSON, date formatting and parsing in one pattern plus friendly "today", "yesterday"
 * and ordinal-day text, great-circle distance in miles, minute arithmetic, string lookup by
 * resource name, and a battery color gradient. Each SimpleDateFormat and Calendar is created per
 * call. debug and readJSONObjectFromEntity both read through streamlineHttpEntity, and
 * formatReadableDate builds on isToday, isYesterday, getOrdinalDay and getAbbreviatedMonth.
 */
package com.selledor.bev.access.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class Utils
{
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60000;
    public static final long ONE_HOUR = 3600000;
    public static final long ONE_DAY = 86400000;

    /**
     * Shared by formatDate and parseUTCDate; Z writes and reads a numeric zone offset such as
     * +0000, so formatDate output parses back.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String READABLE_DATE_FORMAT = "yyyy/MM/dd' 'h:mm aa";
    public static final String DATE_FORMAT_MONTH = "MMMM";

    /**
     * Six color stops, ordered for progress 0 to 1; getBatteryColor blends between neighbouring
     * pairs.
     */
    private static final int BATTERY_FIRST_COLOR = Color.rgb(249, 19, 3);
    private static final int BATTERY_SECOND_COLOR = Color.rgb(242, 85, 6);
    private static final int BATTERY_THIRD_COLOR = Color.rgb(205, 216, 4);
    private static final int BATTERY_FOURTH_COLOR = Color.rgb(187, 218, 1);
    private static final int BATTERY_FIFTH_COLOR = Color.rgb(135, 204, 17);
    private static final int BATTERY_SIXTH_COLOR = Color.rgb(102, 191, 39);


    /**
     * Logs the request line, request headers, the JSON body indented four spaces and the full
     * response, treating a null data object as GET and anything else as POST. It reads the
     * response entity to log it, so callers use the returned body, since a streamed entity
     * generally cannot be read twice. The result is "" when there is no entity or the read fails.
     */
    public static String debug(URI targetUri, HeaderGroup headers, JSONObject data, HttpResponse response)
    {
        Ln.v("Sending HTTP %s request to %s", data == null ? "GET" : "POST", targetUri.toString());

        if (headers != null)
        {
            Ln.v("Request headers:");
            for (HeaderIterator headerIterator = headers.iterator(); headerIterator.hasNext();)
            {
                Header header = headerIterator.nextHeader();
                Ln.v("    %s: %s", header.getName(), header.getValue());
            }
        }


        if (data != null)
        {
            Ln.v("POST request body:");
            try
            {
                Ln.v(data.toString(4));
            }
            catch (JSONException e)
            {
                Ln.e(e);
            }
        }

        // response is dereferenced unconditionally, so it must not be null, unlike headers and
        // data.
        Ln.v("Response line: %s", response.getStatusLine().toString());

        Header[] responseHeaders = response.getAllHeaders();
        Ln.v("Response headers:");

        for (Header header : responseHeaders)
        {
            Ln.v("    %s: %s", header.getName(), header.getValue());
        }

        String body = "";
        HttpEntity entity = response.getEntity();
        if (entity != null)
        {
            try
            {
                body = streamlineHttpEntity(entity);
                Ln.v("Response body:\n%s", body);
            }
            catch (IOException e)
            {
                Ln.w(e, "Could not streamline entity body");
            }
        }

        return body;
    }

    public static String formatDate(Date date)
    {
        // No time zone is set on the formatter, so the device's default zone is used and Z records
        // that zone's offset.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return simpleDateFormat.format(date);
    }

    public static String formatReadableDate(Context context, Date date)
    {
        // Today is checked first; anything older than yesterday falls to the long form with
        // ordinal day and abbreviated month.
        if (isToday(date))
        {
            return context.getString(R.string.ai, date);
        }
        else if (isYesterday(date))
        {
            return context.getString(R.string.ak, date);
        }
        else
        {
            return context.getString(R.string.ah, date, getOrdinalDay(date), getAbbreviatedMonth(date));
        }
    }

    public static boolean isToday(Date date)
    {
        // Builds local midnight of the current day; any later instant, including one in the
        // future, counts as today, while exactly midnight does not.
        Calendar startOfDay = Calendar.getInstance(Locale.US);
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        // date must be after the start of today
        return date.after(startOfDay.getTime());
    }

    public static boolean isYesterday(Date date)
    {
        Calendar startOfYesterday = Calendar.getInstance(Locale.US);
        startOfYesterday.set(Calendar.HOUR_OF_DAY, 0);
        startOfYesterday.set(Calendar.MINUTE, 0);
        startOfYesterday.set(Calendar.SECOND, 0);
        startOfYesterday.set(Calendar.MILLISECOND, 0);
        // Moving midnight back one day gives the start of yesterday; an instant exactly at today's
        // midnight therefore counts as yesterday here.
        startOfYesterday.add(Calendar.DAY_OF_YEAR, -1);
        // date must not be today and after startOfYesterday
        return !isToday(date) && date.after(startOfYesterday.getTime());
    }

    public static String formatReadableDate(Context context, String strDate) throws ParseException
    {
        // Throws ParseException when strDate does not match DATE_FORMAT.
        return formatReadableDate(context, parseUTCDate(strDate));
    }

    public static int[] getChargeTimeFromMinutes(int totalMinutes)
    {
        int[] time = new int[2];
        // Integer division and remainder: 135 minutes gives {2, 15}, and a negative total such as
        // -75 gives {-1, -15} because Java truncates toward zero.
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        time[0] = hours;
        time[1] = minutes;

        return time;
    }

    public static double haversineDistance(double lat1, double long1, double lat2, double long2)
    {
        // earth radius in miles
        double earthRadius = 3959.0;
        // The latitude difference is taken in degrees before lat1 and lat2 are converted, so
        // reordering these lines would mix units.
        double dLat = lat2 - lat1;
        lat2 = Math.toRadians(lat2);
        lat1 = Math.toRadians(lat1);
        double dLong = long2 - long1;
        dLat = Math.toRadians(dLat);
        dLong = Math.toRadians(dLong);
        // Haversine term; for points one degree of latitude apart on the same meridian, dLat ≈
        // 0.017453, x ≈ 7.6e-5, y ≈ 0.017453 and the result is about 69.1 miles.
        double x = (Math.sin(dLat / 2) * Math.sin(dLat / 2))
            + (Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLong / 2) * Math.sin(dLong / 2));
        double y = 2 * Math.asin(Math.sqrt(x));
        return earthRadius * y;
    }

    public static int minutesTo(Date date)
    {
        long now = new Date().getTime();
        // Truncates toward zero, so 90 seconds ahead gives 1, 90 seconds ago gives -1, and past
        // dates are negative.
        return (int) ((date.getTime() - now) / ONE_MINUTE);
    }

    public static Date parseUTCDate(String strDate) throws ParseException
    {
        // Reads the zone offset from the text, so the resulting instant does not depend on the
        // device zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(strDate);
    }

    public static JSONObject readJSONObjectFromEntity(HttpEntity entity) throws IOException, JSONException
    {
        return new JSONObject(streamlineHttpEntity(entity));
    }

    public static String streamlineHttpEntity(HttpEntity entity) throws IOException
    {
        StringBuilder responseString = new StringBuilder();
        InputStream content = entity.getContent();
        // Decodes with the platform default charset; readLine drops line terminators, so "a\nb"
        // becomes "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(content));

        String line;

        while ((line = reader.readLine()) != null)
        {
            responseString.append(line);
        }

        return responseString.toString();
    }

    public static String getErrorMessageFor(Context context, TransactionError error)
    {
        // The error's toString() is used directly as a string resource name; the result is null
        // when no resource of that name exists.
        String key = error.toString();
        return getStringResourceByName(context, key);
    }

    public static String getStringResourceByName(Context context, String name)
    {
        String text = null;
        try
        {
            // getIdentifier returns 0 for an unknown name, and getText(0) then throws
            // NotFoundException. Lookup always uses the com.selledor.bev.access package, whatever the
            // context's package.
            text = (String) context.getResources().getText(context.getResources().getIdentifier(name, "string", "com.selledor.bev.access"));
        }
        catch (Resources.NotFoundException e)
        {
            Ln.d("No string resoruce was found by name: %s", name);
        }
        return text;
    }

    public static int getBatteryColor(double progress)
    {
        int firstColor;
        int secondColor;
        // Splits 0 to 1 into five bands of 0.2 and rescales bias to 0 to 1 within its band. For
        // example 0.5 falls in the third band, bias = (0.5 - 0.4) × 5 = 0.5, and the third and
        // fourth colors are blended halfway. Values below 0 or above 1 are not clamped, so bias
        // leaves 0 to 1 and the blend extrapolates.
        float bias = (float) progress;
        if (bias < 0.2)
        {
            bias *= 5;
            firstColor = BATTERY_FIRST_COLOR;
            secondColor = BATTERY_SECOND_COLOR;
        }
        else if (bias < 0.4)
        {
            bias = (bias - 0.2f) * 5;
            firstColor = BATTERY_SECOND_COLOR;
            secondColor = BATTERY_THIRD_COLOR;
        }
        else if (bias < 0.6)
        {
            bias = (bias - 0.4f) * 5;
            firstColor = BATTERY_THIRD_COLOR;
            secondColor = BATTERY_FOURTH_COLOR;
        }
        else if (bias < 0.8)
        {
            bias = (bias - 0.6f) * 5;
            firstColor = BATTERY_FOURTH_COLOR;
            secondColor = BATTERY_FIFTH_COLOR;
        }
        else
        {
            bias = (bias - 0.8f) * 5;
            firstColor = BATTERY_FIFTH_COLOR;
            secondColor = BATTERY_SIXTH_COLOR;
        }

        // Calculating the color
        int r = ave(Color.red(firstColor), Color.red(secondColor), bias);
        int g = ave(Color.green(firstColor), Color.green(secondColor), bias);
        int b = ave(Color.blue(firstColor), Color.blue(secondColor), bias);
        return Color.argb(255, r, g, b);
    }

    private static int ave(int src, int dst, float p)
    {
        // Linear interpolation rounded to the nearest int: p = 0 returns src and p = 1 returns
        // dst.
        return src + Math.round(p * (dst - src));
    }

    private static String getAbbreviatedMonth(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_MONTH, Locale.US);
        String monthStr = format.format(date);
        // The full US English month name is cut to its first three letters, so "March" becomes
        // "Mar", while September gets the four-letter form.
        if (monthStr.equals("September"))
        {
            return "Sept";
        }
        else
        {
            return monthStr.substring(0, 3);
        }
    }

    private static String getOrdinalDay(Date date)
    {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String dayStr;
        // Only 1, 21 and 31 take "st", 2 and 22 take "nd", and 3 and 23 take "rd"; every other
        // day, including 11, 12 and 13, takes "th", so 12 becomes "12th".
        switch (day)
        {
            case 1:
            case 21:
            case 31:
                dayStr = "" + day + "st";
                break;
            case 2:
            case 22:
                dayStr = "" + day + "nd";
                break;
            case 3:
            case 23:
                dayStr = "" + day + "rd";
                break;
            default:
                dayStr = "" + day + "th";
                break;
        }
        return dayStr;
    }
}
