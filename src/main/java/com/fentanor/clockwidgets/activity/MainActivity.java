/*
 * Shows the home screen: a vertical list of clock widget types plus buttons that open the settings
 * screen and ActivityAds. The list's adapter takes its item count from NUM_CLOCK_TYPE_SUPPORTED
 * and reports taps by position. A tap whose position equals WIDGET_TYPE_APPLE_WATCH,
 * WIDGET_TYPE_MOTO_360 or WIDGET_TYPE_NEON_WATCH opens that widget's activity. The bars are
 * colored before any views are wired.
 */
package com.fentanor.clockwidgets.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.clockwidgets.R;
import com.fentanor.clockwidgets.utils.Constant;
import com.fentanor.clockwidgets.view.adapter.ClockTypeAdapter;
import com.misavo.crop.ActivityAds;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        changeStatusBarColor();
        initView();
        initRecyclerView();
    }

    private void initView() {
        findViewById(R.id.img_app_setting).setOnClickListener(view -> {
            Intent intent = new Intent(this, ActivitySetting.class);
            startActivity(intent);
        });
        findViewById(R.id.btn_open_more_app).setOnClickListener(view -> {
            Intent intent = new Intent(this, ActivityAds.class);
            startActivity(intent);
        });
    }

    private void initRecyclerView() {
        RecyclerView rc = findViewById(R.id.rc_clock_widget_type);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        ClockTypeAdapter adapter = new ClockTypeAdapter(new ClockTypeAdapter.IClockType() {
            @Override
            public void onClockTypeSelected(int position) {
                // Positions are matched against the WIDGET_TYPE_ constants, so the adapter's row
                // order must follow those values; a position matching none of them opens nothing.
                if (position == Constant.WIDGET_TYPE_APPLE_WATCH) {
                    Intent intent = new Intent(MainActivity.this, ActivityAppleWatchWidget.class);
                    startActivity(intent);
                } else if (position == Constant.WIDGET_TYPE_MOTO_360) {
                    Intent intent = new Intent(MainActivity.this, ActivityMotoWatchWidget.class);
                    startActivity(intent);
                } else if (position == Constant.WIDGET_TYPE_NEON_WATCH) {
                    Intent intent = new Intent(MainActivity.this, ActivityNeonWatchWidget.class);
                    startActivity(intent);
                }
            }

            @Override
            public int getClockCount() {
                // The count comes from a constant rather than a list, so adding a type means
                // raising this constant and adding a branch above.
                return Constant.NUM_CLOCK_TYPE_SUPPORTED;
            }
        });
        rc.setLayoutManager(linearLayoutManager);
        rc.setAdapter(adapter);
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_action_bar_dark_mode));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_status_bar_dark_mode));
        // Both API ranges clear every system UI flag, so the bars keep light icons over the dark
        // colors set above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(0);
        }
    }
}
