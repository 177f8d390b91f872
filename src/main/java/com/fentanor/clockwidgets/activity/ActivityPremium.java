/*
 * Full-screen purchase screen that buys the first product key from a string array and reports the
 * outcome to its caller as the activity result. A completed purchase sets isPurchasedSuccess and
 * stores a remove-ads flag, then closes the screen after one second. onBackPressed turns that flag
 * into RESULT_OK and any other exit into RESULT_CANCELED. The BillingHD instance receives the
 * screen's resume and destroy events.
 */
package com.fentanor.clockwidgets.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fentanor.clockwidgets.R;
import com.misavo.crop.billing.BillingHD;
import com.misavo.crop.until.ShareSave;

public class ActivityPremium extends AppCompatActivity
{
    private BillingHD billingHD;
    /**
     * Read only by onBackPressed to choose the activity result.
     */
    private boolean isPurchasedSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.premium_layout);
        changeStatusBarColor();

        initView();
        initBilling();
    }

    /**
     * Init view
     */
    private void initView()
    {
        // Button back
        ImageButton imv_close = findViewById(R.id.imv_premium__close);
        imv_close.setOnClickListener(view -> onBackPressed());

        // Button Purchase
        TextView txv_buyPremium = findViewById(R.id.txv_premium__purchase);
        txv_buyPremium.setOnClickListener(view -> onUserPurchase());
    }

    /**
     * Init billing
     */
    private void initBilling()
    {
        billingHD = new BillingHD(this, new BillingHD.BillingResult() {
            @Override
            public void onUserCancel(String v) {

            }

            @Override
            public void onError(String m) {

            }

            @Override
            public void onDone(String m) {
                // Set before the delayed close, so that onBackPressed reports RESULT_OK.
                isPurchasedSuccess = true;
                new ShareSave(ActivityPremium.this).putRemoveAds(true);

                // Wait 1s then close activity purchase
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        onBackPressed();
                    }
                }, 1000);
            }

            @Override
            public void onConnectError() {

            }
        });
    }

    /**
     * User purchase
     */
    private void onUserPurchase()
    {
        String[] skuInapp = getResources().getStringArray(R.array.arr_key);
        // Only the first entry of the array is bought.
        billingHD.onPayClick(skuInapp[0]);
    }


    @Override
    public void onBackPressed()
    {
        if (isPurchasedSuccess)
        {
            // callBack
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
        }
        // The result is set before the super call, which finishes the activity and returns that
        // result.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Forwarded only once billing exists.
        if (billingHD != null) billingHD.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (billingHD != null) billingHD.onDestroy();
        super.onDestroy();
    }

    /**
     * change status bar color
     */
    private void changeStatusBarColor() {
        Window window = getWindow();
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));

        // Vesion smaller than oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Dark icons on both the status bar and the navigation bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
