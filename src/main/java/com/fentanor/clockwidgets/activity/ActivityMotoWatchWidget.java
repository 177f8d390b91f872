/*
 * Lets the user pick one of three case colours and one of two faces for a Moto 360 clock widget,
 * keeps the choice in a Realm Moto360 record, and either asks the launcher to pin a new widget or
 * redraws an existing one. onCreate opens Realm, loads the record from the intent's ids, then
 * builds the step switch, the create or update button and two horizontal pickers whose adapter
 * positions become the stored colour and face ids. Pinning first inserts the record, then hands
 * its clock id to WidgetCreatedReceiver through the pin callback. The static updateMotoWatchWidget
 * draws a widget from a record plus the current time, battery level and today's step count. It
 * shares the static mWidgetId and mWidgetState with any open screen, and the button's branch
 * depends on that state.
 */
package com.fentanor.clockwidgets.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.clockwidgets.R;
import com.fentanor.clockwidgets.model.DailyStepCounter;
import com.fentanor.clockwidgets.model.Moto360;
import com.fentanor.clockwidgets.receiver.CountStepService;
import com.fentanor.clockwidgets.receiver.MinutelyAlarmReceiver;
import com.fentanor.clockwidgets.receiver.WidgetCreatedReceiver;
import com.fentanor.clockwidgets.utils.Constant;
import com.fentanor.clockwidgets.utils.MySharePref;
import com.fentanor.clockwidgets.utils.Utility;
import com.fentanor.clockwidgets.view.adapter.WatchColorAdapter;
import com.fentanor.clockwidgets.view.adapter.WatchUiAdapter;
import com.fentanor.clockwidgets.view.dialog.InfoDialog;
import com.fentanor.clockwidgets.view.dialog.RequestUpdateDialog;
import com.fentanor.clockwidgets.view.widget.Moto360Widget;
import com.bumptech.glide.Glide;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for picking a Moto 360 colour and face and creating or updating its home-screen widget.
 * Opened from a widget with Constant.EXTRA_CLICK_MOTO_WATCH_ID and EXTRA_CLICK_MOTO_WIDGET_ID.
 */
public class ActivityMotoWatchWidget extends AppCompatActivity {

    /**
     * Static so that updateMotoWatchWidget, which can run from a receiver, can record a newly
     * pinned widget; shared by every instance of this screen.
     */
    private static int mWidgetId;
    /**
     * Set by getDataIntent from the ids it finds, and by updateMotoWatchWidget when a new widget
     * is recorded; the create or update button reads it on every click.
     */
    private static WIDGET_STATE mWidgetState;
    /**
     * Id of the Moto360 record being edited; stays -1 until a record is loaded or
     * initMotoWatchObject creates one.
     */
    private int clockId;

    /**
     * Opened in onCreate and closed in onDestroy; mMoto360, once loaded from it, is a managed
     * object and can only be changed inside this Realm's transactions.
     */
    private Realm mRealm;
    private MySharePref mySharePref;
    private LinearLayout mWatchFacePreviewContainer;
    private ImageView mImgWatchColorPreview;
    private SwitchCompat switchEnaStepCounter;

    // The order here defines colour ids 0 to 2 and face ids 0 to 1.
    private final List<Integer> listWatchColors = Arrays.asList(R.drawable.moto_360_type_1,
            R.drawable.moto_360_type_2, R.drawable.moto_360_type_3);
    /**
     * Rows of the face picker. Position 0 previews face 1 and position 1 previews face 2, which
     * matches setWatchUiPreview and updateMotoWatchWidget.
     */
    private final List<Integer> listWatchUiLayout = Arrays.asList(R.layout.recycler_moto_watch_face_1,
            R.layout.recycler_moto_watch_face_2);

    /**
     * Both ids default to 0 for a new record and are replaced by the stored values when a record
     * is loaded.
     */
    private int watchColorId = 0;
    private int watchUiId = 0;
    private Moto360 mMoto360;

