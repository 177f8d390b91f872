package com.misavo.crop.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchase state kept in a private preferences file. Every flag is false until a purchase writes
 * it.
 */
public class ShareSave {
    private static final String KEY_REMOVE_ADS = "key_remove_ads";
    private final SharedPreferences mSharedPreference;

    public ShareSave(Context mContext) {
        mSharedPreference = mContext.getSharedPreferences("share_save", Context.MODE_PRIVATE);
    }

    /** Records whether the product with this key is bought. */
    public void putPayWithKey(String key, boolean paid) {
        mSharedPreference.edit().putBoolean(key, paid).apply();
    }

    public void putRemoveAds(boolean removeAds) {
        mSharedPreference.edit().putBoolean(KEY_REMOVE_ADS, removeAds).apply();
    }

    public boolean getRemoveAds() {
        return mSharedPreference.getBoolean(KEY_REMOVE_ADS, false);
    }
}
