/*
 * Runs the screen where a user picks a colour, a face layout and an optional step count for an
 * Apple-Watch-style home screen widget, and then creates or updates that widget. onCreate reads
 * the launch intent and the stored AppleWatch record from Realm, builds the switch and button
 * handlers, and fills two horizontal lists whose selected positions become watchColorId and
 * watchUiId. The create button either asks the launcher to pin a new widget, calling
 * initAppleWatchObject first so a record exists, or writes the choices back to the record and
 * redraws through updateAppleWatchWidget. updateAppleWatchWidget is static, opens its own Realm,
 * and also sets the static mWidgetId and mWidgetState when a new widget is reported, so a later
 * screen shows the update dialog.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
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
import com.fentanor.clockwidgets.model.AppleWatch;
import com.fentanor.clockwidgets.model.DailyStepCounter;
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
import com.fentanor.clockwidgets.view.widget.AppleWatchWidget;
import com.bumptech.glide.Glide;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One instance edits one AppleWatch record, identified by clockId, and the widget bound to it,
 * identified by mWidgetId.
 */
public class ActivityAppleWatchWidget extends AppCompatActivity {

    //Widget ID of current widget
    private static int mWidgetId;
    /**
     * Static, like mWidgetId, so the static updateAppleWatchWidget can change them; the create
     * button reads this state to choose between the update dialog and a direct update.
     */
    private static WIDGET_STATE mWidgetState;
    /**
     * Primary key of the AppleWatch record being edited; -1 until read from the intent or assigned
     * by initAppleWatchObject.
     */
    private int clockId;

    private Realm mRealm;
    private LinearLayout mWatchFacePreviewContainer; //Preview container
    private ImageView mImgWatchColorPreview;

    /**
     * Both lists are filled in getDataRecyclerView, and a position in each list is the id stored
     * in the record, so their order must match setWatchColorPreview, setWatchUiPreview and the
     * face layouts chosen in updateAppleWatchWidget.
     */
    private List<Integer> listWatchColors;
    private List<Integer> listWatchUiLayout;

    //Watch status
    private int watchColorId = 0;
    private int watchUiId = 0;

    private AppleWatch mAppleWatch; //Watch object

    /**
     * isStepCountEnabled is this watch's own choice, while isStepCounterServiceEnabled mirrors a
     * shared preference that records whether the step service has ever been started.
     */
    private boolean isStepCountEnabled = false;
    private boolean isStepCounterServiceEnabled = false;

