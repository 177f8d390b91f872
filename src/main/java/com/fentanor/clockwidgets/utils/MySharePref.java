/*
 * Wraps one private SharedPreferences file in typed getters and setters: an int refresh option and
 * several boolean flags. The caller passes each key, so values are kept apart only by the keys it
 * uses. Each setter writes with apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.fentanor.clockwidgets.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharePref {
    private SharedPreferences mSharedPreference;


    public MySharePref(Context mContext){
        // Every instance opens the same file, "preferences", so separate instances share their
        // values.
        mSharedPreference = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void putStepRefreshIntOptions(String keyRefresh, int intVal){
        mSharedPreference.edit().putInt(keyRefresh, intVal).apply();
    }

    public int getStepRefreshIntOpt(String keyRefresh){
        // Returns REFRESH_5_MIN (1) when the key has never been written.
        return mSharedPreference.getInt(keyRefresh, Constant.REFRESH_5_MIN);
    }

    public void putAlarmSetFlag(String key, boolean flag){
        mSharedPreference.edit().putBoolean(key, flag).apply();
    }

    public boolean getAlarmFlag(String key){
        // A flag that was never written reads as false; the other boolean getters below behave the
        // same way.
        return mSharedPreference.getBoolean(key, false);
    }

    public void putUserRatingFlag(String key, boolean flag){
        mSharedPreference.edit().putBoolean(key, flag).apply();
    }

    public boolean getUserRatingFlag(String key){
        return mSharedPreference.getBoolean(key, false);
    }

    public void putMinutelyAlarmSetFlag(String key, boolean flag){
        mSharedPreference.edit().putBoolean(key, flag).apply();
    }

    public boolean getMinutelyAlarmFlag(String key){
        return mSharedPreference.getBoolean(key, false);
    }

    public void putStepCounterFlag(String key, boolean flag){
        mSharedPreference.edit().putBoolean(key, flag).apply();
    }

    public boolean getStepCounterFlag(String key){
        return mSharedPreference.getBoolean(key, false);
    }


    public void putDailyAlarmSetFlag(String key, boolean flag){
        mSharedPreference.edit().putBoolean(key, flag).apply();
    }

    public boolean getDailyAlarmFlag(String key){
        return mSharedPreference.getBoolean(key, false);
    }


}
