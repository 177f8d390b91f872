/*
 * Shows a splash layout for 2.5 seconds, then opens MainActivity and finishes itself. The delayed
 * post goes through a handler field so that onDestroy can cancel it.
 */
package com.fentanor.clockwidgets.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fentanor.clockwidgets.R;

public class SplashActivity extends AppCompatActivity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        changeStatusBarColor();
        // Fires once on the main thread after 2500 ms, unless the splash is closed first.
        handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMainActivity();
            }
        }, 2500);
    }

    @Override
    protected void onDestroy() {
        // Passing null clears every pending callback on this handler, so leaving the splash early
        // (say after 1 s) does not launch MainActivity later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void gotoMainActivity() {
        Intent mainAct = new Intent(this, MainActivity.class);
        startActivity(mainAct);
        // finish keeps the splash out of the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        // Same light-bar rule as the settings screen: the status bar flag only on API 23 to 25,
        // and status plus navigation flags from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
