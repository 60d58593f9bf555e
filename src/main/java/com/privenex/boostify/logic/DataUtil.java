/*
 * Formats a Calendar's instant as a date or a time string, following the locale and 12/24-hour
 * settings reached through the given Context.
 */
package com.privenex.boostify.logic;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DataUtil {

    public static String getReadableDateFromCalendar(Context context,Calendar calendar){

        Date date = calendar.getTime();
        return DateFormat.getDateFormat(context).format(date);

    }

    public static String getReadableTimeFromCalendar(Context context,Calendar calendar){

        Date date = calendar.getTime();
        return DateFormat.getTimeFormat(context).format(date);

    }
}