    /**
     * isStepCountEnabled is this widget's own choice. The other two mirror app-wide preference
     * flags: the counting service has been started, and the minutely alarm has been scheduled.
     */
    private boolean isStepCountEnabled = false;
    private boolean isStepCounterServiceEnabled = false;
    private boolean isMinuteAlarmSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Realm must be open before getDataIntent queries it, and getDataIntent must run before
        // initView, which reads mWidgetState and the loaded choices.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moto_watch_widget);
        changeStatusBarColor();

        mRealm = Realm.getDefaultInstance();
        mySharePref = new MySharePref(this);

        getDataIntent();
        initView();
        initRecyclerView();
    }

    private void getDataIntent() {
        Intent intent = getIntent();
        // -1 stands for no widget id; a positive id means the screen was opened from an existing
        // widget.
        mWidgetId = intent.getIntExtra(Constant.EXTRA_CLICK_MOTO_WIDGET_ID, -1);
        clockId = intent.getIntExtra(Constant.EXTRA_CLICK_MOTO_WATCH_ID, -1);

        // Without a clock id the screen edits the record with id 0, if there is one.
        if (clockId >= 0) {
            mMoto360 = mRealm.where(Moto360.class).equalTo("id", clockId).findFirst();
            // Opened without a widget id, the record's own widget id decides.
            if (mMoto360 != null && mWidgetId <= 0) {
                mWidgetId = mMoto360.getWidgetId();
            }
        } else {
            mMoto360 = mRealm.where(Moto360.class).equalTo("id", 0).findFirst();
            if (mMoto360 != null) {
                mWidgetId = mMoto360.getWidgetId();
                clockId = 0;
            }
        }

        // For example, opened from widget 5 the state is STATE_UPDATE. Opened from the app with no
        // record, the id stays -1 and the state is STATE_CREATE_NEW.
        mWidgetState = mWidgetId > 0 ? WIDGET_STATE.STATE_UPDATE : WIDGET_STATE.STATE_CREATE_NEW;

        // Read once here; requestPinWidget and startStepService keep the fields and the
        // preferences in step afterwards.
        isMinuteAlarmSet = mySharePref.getMinutelyAlarmFlag(Constant.KEY_MINUTELY_ALARM_SET_FLAG);
        isStepCounterServiceEnabled = mySharePref.getStepCounterFlag(Constant.KEY_STEP_COUNTER_FLAG);

        if (mMoto360 != null) {
            watchColorId = mMoto360.getWatchColorId();
            watchUiId = mMoto360.getWatchUiId();
            isStepCountEnabled = mMoto360.isStepCountEnabled();
        }
    }

    private void initView() {
        mWatchFacePreviewContainer = findViewById(R.id.ll_watch_face_preview_container);
        mImgWatchColorPreview = findViewById(R.id.im_watch_color_preview);

        ImageView imgBack = findViewById(R.id.img_clock_widget_back);
        imgBack.setOnClickListener(v -> onBackPressed());

        switchEnaStepCounter = findViewById(R.id.sw_enable_step_counter);
        // Turning the switch off only clears the choice. Turning it on reuses an already running
        // service, asks for ACTIVITY_RECOGNITION on API 29 and up when it is missing, or starts
        // the service.
        switchEnaStepCounter.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked) {
                isStepCountEnabled = false;
            } else if (isStepCounterServiceEnabled) {
                isStepCountEnabled = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                // onRequestPermissionsResult starts the service once permission is granted.
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.ACTIVITY_RECOGNITION},
                        Constant.REQ_ACTIVITY_PERMISSION);
            } else {
                startStepService();
            }
            // The preview is redrawn so its step container matches the choice. While a permission
            // request is pending the choice is still false, so onRequestPermissionsResult draws it
            // again after a grant.
            setWatchUiPreview(watchUiId);
        });
        // Set after the listener is attached, so a change of state here runs the listener above
        // and can start the service or ask for permission.
        switchEnaStepCounter.setChecked(isStepCountEnabled);

        TextView tvCreateWidget = findViewById(R.id.tv_create_moto_watch_widget);
        if (mWidgetState == WIDGET_STATE.STATE_UPDATE) {
            tvCreateWidget.setText(getResources().getString(R.string.update_widget));
            tvCreateWidget.setBackgroundResource(R.drawable.button_update_widget);
        } else {
            tvCreateWidget.setText(getResources().getString(R.string.create_widget));
        }
        // A record with a widget id means a widget exists. STATE_ALREADY_CREATED asks before
        // restyling it, STATE_UPDATE saves and redraws straight away, and no record or no widget
        // id starts a new pin.
        tvCreateWidget.setOnClickListener(v -> {
            // Queried again: the pin receiver may have stored a widget id since the screen opened.
            mMoto360 = mRealm.where(Moto360.class).equalTo("id", clockId).findFirst();

            // With clockId still -1 the query finds nothing, so a first tap always pins.
            if (mMoto360 == null || mMoto360.getWidgetId() <= 0) {
                requestPinWidget();
            } else if (mWidgetState == WIDGET_STATE.STATE_ALREADY_CREATED) {
                showDialogRequestUpdate();
            } else if (mWidgetState == WIDGET_STATE.STATE_UPDATE) {
                updateWidgetFromScreen();
            }
        });

        setWatchColorPreview(watchColorId);
        setWatchUiPreview(watchUiId);
    }

    private void requestPinWidget() {
        // The record must exist before pinning so that the receiver can find it by clock id.
        initMotoWatchObject();

        // AppWidgetManager can be reached by class from API 23.
        AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
        ComponentName myProvider = new ComponentName(this, Moto360Widget.class);

        // Pinning from the app exists from API 26; older launchers get the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            // The receiver learns from these extras which kind of watch and which record the new
            // widget belongs to.
            Intent pinnedWidgetCallbackIntent = new Intent(this, WidgetCreatedReceiver.class);
            pinnedWidgetCallbackIntent.putExtra(Constant.EXTRA_WIDGET_TYPE, Constant.WIDGET_TYPE_MOTO_360);
            pinnedWidgetCallbackIntent.putExtra(Constant.EXTRA_WIDGET_CLOCK_ID, clockId);

            // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same
            // request code, so the callback carries the latest clock id.
            PendingIntent successCallback = PendingIntent.getBroadcast(this,
                    Constant.PI_REQ_WIDGET_MOTO_WATCH,
                    pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The callback is sent only if the user accepts the pin. If it is declined, the record
            // stays without a widget id and the next tap pins again.
            appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);

            // Scheduled at most once, judged by the stored flag.
            if (!isMinuteAlarmSet) {
                initMinuteAlarm();
            }
        } else {
            new InfoDialog(this, getResources().getString(R.string.notify_custom_launcher_not_support)).show();
        }
    }

    /**
     * Starts counting only when the device has a step counter sensor; otherwise it reverts the
     * switch and shows a toast.
     */
    private void startStepService() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            // Started as a foreground service, which API 26 and up require for a service started
            // in this way.
            ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), CountStepService.class));
            isStepCounterServiceEnabled = true;
            isStepCountEnabled = true;
            // The stored flag lets later screens and other widgets reuse the running service
            // without starting it again.
            mySharePref.putStepCounterFlag(Constant.KEY_STEP_COUNTER_FLAG, true);
        } else {
            // Turning the switch back off fires the listener again with false.
            switchEnaStepCounter.setChecked(false);
            isStepCounterServiceEnabled = false;
            isStepCountEnabled = false;
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.sensor_not_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules the one-shot minutely alarm at the start of the next minute.
     */
    private void initMinuteAlarm() {
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so only the
        // new one can fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Constant.PI_MINUTELY_ALARM,
                new Intent(this, MinutelyAlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The seconds left in the current minute. At 10:15:42.300 this gives 18, and the alarm
        // fires near 10:16:00.300. At second 0 it waits a full 60 seconds.
        int updateSec = 60 - Calendar.getInstance().get(Calendar.SECOND);
        // AlarmManager.set is one-shot and may be delivered inexactly on newer Android versions.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + updateSec * 1000L,
                pendingIntent);

        isMinuteAlarmSet = true;
        mySharePref.putMinutelyAlarmSetFlag(Constant.KEY_MINUTELY_ALARM_SET_FLAG, true);
    }

    /**
     * Rebuilds the whole widget from the stored record. Static so that receivers can call it
     * without this screen; it opens and closes its own Realm.
     */
    public static void updateMotoWatchWidget(String packageName, final Context context,
                                             final int watchId, final int widgetId,
                                             boolean isNewWidget, boolean isUserChangeStyle) {
        // This method runs without the screen, so it opens its own Realm and closes it on both
        // return paths.
        Realm realm = Realm.getDefaultInstance();
        final Moto360 moto360 = realm.where(Moto360.class).equalTo("id", watchId).findFirst();

        // With no record nothing is drawn. Only a new pin reports the failure with a toast.
        if (moto360 == null) {
            realm.close();
            if (isNewWidget) {
                Toast.makeText(context, context.getResources().getString(R.string.create_widget_error),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Records the new widget on the record and in the shared static fields, so an open screen
        // takes the ALREADY_CREATED branch on its next tap.
        if (isNewWidget) {
            // An open screen will next ask before restyling the widget just created.
            mWidgetId = widgetId;
            mWidgetState = WIDGET_STATE.STATE_ALREADY_CREATED;
            realm.executeTransaction(r -> moto360.setWidgetId(widgetId));
            Toast.makeText(context, context.getResources().getString(R.string.create_widget_success),
                    Toast.LENGTH_SHORT).show();
        }

        RemoteViews motoRemoteView = new RemoteViews(packageName, R.layout.widget_moto_watch_layout);
        // The case image is set only when the style was chosen by the user; other redraws leave
        // the layout's own image.
        if (isUserChangeStyle) {
            motoRemoteView.setImageViewResource(R.id.img_moto_watch_widget_bg,
                    Utility.getMotoWatchColorRes(moto360.getWatchColorId()));
        }

        // One Calendar snapshot keeps the time, the date text and the step-counter day key
        // consistent with each other.
        Calendar calendar = Calendar.getInstance();
        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currMinutes = calendar.get(Calendar.MINUTE);
        int currMonth = calendar.get(Calendar.MONTH);
        int currDate = calendar.get(Calendar.DAY_OF_MONTH);
        int currentDayWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Face 0 shows the short date, face 1 the long one.
        RemoteViews motoWidgetView;
        // Face id 1 uses layout 2 with the long weekday and month names. Any other id, including
        // 0, uses layout 1 with the short form.
        if (moto360.getWatchUiId() == 1) {
            motoWidgetView = new RemoteViews(packageName, R.layout.preview_moto_watch_face_2);
            motoWidgetView.setTextViewText(R.id.tv_moto_watch_day,
                    Utility.getDayWeekNormalString(currentDayWeek, context) + ", "
                            + Utility.getCurrMonthNormal(currMonth, context) + " " + currDate);
        } else {
            motoWidgetView = new RemoteViews(packageName, R.layout.preview_moto_watch_face_1);
            motoWidgetView.setTextViewText(R.id.tv_moto_watch_day,
                    Utility.getCurrentDayWeek(currentDayWeek, context) + " " + currDate + " "
                            + Utility.getCurrMonth(currMonth, context));
        }

        // Zero-padded 24-hour time, for example 9:05 gives "09:05".
        motoWidgetView.setTextViewText(R.id.tv_moto_watch_hour,
                String.format("%02d:%02d", currHour, currMinutes));
        // The day icon covers 06:00 to 17:59. At 18:00 the night icon is shown.
        motoWidgetView.setImageViewResource(R.id.img_moto_watch_day_night_icon,
                (currHour >= 6 && currHour < 18) ? R.drawable.partlycloudy_day : R.drawable.ic_nightly_96);

        // BATTERY_SERVICE is the Context constant, reachable here through the activity class even
        // in this static method.
        BatteryManager bm = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        motoWidgetView.setTextViewText(R.id.tv_moto_watch_battery_level, batLevel + "%");

        if (moto360.isStepCountEnabled()) {
            motoWidgetView.setViewVisibility(R.id.ll_moto_watch_step_count_container, View.VISIBLE);
            // Step rows are keyed by the day written as year, month and day digits, so this finds
            // only today's row.
            String today = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
            DailyStepCounter dailyStepCounterToday = realm.where(DailyStepCounter.class)
                    .equalTo("day", today).findFirst();
            // Shows 0 until a row for today exists.
            motoWidgetView.setTextViewText(R.id.tv_moto_watch_today_step,
                    ((dailyStepCounterToday != null) ? dailyStepCounterToday.getDailyStepCount() : 0) + "");
        } else {
            motoWidgetView.setViewVisibility(R.id.ll_moto_watch_step_count_container, View.GONE);
        }

        // Clearing the container first makes the chosen face replace the previous one instead of
        // stacking under it.
        motoRemoteView.removeAllViews(R.id.ll_moto_watch_widget_container);
        motoRemoteView.addView(R.id.ll_moto_watch_widget_container, motoWidgetView);

        Intent widgetIntent = new Intent(context, ActivityMotoWatchWidget.class);
        widgetIntent.putExtra(Constant.EXTRA_CLICK_MOTO_WATCH_ID, watchId);
        widgetIntent.putExtra(Constant.EXTRA_CLICK_MOTO_WIDGET_ID, widgetId);
        // The widget id as request code keeps each widget's click intent separate.
        PendingIntent widgetPendingIntent = PendingIntent.getActivity(context, widgetId, widgetIntent, 0);
        motoRemoteView.setOnClickPendingIntent(R.id.rl_moto_watch_widget_root_view, widgetPendingIntent);

        // The whole view set is replaced, so every part of the widget must be set on each call.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, motoRemoteView);
        // Closed only after the last read from moto360 and the step row.
        realm.close();
    }

    /**
     * Adapter positions are stored directly as watchColorId and watchUiId.
     */
    private void initRecyclerView() {
        // The colour picker's selection writes the adapter position straight into watchColorId.
        WatchColorAdapter colorAdapter = new WatchColorAdapter(new WatchColorAdapter.IWatchColor() {
            @Override
            public int getWatchColorCount() {
                return listWatchColors.size();
            }

            @Override
            public int getWatchColorResId(int position) {
                return listWatchColors.get(position);
            }

            @Override
            public void onWatchColorSelected(int position) {
                watchColorId = position;
                setWatchColorPreview(position);
            }
        });

        // The face picker works the same way for watchUiId.
        WatchUiAdapter uiAdapter = new WatchUiAdapter(new WatchUiAdapter.IWatchUI() {
            @Override
            public int getWatchUIcount() {
                return listWatchUiLayout.size();
            }

            @Override
            public int getWatchUIlayout(int position) {
                return listWatchUiLayout.get(position);
            }

            @Override
            public void onWatchUIselected(int position) {
                watchUiId = position;
                setWatchUiPreview(position);
            }
        });

        // Highlights the stored choices before the lists are shown.
        colorAdapter.setItemSelected(watchColorId);
        uiAdapter.setSelectedUiPos(watchUiId);

        RecyclerView rcMotoColors = findViewById(R.id.rc_moto_colors);
        rcMotoColors.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rcMotoColors.setAdapter(colorAdapter);

        RecyclerView rcMotoWatchUi = findViewById(R.id.rc_moto_watch_ui);
        rcMotoWatchUi.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rcMotoWatchUi.setAdapter(uiAdapter);
    }

    private void setWatchColorPreview(int position) {
        // The image comes from Utility.getMotoWatchColorRes, the same mapping the widget uses, not
        // from listWatchColors.
        Glide.with(mImgWatchColorPreview).load(Utility.getMotoWatchColorRes(position))
                .into(mImgWatchColorPreview);
    }

    /**
     * Shows the full face layout for face 0 or 1; any other position keeps the previous preview.
     */
    private void setWatchUiPreview(int position) {
        if (position < 0 || position > 1) {
            return;
        }
        // Inflated without a parent because the container is cleared and refilled just below.
        LinearLayout previewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                position == 0 ? R.layout.preview_moto_watch_face_1 : R.layout.preview_moto_watch_face_2,
                null, false);
        previewLayout.findViewById(R.id.ll_moto_watch_step_count_container)
                .setVisibility(isStepCountEnabled ? View.VISIBLE : View.GONE);

        mWatchFacePreviewContainer.removeAllViews();
        mWatchFacePreviewContainer.addView(previewLayout);
    }

    private void showDialogRequestUpdate() {
        new RequestUpdateDialog(this, this::updateWidgetFromScreen).show();
    }

    /**
     * Saves the current choices, then redraws the widget.
     */
    private void updateWidgetFromScreen() {
        // Only reached after the button click has reloaded mMoto360 as a managed record, so these
        // setters write through to Realm.
        mRealm.executeTransaction(realm -> {
            mMoto360.setWatchColorId(watchColorId);
            mMoto360.setWatchUiId(watchUiId);
            mMoto360.setStepCountEnabled(isStepCountEnabled);
        });
        // isNewWidget is false, so the shared state and the creation toast stay unchanged;
        // isUserChangeStyle is true, so the case image is redrawn.
        updateMotoWatchWidget(getPackageName(), this, clockId, mWidgetId, false, true);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.notify_widget_update),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the record when none was loaded; the new id is max id + 1, or 0 for an empty table.
     */
    private void initMotoWatchObject() {
        // A loaded record is reused; pinning again must not create a second record.
        if (mMoto360 != null) {
            return;
        }
        mRealm.executeTransaction(realm -> {
            Number currId = realm.where(Moto360.class).max("id");
            // For example, stored ids 0, 1 and 4 give 5, and an empty table gives 0.
            clockId = (currId == null) ? 0 : currId.intValue() + 1;

            mMoto360 = new Moto360();
            mMoto360.setId(clockId);
            mMoto360.setWatchColorId(watchColorId);
            mMoto360.setWatchUiId(watchUiId);
            mMoto360.setStepCountEnabled(isStepCountEnabled);
            // insertOrUpdate stores a copy and leaves mMoto360 unmanaged; the button click reloads
            // a managed record before any later edit.
            realm.insertOrUpdate(mMoto360);
        });
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_action_bar_dark_mode));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_status_bar_dark_mode));
        // Clearing the flags removes any light status or navigation bar style, so system icons
        // draw light on the dark bars.
        window.getDecorView().setSystemUiVisibility(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constant.REQ_ACTIVITY_PERMISSION) {
            // After a grant the service starts and the preview shows the step container. A denial
            // turns the switch off, which runs its listener with false.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startStepService();
                setWatchUiPreview(watchUiId);
            } else {
                switchEnaStepCounter.setChecked(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onCreate did not get as far as opening Realm.
        if (mRealm != null) {
            mRealm.close();
        }
    }

    /**
     * STATE_CREATE_NEW when no widget id is known, STATE_UPDATE when opened for an existing
     * widget, STATE_ALREADY_CREATED after a pin succeeds while this class is loaded.
     */
    private enum WIDGET_STATE {
        STATE_CREATE_NEW,
        STATE_ALREADY_CREATED,
        STATE_UPDATE
    }
}
