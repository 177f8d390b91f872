/*
 * Static helpers that turn Calendar month and weekday numbers into localized string resources and
 * pick drawable resources for the watch face colour choices. The lookups are plain switches over
 * constant numbers. Unknown input never throws; it falls back to a default resource. One helper
 * also opens a store page for a package.
 */
package com.fentanor.clockwidgets.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fentanor.clockwidgets.R;

import java.util.Calendar;

public class Utility {

    /**
     * Maps a Calendar month (JANUARY = 0 to DECEMBER = 11) to its short string resource, fetched
     * from the context's resources on each call.
     */
    public static String getCurrMonth(int month, Context mContext) {
        switch (month) {
            case Calendar.JANUARY:
                return mContext.getResources().getString(R.string.jan_pre);
            case Calendar.FEBRUARY:
                return mContext.getResources().getString(R.string.feb_pre);
            case Calendar.MARCH:
                return mContext.getResources().getString(R.string.mar_pre);
            case Calendar.APRIL:
                return mContext.getResources().getString(R.string.apr_pre);
            case Calendar.MAY:
                return mContext.getResources().getString(R.string.may_pre);
            case Calendar.JUNE:
                return mContext.getResources().getString(R.string.jun_pre);
            case Calendar.JULY:
                return mContext.getResources().getString(R.string.jul_pre);
            case Calendar.AUGUST:
                return mContext.getResources().getString(R.string.aug_pre);
            case Calendar.SEPTEMBER:
                return mContext.getResources().getString(R.string.sep_pre);
            case Calendar.OCTOBER:
                return mContext.getResources().getString(R.string.oct_pre);
            case Calendar.NOVEMBER:
                return mContext.getResources().getString(R.string.nov_pre);
            case Calendar.DECEMBER:
                return mContext.getResources().getString(R.string.dec_pre);
        }

        // Any value outside 0 to 11, for example 12 or -1, gets the December string.
        return mContext.getResources().getString(R.string.dec_pre);
    }

    /**
     * Same mapping as getCurrMonth, but it returns the full month strings.
     */
    public static String getCurrMonthNormal(int month, Context mContext){
        switch (month) {
            case Calendar.JANUARY:
                return mContext.getResources().getString(R.string.jan_nor);
            case Calendar.FEBRUARY:
                return mContext.getResources().getString(R.string.feb_nor);
            case Calendar.MARCH:
                return mContext.getResources().getString(R.string.mar_nor);
            case Calendar.APRIL:
                return mContext.getResources().getString(R.string.apr_nor);
            case Calendar.MAY:
                return mContext.getResources().getString(R.string.may_nor);
            case Calendar.JUNE:
                return mContext.getResources().getString(R.string.jun_nor);
            case Calendar.JULY:
                return mContext.getResources().getString(R.string.jul_nor);
            case Calendar.AUGUST:
                return mContext.getResources().getString(R.string.aug_nor);
            case Calendar.SEPTEMBER:
                return mContext.getResources().getString(R.string.sep_nor);
            case Calendar.OCTOBER:
                return mContext.getResources().getString(R.string.oct_nor);
            case Calendar.NOVEMBER:
                return mContext.getResources().getString(R.string.nov_nor);
            case Calendar.DECEMBER:
                return mContext.getResources().getString(R.string.dec_nor);
        }
        return mContext.getResources().getString(R.string.dec_nor);
    }
    /**
     * Maps a Calendar weekday (SUNDAY = 1 to SATURDAY = 7) to its short day string.
     */
    public static String getCurrentDayWeek(int day, Context mContext){
        switch (day) {
            case Calendar.SUNDAY:
                return mContext.getResources().getString(R.string.sun);
            case Calendar.MONDAY:
                return mContext.getResources().getString(R.string.mon);
            case Calendar.TUESDAY:
                return mContext.getResources().getString(R.string.tue);
            case Calendar.WEDNESDAY:
                return mContext.getResources().getString(R.string.wed);
            case Calendar.THURSDAY:
                return mContext.getResources().getString(R.string.thu);
            case Calendar.FRIDAY:
                return mContext.getResources().getString(R.string.fri);
            case Calendar.SATURDAY:
                return mContext.getResources().getString(R.string.sat);
        }
        // Values outside 1 to 7, such as 0, fall back to Sunday.
        return mContext.getResources().getString(R.string.sun);
    }

    /**
     * Full day name version of getCurrentDayWeek, with the same Sunday fallback.
     */
    public static String getDayWeekNormalString(int day, Context mContext){
        switch (day) {
            case Calendar.SUNDAY:
                return mContext.getResources().getString(R.string.sunday);
            case Calendar.MONDAY:
                return mContext.getResources().getString(R.string.monday);
            case Calendar.TUESDAY:
                return mContext.getResources().getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return mContext.getResources().getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return mContext.getResources().getString(R.string.thursday);
            case Calendar.FRIDAY:
                return mContext.getResources().getString(R.string.friday);
            case Calendar.SATURDAY:
                return mContext.getResources().getString(R.string.saturday);
        }
        return mContext.getResources().getString(R.string.sunday);
    }


    public static void ratePkg(Context mContext, String pkg){
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // A context that is not an Activity can only start an activity when FLAG_ACTIVITY_NEW_TASK
        // is set, so the flag lets callers pass an application or widget context.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * A colour index n from 1 to 4 maps to drawable type n+1, for example 3 gives
     * apple_watch_type_4. Index 0 and any other value give type 1, so there are five choices.
     */
    public static int getAppleWatchColorRes(int id){
        switch (id){
            case 1 : return R.drawable.apple_watch_type_2;
            case 2 : return R.drawable.apple_watch_type_3;
            case 3 : return R.drawable.apple_watch_type_4;
            case 4 : return R.drawable.apple_watch_type_5;
        }
        return R.drawable.apple_watch_type_1;
    }


    /**
     * Index 1 or 2 gives moto_360_type_2 or moto_360_type_3. Any other value, including 0, gives
     * type 1, so there are three choices.
     */
    public static int getMotoWatchColorRes(int id){
        switch (id){
            case 1 : return R.drawable.moto_360_type_2;
            case 2 : return R.drawable.moto_360_type_3;
        }
        return R.drawable.moto_360_type_1;
    }

    /**
     * Index 1 to 6 gives clock_neon_2 to clock_neon_7. Any other value gives clock_neon_1, so
     * there are seven choices.
     */
    public static int getNeonWatchColorRes(int id){
        switch (id){
            case 1 : return R.drawable.clock_neon_2;
            case 2 : return R.drawable.clock_neon_3;
            case 3 : return R.drawable.clock_neon_4;
            case 4 : return R.drawable.clock_neon_5;
            case 5 : return R.drawable.clock_neon_6;
            case 6 : return R.drawable.clock_neon_7;
        }

        return R.drawable.clock_neon_1;
    }

}