    private MySharePref mySharePref;
    /**
     * Mirrors a shared preference so the minutely alarm is scheduled only from the first pin
     * request, not on every one.
     */
    private boolean isMinuteAlarmSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apple_watch_widget);

        changeStatusBarColor();

        // Opened here and closed in onDestroy; mAppleWatch and the click handlers depend on it
        // while the activity lives.
        mRealm = Realm.getDefaultInstance();
        mySharePref = new MySharePref(this);

        // Must run before initView, because initView reads mWidgetState, isStepCountEnabled,
        // watchColorId and watchUiId to set the button text, the switch and the previews.
        getDataIntent(); //Get data from intent

        initView();

        initRecyclerView();
    }

    /**
     * This method will get data from intent passed by click event
     */
    private void getDataIntent() {
        Intent intent = getIntent();

        // Both extras default to -1 when the activity is opened from the app rather than from a
        // widget tap.
        mWidgetId = intent.getIntExtra("extra_click_apple_widget_id", -1);
        clockId = intent.getIntExtra("extra_click_apple_watch_id", -1);

        // Opened from a widget, the watch id points at a record; for example watch id 3 with
        // widget id 17 keeps 17, while widget id -1 takes the record's stored widget id.
        if(clockId >= 0) {
            mAppleWatch = mRealm.where(AppleWatch.class)
                    .equalTo("id", clockId).findFirst();
            // Opened without a widget id, the record's own widget id decides.
            if(mAppleWatch != null && mWidgetId <= 0) {
                mWidgetId = mAppleWatch.getWidgetId();
            }
        }else {
            // Without a watch id, the record with id 0 is used if it exists and its widget id and
            // id are taken over; if it doesn't exist, clockId stays -1 and mAppleWatch stays null.
            mAppleWatch = mRealm.where(AppleWatch.class)
                    .equalTo("id", 0).findFirst();
            if(mAppleWatch != null) {
                mWidgetId = mAppleWatch.getWidgetId();
                clockId = 0;
            }
        }

        //Check if widget was created by widget id
        if(mWidgetId > 0) {
            // A positive widget id means a widget already shows this record, so the screen starts
            // in update mode; zero or -1 means a new widget will be pinned.
            mWidgetState = WIDGET_STATE.STATE_UPDATE;
        }else {
            mWidgetState = WIDGET_STATE.STATE_CREATE_NEW;
        }

        // Both flags are read from shared preferences, so they span all watches and survive
        // restarts.
        isMinuteAlarmSet = mySharePref.getMinutelyAlarmFlag("key_minutely_alarm_set_flag");
        isStepCounterServiceEnabled = mySharePref.getStepCounterFlag("key_step_count_flag");

        getWatchData();
    }

    private void getWatchData() {
        // With no stored record, every choice falls back to position 0 and step counting off.
        if(mAppleWatch != null) {
            watchColorId = mAppleWatch.getWatchColorId();
            watchUiId = mAppleWatch.getWatchUiId();
            isStepCountEnabled = mAppleWatch.isStepCountEnabled();
        }else {
            watchColorId = 0;
            watchUiId = 0;
            isStepCountEnabled = false;
        }
    }

    private void initView() {

        mWatchFacePreviewContainer = findViewById(R.id.ll_watch_face_preview_container);
        mImgWatchColorPreview = findViewById(R.id.im_watch_color_preview);

        ImageView imgBack = findViewById(R.id.img_clock_widget_back);
        imgBack.setOnClickListener(v -> onBackPressed());

        // The listener is registered before setChecked below, so a stored true value runs this
        // listener once during setup.
        switchEnaStepCounter = findViewById(R.id.sw_enable_step_counter);
        switchEnaStepCounter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    // The service already runs, so turning the switch on only marks this watch;
                    // otherwise it must be started, which needs the activity recognition runtime
                    // permission from API 29 on.
                    if(isStepCounterServiceEnabled) {
                        isStepCountEnabled = true;
                    } else {
                        // When the permission is missing, the result arrives in
                        // onRequestPermissionsResult, which starts the service or turns the switch
                        // back off.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if(ContextCompat.checkSelfPermission(ActivityAppleWatchWidget.this,
                                    Manifest.permission.ACTIVITY_RECOGNITION)
                                    != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat
                                        .requestPermissions(ActivityAppleWatchWidget.this,
                                                new String[] {
                                                        Manifest.permission.ACTIVITY_RECOGNITION
                                                },
                                                Constant.REQ_ACTIVITY_PERMISSION);
                            }else {
                                startStepService();
                            }

                        }else {
                            startStepService();
                        }
                    }
                }else {
                    isStepCountEnabled = false;
                }

                setWatchUiPreview(watchUiId);
            }
        });

        // CompoundButton calls its listener only when the state changes, so a stored false leaves
        // everything as is, while a stored true goes through the start-or-permission path above.
        switchEnaStepCounter.setChecked(isStepCountEnabled);

        TextView tvCreateWidget = findViewById(R.id.tv_create_apple_watch_widget);
        // Update mode swaps the label and background so the same button serves both creating and
        // updating.
        if(mWidgetState == WIDGET_STATE.STATE_UPDATE) {
            tvCreateWidget.setText(getResources().getString(R.string.update_widget));
            tvCreateWidget.setBackgroundResource(R.drawable.button_update_widget);
        }else {
            tvCreateWidget.setText(getResources().getString(R.string.create_widget));
        }
        tvCreateWidget.setOnClickListener(v -> {

            // The record is read again because initAppleWatchObject or a pin callback may have
            // created it or set its widget id since the screen opened.
            mAppleWatch = mRealm.where(AppleWatch.class)
                            .equalTo("id", clockId).findFirst();

            // A stored widget id above zero means a widget exists; STATE_ALREADY_CREATED asks
            // first with a dialog, and STATE_UPDATE saves the choices and redraws at once.
            if(mAppleWatch != null && mAppleWatch.getWidgetId() > 0) {
                if(mWidgetState == WIDGET_STATE.STATE_ALREADY_CREATED) {
                    showDialogRequestUpdate();
                }else if(mWidgetState == WIDGET_STATE.STATE_UPDATE) {
                    updateAppleWatchObject();

                    updateAppleWatchWidget(getPackageName(), ActivityAppleWatchWidget.this,
                            clockId, mWidgetId, false,
                            true);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.notify_widget_update),
                            Toast.LENGTH_SHORT).show();
                }

            }else {
                // No record, or a record without a widget id, goes to pinning, which first creates
                // the record if needed.
                requestPinWidget();
            }
        });

        //Init watch color preview
        setWatchColorPreview(watchColorId);
        //Init watch Ui preview
        setWatchUiPreview(watchUiId);
    }

    /**
     * Method to request pin widget
     */
    private void requestPinWidget() {

        // The record must exist before the callback intent is built, because clockId is placed in
        // it and initAppleWatchObject is what assigns clockId for a new watch.
        initAppleWatchObject();

        AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
        ComponentName myProvider = new ComponentName(this, AppleWatchWidget.class);

        // Pinning from the app exists from API 26; older launchers get the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {

            // The widget type and clock id ride on the broadcast the launcher sends once the user
            // accepts the pin, so the receiver can tie the new widget to this record.
            Intent pinnedWidgetCallbackIntent = new Intent(this, WidgetCreatedReceiver.class);
            pinnedWidgetCallbackIntent.putExtra("extra_widget_type", Constant.WIDGET_TYPE_APPLE_WATCH);
            pinnedWidgetCallbackIntent.putExtra("widget_clock_id", clockId);

            // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent and replaces
            // its extras, so the latest clockId is the one delivered.
            PendingIntent successCallback = PendingIntent.getBroadcast(this,
                    Constant.PI_REQ_WIDGET_APPLE_WATCH,
                    pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The call only starts the launcher's pin flow; the widget exists only after the user
            // confirms, which the successCallback broadcast reports.
            appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);

            // The alarm is scheduled as soon as pinning is requested, even if the user later
            // cancels, and the flag keeps it to a single scheduling.
            if(!isMinuteAlarmSet) {
                initMinuteAlarm();
            }

        }else {
            new InfoDialog(this, getResources().getString(R.string.notify_custom_launcher_not_support)).show();
        }
    }

    //Step count service
    SwitchCompat switchEnaStepCounter;
    /**
     * Starts the step service only when the device has a step counter sensor; otherwise it resets
     * the switch and both flags and shows a message.
     */
    private void startStepService() {

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // A null default sensor means the hardware has no step counter, so the foreground service
        // is never started on such a device.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {

            Intent countStepServiceIntent = new Intent(getApplicationContext(), CountStepService.class);
            ContextCompat.startForegroundService(this, countStepServiceIntent);

            isStepCounterServiceEnabled = true;
            isStepCountEnabled = true;

            // The preference keeps the service flag across launches, so other watches can turn on
            // steps later without this check.
            mySharePref.putStepCounterFlag("key_step_count_flag", true);
        }else {
            // Unchecking calls the switch listener again, whose off branch clears
            // isStepCountEnabled and redraws the preview without steps.
            switchEnaStepCounter.setChecked(false);
            isStepCounterServiceEnabled = false;
            isStepCountEnabled = false;

            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.sensor_not_support),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method will schedule the minutely alarm at the start of the next minute
     */
    private void initMinuteAlarm() {

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so only one
        // pending alarm for MinutelyAlarmReceiver remains.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                Constant.PI_MINUTELY_ALARM,
                new Intent(this, MinutelyAlarmReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager =
                (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        Calendar updateCalendar = Calendar.getInstance();
        // Seconds left to the next full minute: at 45 seconds past the minute this gives 15, so
        // the alarm fires 15000 ms later; at 0 seconds it gives 60, a whole minute.
        int updateSec = 60 - updateCalendar.get(Calendar.SECOND);
        long timeUpdate = System.currentTimeMillis() + (updateSec * 1000);

        // set is a single, inexact alarm with RTC_WAKEUP, which wakes the device; this method
        // schedules nothing after it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeUpdate, pendingIntent);

        // The flag is written before any alarm has fired, so later pin requests skip scheduling.
        isMinuteAlarmSet = true;
        mySharePref.putMinutelyAlarmSetFlag("key_minutely_alarm_set_flag", true);

        Log.i("Minutely Alarm", "set");

    }

    /**
     * Draws one widget from the stored record: a frame layout holds the background, and a face
     * layout picked by the record's UI id is filled with time, date, day or night icon, battery
     * and optional steps, then nested inside the frame. isNewWidget saves the widget id into the
     * record, and isUserChangeStyle controls whether the colour background is set.
     */
    public static void updateAppleWatchWidget(String packageName,
                                              final Context context, final int watchId,
                                              final int widgetId, boolean isNewWidget,
                                              boolean isUserChangeStyle) {

        // The method is static and can run without the activity, so it opens its own Realm and
        // closes it on every return path.
        Realm realm = Realm.getDefaultInstance();
        final AppleWatch appleWatch = realm.where(AppleWatch.class)
                .equalTo("id", watchId).findFirst();

        if(appleWatch != null) {

            //New widget: save its id and notify the user
            if(isNewWidget) {
                // Setting the static state lets a later screen for this watch show the update
                // dialog instead of pinning again.
                mWidgetId = widgetId;
                mWidgetState = WIDGET_STATE.STATE_ALREADY_CREATED;

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        //Set widget id for clock object
                        appleWatch.setWidgetId(widgetId);
                    }
                });

                Toast.makeText(context,
                        context.getResources().getString(R.string.create_widget_success),
                        Toast.LENGTH_SHORT).show();
            }

            // The frame view is built fresh on each call, and only this frame receives the
            // background colour image.
            RemoteViews appleWatchRemoteView = new RemoteViews(packageName,
                    R.layout.widget_apple_watch_layout);

            // The background image is set from the stored colour id only when this flag is true.
            if(isUserChangeStyle) {
                //Set widget background
                appleWatchRemoteView.setImageViewResource(R.id.img_apple_watch_widget_bg,
                        Utility.getAppleWatchColorRes(appleWatch.getWatchColorId()));
            }

            // UI ids 0 to 3 match the four preview face layouts in setWatchUiPreview; each face
            // writes its date in a different format and into different text views.
            int watchUiId = appleWatch.getWatchUiId();

            Calendar calendar = Calendar.getInstance();

            int currHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currMinutes = calendar.get(Calendar.MINUTE);
            int currMonth = calendar.get(Calendar.MONTH);
            int currDate = calendar.get(Calendar.DAY_OF_MONTH);
            int currentDayWeek = calendar.get(Calendar.DAY_OF_WEEK);

            RemoteViews appleWatchWidgetView = null;

            if(watchUiId == 0) {
                //Create widget view
                appleWatchWidgetView = new RemoteViews(packageName,
                        R.layout.preview_apple_watch_face_1);

                // Set day, month
                appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_day_week_month,
                        Utility.getCurrentDayWeek(currentDayWeek, context) + " " + currDate + " "
                                + Utility.getCurrMonth(currMonth, context));

            }else if(watchUiId == 1) {
                //Create widget view
                appleWatchWidgetView = new RemoteViews(packageName,
                        R.layout.preview_apple_watch_face_2);

                // Set current day, month
                appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_day_week,
                        Utility.getDayWeekNormalString(currentDayWeek, context));
                appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_day_month,
                        Utility.getCurrMonthNormal(currMonth, context) + " " + currDate);

            }else if(watchUiId == 2) {
                //Create widget view
                appleWatchWidgetView = new RemoteViews(packageName,
                        R.layout.preview_apple_watch_face_3);

                // Set day, month
                appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_day_week_month,
                        Utility.getCurrentDayWeek(currentDayWeek, context) + " " + currDate + " "
                                + Utility.getCurrMonth(currMonth, context));

            }else if(watchUiId == 3) {
                //Create widget view
                appleWatchWidgetView = new RemoteViews(packageName,
                        R.layout.preview_apple_watch_face_4);

                appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_day_week_day,
                        Utility.getCurrentDayWeek(currentDayWeek, context) + " " + currDate);
            }

            // Any UI id outside 0 to 3 leaves no face view, so nothing is drawn and the method
            // only closes the Realm.
            if(appleWatchWidgetView == null) {
                realm.close();
                return;
            }

            //Set current time
            appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_hour,
                    ((currHour < 10) ? "0" + currHour + ":" : currHour + ":")
                            + ((currMinutes < 10) ? "0" + currMinutes : "" + currMinutes));

            // Above, hour and minute are zero-padded to two digits, so 9 and 5 give "09:05"; here
            // hours 6 through 17 show the day icon and hours 18 to 5 the night icon.
            if(currHour >= 6 && currHour < 18) {
                appleWatchWidgetView.setImageViewResource(R.id.img_apple_watch_day_night_icon,
                        R.drawable.partlycloudy_day);
            }else {
                appleWatchWidgetView.setImageViewResource(R.id.img_apple_watch_day_night_icon,
                        R.drawable.ic_nightly_96);
            }

            // Set battery level -> get by BatteryManager
            BatteryManager bm = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, shown with a "%"
            // suffix.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_battery_level, batLevel + "%");

            // The step block appears only for watches that turned steps on; the others hide it
            // with GONE, so it takes no space.
            if(appleWatch.isStepCountEnabled()) {
                //Set step count
                appleWatchWidgetView.setViewVisibility(R.id.ll_apple_watch_step_count_container,
                        View.VISIBLE);

                // Daily step rows are keyed by an eight-digit year-month-day string of the current
                // day, so a new day starts from a missing row.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                String today = formatter.format(Calendar.getInstance().getTime());

                DailyStepCounter dailyStepCounterToday = realm.where(DailyStepCounter.class)
                        .equalTo("day", today).findFirst();

                // No row for today shows 0 rather than leaving the text empty.
                appleWatchWidgetView.setTextViewText(R.id.tv_apple_watch_today_step,
                        ((dailyStepCounterToday != null) ? dailyStepCounterToday.getDailyStepCount() : 0) + "");

            }else {
                appleWatchWidgetView.setViewVisibility(R.id.ll_apple_watch_step_count_container,
                        View.GONE);
            }

            // Removing first keeps repeated calls from stacking faces in the container.
            appleWatchRemoteView.removeAllViews(R.id.ll_apple_watch_widget_container);
            appleWatchRemoteView.addView(R.id.ll_apple_watch_widget_container, appleWatchWidgetView);

            //Set onClickListener
            Intent widgetIntent = new Intent(context, ActivityAppleWatchWidget.class);
            // These are the extras getDataIntent reads, so a tap reopens this screen on the same
            // record and widget.
            widgetIntent.putExtra("extra_click_apple_watch_id", watchId);
            widgetIntent.putExtra("extra_click_apple_widget_id", widgetId);

            // Using widgetId as request code keeps one PendingIntent per widget; with the same
            // code, intents that differ only in extras would share one PendingIntent.
            PendingIntent widgetPendingIntent = PendingIntent.getActivity(context,
                    widgetId, widgetIntent, 0);
            appleWatchRemoteView.setOnClickPendingIntent(R.id.rl_apple_watch_widget_root_view,
                    widgetPendingIntent);

            //Update app widget
            AppWidgetManager.getInstance(context)
                    .updateAppWidget(widgetId, appleWatchRemoteView);

            // Runs after the widget manager has the views, so the realm stays open until the
            // drawing is done.
            if(realm != null){
                realm.close();
            }
        }else {

            // A missing record draws nothing; only a newly pinned widget reports an error to the
            // user.
            Log.i("DEBUG", "null");
            realm.close();

            if(isNewWidget) {
                Toast.makeText(context, context.getResources().getString(R.string.create_widget_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both lists must be filled first, because the adapters read their sizes and items through the
     * callbacks.
     */
    private void initRecyclerView() {

        getDataRecyclerView();

        //color recycler view
        RecyclerView rcAppleWatchColors = findViewById(R.id.rc_apple_colors);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false);

        // The adapter reads items through this callback, and a tap stores the position as the
        // colour id and redraws only the colour preview; nothing is saved until the create or
        // update button.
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
                // The position is both the list index and the colour id stored in the record.
                watchColorId = position;
                setWatchColorPreview(position);
            }
        });

        //Apple Watch Ui recycler view
        RecyclerView rcAppleWatchUI = findViewById(R.id.rc_apple_watch_ui);
        LinearLayoutManager uiLayoutManager = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false);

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
                // The position is the face id that updateAppleWatchWidget later uses to pick the
                // widget layout.
                watchUiId = position;

                setWatchUiPreview(position);
            }
        });

        //Item selected
        colorAdapter.setItemSelected(watchColorId);
        // The stored choices are marked as selected before the adapters are attached, so the lists
        // open on the current values.
        uiAdapter.setSelectedUiPos(watchUiId);

        rcAppleWatchColors.setLayoutManager(colorLayoutManager);
        rcAppleWatchUI.setLayoutManager(uiLayoutManager);

        rcAppleWatchColors.setAdapter(colorAdapter);
        rcAppleWatchUI.setAdapter(uiAdapter);
    }

    private void setWatchColorPreview(int position) {

        // Maps colour positions 0 to 4 to the same drawables in the same order as listWatchColors.
        int previewResId = -1;
        switch (position) {
            case 0:
                previewResId = R.drawable.apple_watch_type_1;
                break;
            case 1:
                previewResId = R.drawable.apple_watch_type_2;
                break;
            case 2:
                previewResId = R.drawable.apple_watch_type_3;
                break;
            case 3:
                previewResId = R.drawable.apple_watch_type_4;
                break;
            case 4:
                previewResId = R.drawable.apple_watch_type_5;
                break;
        }

        // Glide is bound to the image view, so the load is tied to that view's lifecycle.
        Glide.with(mImgWatchColorPreview).load(previewResId).into(mImgWatchColorPreview);
    }

    private void setWatchUiPreview(int position) {

        // Inflates the same face layouts the widget uses, so the preview matches the widget, and
        // shows or hides the step block from isStepCountEnabled.
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout previewLayout = null;

        switch (position) {

            case 0:
                previewLayout = (LinearLayout) inflater.inflate(
                        R.layout.preview_apple_watch_face_1,
                        null, false);
                LinearLayout stepCountContainer1 = previewLayout.findViewById(R.id.ll_apple_watch_step_count_container);
                // The container is found by the same id in each face layout, which lets
                // updateAppleWatchWidget toggle it the same way.
                stepCountContainer1.setVisibility(isStepCountEnabled ? View.VISIBLE : View.GONE);

                mWatchFacePreviewContainer.removeAllViews();
                mWatchFacePreviewContainer.addView(previewLayout);
                break;

            case 1:
                previewLayout = (LinearLayout) inflater.inflate(
                        R.layout.preview_apple_watch_face_2,
                        null, false);

                LinearLayout stepCountContainer2 = previewLayout.findViewById(R.id.ll_apple_watch_step_count_container);
                stepCountContainer2.setVisibility(isStepCountEnabled ? View.VISIBLE : View.GONE);

                mWatchFacePreviewContainer.removeAllViews();
                mWatchFacePreviewContainer.addView(previewLayout);
                break;

            case 2:
                previewLayout = (LinearLayout) inflater.inflate(
                        R.layout.preview_apple_watch_face_3,
                        null, false);
                LinearLayout stepCountContainer3 = previewLayout.findViewById(R.id.ll_apple_watch_step_count_container);
                stepCountContainer3.setVisibility(isStepCountEnabled ? View.VISIBLE : View.GONE);

                mWatchFacePreviewContainer.removeAllViews();
                mWatchFacePreviewContainer.addView(previewLayout);
                break;

            case 3:
                previewLayout = (LinearLayout) inflater.inflate(
                        R.layout.preview_apple_watch_face_4,
                        null, false);
                LinearLayout stepCountContainer4 = previewLayout.findViewById(R.id.ll_apple_watch_step_count_container);
                stepCountContainer4.setVisibility(isStepCountEnabled ? View.VISIBLE : View.GONE);

                mWatchFacePreviewContainer.removeAllViews();
                mWatchFacePreviewContainer.addView(previewLayout);
                break;
        }

        // Any position outside 0 to 3 leaves the previous preview in place and only asks for a new
        // layout pass.
        mWatchFacePreviewContainer.requestLayout();
    }

    /**
     * Dialog request update already created widget
     */
    private void showDialogRequestUpdate() {
        // Confirming saves the current choices into the record and redraws the existing widget
        // with the new background.
        RequestUpdateDialog requestUpdateDialog = new RequestUpdateDialog(this,
                new RequestUpdateDialog.IRequestUpdate() {
                    @Override
                    public void onUpdateWidget() {
                        updateAppleWatchObject();

                        updateAppleWatchWidget(getPackageName(), ActivityAppleWatchWidget.this,
                                clockId, mWidgetId, false,
                                true);

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.notify_widget_update),
                                Toast.LENGTH_SHORT).show();
                    }
                });

        requestUpdateDialog.show();
    }

    /**
     * This method will init default Apple Watch object and save it into DB
     */
    private void initAppleWatchObject() {

        // A record that already exists is kept as it is; its choices are saved only through
        // updateAppleWatchObject.
        if(mAppleWatch == null) {

            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // New ids follow the largest stored id: an empty table gives 0, and a largest
                    // id of 4 gives 5.
                    Number currId = realm.where(AppleWatch.class).max("id");

                    if(currId == null) {
                        clockId = 0;
                    }else {
                        clockId = currId.intValue() + 1;
                    }

                    // The new record takes the choices shown on screen, but no widget id yet; that
                    // is set once the pin callback leads to updateAppleWatchWidget.
                    mAppleWatch = new AppleWatch();
                    mAppleWatch.setId(clockId);
                    mAppleWatch.setWatchColorId(watchColorId);
                    mAppleWatch.setWatchUiId(watchUiId);
                    mAppleWatch.setStepCountEnabled(isStepCountEnabled);

                    // insertOrUpdate runs inside the transaction, so the id read and the insert
                    // happen together.
                    realm.insertOrUpdate(mAppleWatch);
                }
            });
        }
    }

    private void updateAppleWatchObject() {

        // Without a record there is nothing to update, so the choices stay only on screen.
        if(mAppleWatch == null) {
            return;
        }

        // The click handler queries mAppleWatch from Realm right before calling this, so these
        // setters change the stored record inside a write transaction.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mAppleWatch.setWatchUiId(watchUiId);
                mAppleWatch.setWatchColorId(watchColorId);
                mAppleWatch.setStepCountEnabled(isStepCountEnabled);
            }
        });
    }

    /**
     * This method will set data for RecyclerView Color and UI
     */
    private void getDataRecyclerView() {

        // The order sets the colour ids: position 0 is type 1, and so on up to position 4.
        listWatchColors = new ArrayList<>();
        listWatchColors.add(R.drawable.apple_watch_type_1);
        listWatchColors.add(R.drawable.apple_watch_type_2);
        listWatchColors.add(R.drawable.apple_watch_type_3);
        listWatchColors.add(R.drawable.apple_watch_type_4);
        listWatchColors.add(R.drawable.apple_watch_type_5);

        // These small layouts are the list items; the full face layouts used in the preview and
        // widget follow the same order.
        listWatchUiLayout = new ArrayList<>();
        listWatchUiLayout.add(R.layout.recycler_apple_watch_face_1);
        listWatchUiLayout.add(R.layout.recycler_apple_watch_face_2);
        listWatchUiLayout.add(R.layout.recycler_apple_watch_face_3);
        listWatchUiLayout.add(R.layout.recycler_apple_watch_face_4);
    }

    /**
     * Colours the status and navigation bars and clears the system UI visibility flags.
     */
    private void changeStatusBarColor() {
        Window window = getWindow();

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_action_bar_dark_mode));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_status_bar_dark_mode));

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(0);
        }else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            window.getDecorView().setSystemUiVisibility(0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == Constant.REQ_ACTIVITY_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startStepService();
                setWatchUiPreview(watchUiId);
            }else {
                // Unchecking calls the switch listener, which clears isStepCountEnabled and
                // redraws the preview.
                switchEnaStepCounter.setChecked(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mRealm != null) {
            // Closes the Realm opened in onCreate; the static update method uses its own instance
            // and is not affected.
            mRealm.close();
        }
    }

    /**
     * STATE_CREATE_NEW leads to pinning, STATE_UPDATE to a direct update, and
     * STATE_ALREADY_CREATED, set after a pin succeeds, to the confirmation dialog.
     */
    private enum WIDGET_STATE {
        STATE_CREATE_NEW, //Create new widget -> default state
        STATE_ALREADY_CREATED, //Already created -> send request to update
        STATE_UPDATE //State when user update again
    }
}
