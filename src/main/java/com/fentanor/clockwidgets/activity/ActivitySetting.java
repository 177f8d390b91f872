/*
 * Builds the settings screen: on create it reads the saved step refresh option, the step service
 * flag and the premium flag, then wires each row to its action. Picking a refresh time updates the
 * label, saves the option through MySharePref and, when the step service flag was on at creation,
 * stops CountStepService and starts it again a second later. The premium row opens ActivityPremium
 * for a result, and a successful result switches the row to its purchased state in place.
 * getUserSetting must run before initView, because initView reads every field it fills.
 */
package com.fentanor.clockwidgets.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fentanor.clockwidgets.R;
import com.fentanor.clockwidgets.receiver.CountStepService;
import com.fentanor.clockwidgets.utils.Constant;
import com.fentanor.clockwidgets.utils.MySharePref;
import com.fentanor.clockwidgets.utils.Utility;
import com.misavo.crop.ActivityAds;
import com.misavo.crop.until.ShareSave;
import com.khoiron.actionsheets.ActionSheet;
import com.khoiron.actionsheets.callback.ActionSheetCallBack;

import java.util.Arrays;
import java.util.List;

public class ActivitySetting extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from ActivityPremium.
     */
    private static final int REQ_OPEN_PREMIUM = 66;
    private MySharePref mySharePref;
    private TextView tvRefreshTime;
    /**
     * Used as an index into listRefreshTime, and the same number is what gets stored as the
     * refresh option, so the array order and the REFRESH_ constants have to agree.
     */
    private int stepRefreshTimeCode;
    private List<String> listRefreshTime;
    /**
     * Read once in getUserSetting; the refresh dialog uses this copy to decide whether to restart
     * the service.
     */
    boolean isStepServiceEnabled = false;
    RelativeLayout goPremium;
    /**
     * Starts from ShareSave's remove-ads flag and is set true here after a successful premium
     * result.
     */
    boolean isPremiumPurchased = false;
    private TextView tvPremiumStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        changeStatusBarColor();
        // Fills mySharePref, stepRefreshTimeCode, listRefreshTime and isPremiumPurchased, which
        // initView needs.
        getUserSetting();
        initView();
    }

    private void getUserSetting() {
        mySharePref = new MySharePref(this);
        stepRefreshTimeCode = mySharePref.getStepRefreshIntOpt("key_step_refresh_count");
        isStepServiceEnabled = mySharePref.getStepCounterFlag("key_step_count_flag");
        // A stored -1 is replaced by REFRESH_5_MIN so the label has an entry to show.
        if (stepRefreshTimeCode == -1) {
            stepRefreshTimeCode = Constant.REFRESH_5_MIN;
        }
        // The same list feeds the action sheet, and the sheet's callback position is used as an
        // index into it.
        listRefreshTime = Arrays.asList(getResources().getStringArray(R.array.step_refresh_time));
        //check premium status
        ShareSave shareS = new ShareSave(this);
        isPremiumPurchased = shareS.getRemoveAds();
    }

    private void initView() {
        tvRefreshTime = findViewById(R.id.tv_setting_refresh_time);
        // The bounds check keeps an out-of-range stored code from throwing; for example, a code of
        // 7 with a five-entry array leaves the layout's own text in place.
        if (stepRefreshTimeCode >= 0 && stepRefreshTimeCode < listRefreshTime.size()) {
            tvRefreshTime.setText(listRefreshTime.get(stepRefreshTimeCode));
        }
        findViewById(R.id.img_back_setting).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.rl_setting_step_refresh_time).setOnClickListener(view -> showDialogCounterRefreshTime());

        findViewById(R.id.rl_setting_rating_app).setOnClickListener(view -> {
            // The rating flag is saved before the rating call, whether or not the user goes on to
            // rate.
            mySharePref.putUserRatingFlag("key_user_rating", true);
            Utility.ratePkg(ActivitySetting.this, getPackageName());
        });
        findViewById(R.id.rl_setting_more_app).setOnClickListener(view -> {
            Intent intent = new Intent(ActivitySetting.this, ActivityAds.class);
            startActivity(intent);
        });
        findViewById(R.id.rl_setting_policy).setOnClickListener(view -> {
            //open privacy link on browser.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/privacy"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ActivitySetting.this, "No browser available", Toast.LENGTH_SHORT).show();
            }
        });
        goPremium = findViewById(R.id.rl_setting_remove_ads);
        tvPremiumStatus = findViewById(R.id.tv_premium_status);
        // Only the unpurchased branch attaches a click listener; the purchased branch just shows
        // the purchased text.
        if (isPremiumPurchased) {
            tvPremiumStatus.setText(getResources().getString(R.string.premium_purchased));
            goPremium.setClickable(false);
        } else {
            tvPremiumStatus.setText(getResources().getString(R.string.go_premium));
            goPremium.setOnClickListener(view -> {
                Intent intent = new Intent(this, ActivityPremium.class);
                startActivityForResult(intent, REQ_OPEN_PREMIUM);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves the row unchanged.
        if (requestCode == REQ_OPEN_PREMIUM && resultCode == RESULT_OK) {
            // The listener from initView stays attached; setClickable(false) is what stops taps on
            // the row.
            isPremiumPurchased = true;
            tvPremiumStatus.setText(getResources().getString(R.string.premium_purchased));
            goPremium.setClickable(false);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.reload_app), Toast.LENGTH_LONG).show();
        }
    }

    private void showDialogCounterRefreshTime() {
        //Show the refresh time options in an action sheet and save the chosen one.
        ActionSheet actionSheet = new ActionSheet(this, listRefreshTime);
        actionSheet.setTitle(getResources().getString(R.string.step_counting_refresh_time))
                .setCancelTitle(getResources().getString(R.string.cancel))
                .setColorTitle(getResources().getColor(R.color.ios_sys_second_label, null))
                .setColorTitleCancel(getResources().getColor(R.color.ios_sys_blue, null))
                .setColorData(getResources().getColor(R.color.ios_sys_blue, null))
                .setSizeTextData(17.0f)
                .setSizeTextCancel(17.0f)
                .setFontData(R.font.roboto_medium)
                .setFontCancelTitle(R.font.roboto_bold)
                .create(new ActionSheetCallBack() {
                    @Override
                    public void data(String data, int position) {
                        if (position >= 0 && position < listRefreshTime.size())
                            tvRefreshTime.setText(listRefreshTime.get(position));
                        // Only positions equal to one of the five REFRESH_ constants are stored,
                        // and the stored value is the position itself.
                        switch (position) {
                            case Constant.REFRESH_1_MIN:
                                mySharePref.putStepRefreshIntOptions("key_step_refresh_count", Constant.REFRESH_1_MIN);
                                break;
                            case Constant.REFRESH_5_MIN:
                                mySharePref.putStepRefreshIntOptions("key_step_refresh_count", Constant.REFRESH_5_MIN);
                                break;
                            case Constant.REFRESH_15_MIN:
                                mySharePref.putStepRefreshIntOptions("key_step_refresh_count", Constant.REFRESH_15_MIN);
                                break;
                            case Constant.REFRESH_30_MIN:
                                mySharePref.putStepRefreshIntOptions("key_step_refresh_count", Constant.REFRESH_30_MIN);
                                break;
                            case Constant.REFRESH_1_HOUR:
                                mySharePref.putStepRefreshIntOptions("key_step_refresh_count", Constant.REFRESH_1_HOUR);
                                break;
                        }
                        // Restart the running step service so it picks up the new refresh time
                        if (isStepServiceEnabled) {
                            Intent intent = new Intent(getApplicationContext(), CountStepService.class);
                            stopService(intent);
                            // One second later, on the main thread, the same intent starts the
                            // service again; ContextCompat uses a foreground start on API 26 and
                            // up and a plain start below.
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("STEP_SERVICE", "Restarted!");
                                    ContextCompat.startForegroundService(ActivitySetting.this, intent);
                                }
                            }, 1000);
                        }
                    }
                });
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_color_bag));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_color_bag));
        // API 23 to 25 get only the light status bar flag, API 26 and up also get the light
        // navigation bar flag, and below 23 no flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
