/*
 * Stand-in for the maker's more-apps screen, an ad service that is not rebuilt here: it opens,
 * says what it stands for and returns with Back.
 */
package com.misavo.crop;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ActivityAds extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Stand-in for the more-apps screen");
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }
}
