/*
 * Holds the shared constants of the clock widgets: database and intent extra keys, request codes,
 * refresh interval options, widget type numbers and preference keys.
 */
package com.fentanor.clockwidgets.utils;

public class Constant {
    public static final String DB_CLOCK_WIDGET = "clock_widget";

    /**
     * Request codes, one for each of the three widget types plus a separate one for the minutely
     * alarm, so that each type keeps its own request code distinct from the others.
     */
    public static final int PI_REQ_WIDGET_APPLE_WATCH = 201;
    public static final int PI_REQ_WIDGET_MOTO_WATCH = 202;
    public static final int PI_REQ_WIDGET_NEON_WATCH = 203;

    public static final String EXTRA_WIDGET_TYPE = "extra_widget_type";

    public static final String EXTRA_WIDGET_CLOCK_ID = "widget_clock_id";
    public static final String EXTRA_CLICK_APPLE_WATCH_ID = "extra_click_apple_watch_id";
    public static final String EXTRA_CLICK_MOTO_WATCH_ID = "extra_click_moto_watch_id";

    public static final String EXTRA_CLICK_APPLE_WIDGET_ID = "extra_click_apple_widget_id";

    public static final String EXTRA_CLICK_MOTO_WIDGET_ID = "extra_click_moto_widget_id";

    //refresh interval options of the clock widget
    public static final int REFRESH_1_MIN = 0;
    /**
     * MySharePref.getStepRefreshIntOpt falls back to this option (value 1) when no refresh option
     * has been stored yet.
     */
    public static final int REFRESH_5_MIN = 1;
    public static final int REFRESH_15_MIN = 2;
    public static final int REFRESH_30_MIN = 3;
    public static final int REFRESH_1_HOUR = 4;

    /**
     * Widget types 0, 1 and 2 use the same numbering as the view types in ClockTypeAdapter.
     */
    public static final int WIDGET_TYPE_APPLE_WATCH = 0;
    public static final int WIDGET_TYPE_MOTO_360 = 1;
    public static final int WIDGET_TYPE_NEON_WATCH = 2;

    public static final int REQ_ACTIVITY_PERMISSION = 500;


    public static final String KEY_STEP_REFRESH_TIME = "key_step_refresh_count";

    public static final String KEY_USER_HAS_RATE = "key_user_rating";

    public static final String POLICY_URL = "https://policy.example/app-policy";

    public static final String KEY_MINUTELY_ALARM_SET_FLAG = "key_minutely_alarm_set_flag";

    public static final String KEY_STEP_COUNTER_FLAG = "key_step_count_flag";


    public static final int NUM_MIN_UPDATE_STEP = 5;

    /**
     * Matches the three widget type values above.
     */
    public static final int NUM_CLOCK_TYPE_SUPPORTED = 3;

    public static final int PI_MINUTELY_ALARM= 402;

    public static final String EXTRA_CLICK_NEON_WIDGET_ID = "extra_click_neon_widget_id";

    public static final String EXTRA_CLICK_NEON_WATCH_ID = "extra_click_neon_watch_id";



}
