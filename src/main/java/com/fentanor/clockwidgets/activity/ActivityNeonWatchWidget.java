/*
 * Lets the user pick one of seven neon clock faces, previews the choice, and either asks the
 * launcher to pin a new home-screen widget or redraws a widget that is already placed. onCreate
 * reads a clock record id and a widget id from the launching intent and loads the matching
 * NeonWatch record from Realm. It then picks create or update mode from the widget id. The face
 * picker writes the chosen index into watchColorId, and the button handler stores it into the
 * record before redrawing. The public static updateNeonWatchWidget builds the widget's RemoteViews
 * from the stored record with the current time, date and battery level. The static widget id and
 * state fields are shared between that method and any open screen.
 */
package com.fentanor.clockwidgets.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.clockwidgets.R;
import com.fentanor.clockwidgets.model.NeonWatch;
import com.fentanor.clockwidgets.receiver.MinutelyAlarmReceiver;
import com.fentanor.clockwidgets.receiver.WidgetCreatedReceiver;
import com.fentanor.clockwidgets.utils.Constant;
import com.fentanor.clockwidgets.utils.MySharePref;
import com.fentanor.clockwidgets.utils.Utility;
import com.fentanor.clockwidgets.view.adapter.WatchUiAdapter;
import com.fentanor.clockwidgets.view.dialog.InfoDialog;
import com.fentanor.clockwidgets.view.dialog.RequestUpdateDialog;
import com.fentanor.clockwidgets.view.widget.NeonWatchWidget;
import com.bumptech.glide.Glide;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityNeonWatchWidget extends AppCompatActivity
{
    /**
     * Opened in onCreate and closed in onDestroy; every record read and write made by this
     * instance goes through it.
     */
    private Realm mRealm;
    private MySharePref mySharePref;

    // clockId
    private int clockId;
    /**
     * Static, so updateNeonWatchWidget can set it without an instance; a value above 0 means a
     * widget is linked, while -1 means none.
     */
    private static int mWidgetId;

    private LinearLayout mNeonFacePreviewContainer;
    private ImageView mImgWatchColorPreview;

    /**
     * Static for the same reason as mWidgetId, and it keeps its value across instances of this
     * screen within the same process.
     */
    private static WIDGET_STATE mWidgetState;
    /**
     * Mirrors the shared-preferences flag, so requestPinWidget schedules the minute alarm only
     * while this is false.
     */
    private boolean isMinuteAlarmSet;

    /**
     * Layout ids for the seven picker rows; a row's position in this list is the face index stored
     * as watchColorId.
     */
    private List<Integer> listWatchColors;
    private NeonWatch mNeonWatch;

    /**
     * Face index from 0 to 6; the same index selects the picker row, the preview layout and image,
     * the widget face layout and the widget background.
     */
    private int watchColorId = 0;

    // Enum widget
    private enum WIDGET_STATE
    {
        STATE_CREATE_NEW,
        STATE_ALREADY_CREATED,
        STATE_UPDATE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon_watch_widget);
        changeStatusBarColor();

        // Realm and the preferences must exist before getDataIntent, which queries the record and
        // reads the alarm flag; initView has to come after it because the button label depends on
        // mWidgetState.
        mRealm = Realm.getDefaultInstance();
        mySharePref = new MySharePref(ActivityNeonWatchWidget.this);

        // Get data
        getDataIntent();

        // Init View
        initView();

        // Init Recycler View
        initRecyclerView();
    }

    /**
     * Get data from intent
     */
    private void getDataIntent()
    {
        // clockId & widgetId
        Intent intent = getIntent();
        // Both extras default to -1 when absent; a widget tap supplies both through the
        // PendingIntent built in updateNeonWatchWidget.
        mWidgetId = intent.getIntExtra("extra_click_neon_widget_id", -1);
        clockId = intent.getIntExtra("extra_click_neon_watch_id", -1);

        // A non-negative id loads that record; if no record has that id, mNeonWatch stays null and
        // the screen behaves as if nothing is configured.
        if (clockId >= 0)
        {
            mNeonWatch = mRealm.where(NeonWatch.class)
                    .equalTo("id", clockId)
                    .findFirst();

            // Opened without a widget id, the record's own widget id decides.
            if (mNeonWatch != null && mWidgetId <= 0)
            {
                mWidgetId = mNeonWatch.getWidgetId();
            }
        }
        else
        {
            // When haven't configured a clock, than get default object
            mNeonWatch = mRealm.where(NeonWatch.class)
                            .equalTo("id", 0)
                            .findFirst();

            // When record 0 exists, it is reused, and its widget id and id 0 become this screen's;
            // otherwise clockId stays -1 and a record is created when a pin is requested.
            if (mNeonWatch != null)
            {
                mWidgetId = mNeonWatch.getWidgetId();
                clockId = 0;
            }
        }

        // If widgetId > 0 -> Already add a widget (-1: doesn't add widget yet)
        if (mWidgetId > 0)
        {
            // For example, widget id 42 gives STATE_UPDATE and an update-styled button, while -1
            // or 0 gives STATE_CREATE_NEW.
            mWidgetState = WIDGET_STATE.STATE_UPDATE;
        }
        else
        {
            mWidgetState = WIDGET_STATE.STATE_CREATE_NEW;
        }

        isMinuteAlarmSet = mySharePref.getMinutelyAlarmFlag("key_minutely_alarm_set_flag");

        // Get data watch
        getWatchData();
    }

    /**
     * Falls back to face 0 when no record was found, so the preview and the picker start on the
     * first face.
     */
    private void getWatchData()
    {
        if (mNeonWatch != null)
        {
            // WatchColorId
            watchColorId = mNeonWatch.getWatchColorId();
        }

        // Default watchColorId
        else
        {
            watchColorId = 0;
        }
    }

    /**
     * init view
     */
    private void initView()
    {
        // Watch preview
        mNeonFacePreviewContainer = findViewById(R.id.ll_neon_face_preview_container);
        mImgWatchColorPreview = findViewById(R.id.im_neon_color_preview);

        // Img back
        ImageView mImgClockBack = findViewById(R.id.img_clock_widget_back);
        mImgClockBack.setOnClickListener(v -> onBackPressed());

        // Create Widget Button
        TextView txtCreateWidget = findViewById(R.id.tv_create_neon_widget);
        if (mWidgetState == WIDGET_STATE.STATE_UPDATE)
        {
            txtCreateWidget.setText(getResources().getString(R.string.update_widget));
            txtCreateWidget.setBackgroundResource(R.drawable.button_update_widget);
        }
        else
        {
            txtCreateWidget.setText(getResources().getString(R.string.create_widget));
        }

        // Re-reads the record by clockId on every press, because a confirmed pin may have linked a
        // widget id to it after the screen opened.
        txtCreateWidget.setOnClickListener(v ->
        {
            mNeonWatch = mRealm.where(NeonWatch.class)
                    .equalTo("id", clockId)
                    .findFirst();

            // A missing record, including clockId -1, or a record without a widget id leads to a
            // pin request.
            if (mNeonWatch == null
                    || mNeonWatch.getWidgetId() <= 0)
            {
                requestPinWidget();
            }
            else if (mWidgetState == WIDGET_STATE.STATE_ALREADY_CREATED)
            {
                showDialogRequestUpdate();
            }
            else if (mWidgetState == WIDGET_STATE.STATE_UPDATE)
            {
                // The record is saved first because updateNeonWatchWidget reads the face index
                // from the database, not from watchColorId.
                updateNeonWatchObject();
                updateNeonWatchWidget(getPackageName(),
                        ActivityNeonWatchWidget.this,
                        clockId,
                        mWidgetId,
                        false,
                        true);

                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.notify_widget_update),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Set watch preview
        setNeonWatchPreview(watchColorId);
    }

    /**
     * Request pin widget
     * Supported by launcher not native
     */
    private void requestPinWidget()
    {
        // Init new neon watch object
        initNeonWatchObject();

        // Request pin Widget
        AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
        // initNeonWatchObject has just run, so when no record was loaded, clockId now names the
        // newly inserted record that goes into the pin extras.
        ComponentName widgetProvider = new ComponentName(this, NeonWatchWidget.class);

        // Check launcher supports pin widget or not
        // Pinning from the app exists from API 26; older launchers get the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported())
        {
            // Broadcast sent to WidgetCreatedReceiver once the user allowed the widget to be pinned
            Intent pinIntent = new Intent(this, WidgetCreatedReceiver.class);
            // The broadcast carries the widget type and the record id so the pinned widget can be
            // tied to this record.
            pinIntent.putExtra("extra_widget_type", Constant.WIDGET_TYPE_NEON_WATCH);

            pinIntent.putExtra("widget_clock_id", clockId);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
            // request code, so the latest clockId is delivered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Constant.PI_REQ_WIDGET_NEON_WATCH, pinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Call Request Pin Widget
            appWidgetManager.requestPinAppWidget(widgetProvider, null, pendingIntent);

            // The alarm is scheduled as soon as the pin is requested, before the user has
            // confirmed the pin.
            if (!isMinuteAlarmSet)
            {
                // Launch AlarmMinute
                initMinuteAlarm();
            }

            // Returning here skips the unsupported-launcher dialog.
            return;
        }

        // Launcher doesn't support
        InfoDialog infoDialog = new InfoDialog(this, getResources().getString(R.string.notify_custom_launcher_not_support));
        // Reached below API 26, or when the launcher reports that it cannot pin widgets.
        infoDialog.show();
    }

    /**
     * Update neon watch widget
     */
    public static void updateNeonWatchWidget(String packageName,
                                             Context appContext,
                                             int watchId,
                                             int widgetId,
                                             boolean isCreateFirst,
                                             boolean isUpdateCurrentColor)
    {
        // Do transaction
        Realm realm = Realm.getDefaultInstance();
        // Rebuilds the whole widget from record watchId and pushes it to widget widgetId. It
        // is static so it can run without an instance of this screen. isCreateFirst also links the
        // widget id to the record. isUpdateCurrentColor also sets the background image for the
        // stored color.
        NeonWatch neonWatch = realm.where(NeonWatch.class)
                .equalTo("id", watchId)
                .findFirst();

        // With no matching record, the else branch only closes Realm and shows an error toast when
        // creating.
        if (neonWatch != null)
        {

            // Config widget == true when call on create Widget
            if (isCreateFirst)
            {
                // WidgetId & WidgetState
                // Also updates the static state, so an open instance of this screen treats the
                // next button press as an update of an existing widget.
                ActivityNeonWatchWidget.mWidgetId = widgetId;
                ActivityNeonWatchWidget.mWidgetState = WIDGET_STATE.STATE_ALREADY_CREATED;

                // widgetId
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Realm lets managed objects change only inside a write transaction, so
                        // the link is made here.
                        neonWatch.setWidgetId(widgetId);
                    }
                });

                // Notify widget created
                Toast.makeText(appContext,
                        appContext.getResources().getString(R.string.create_widget_success),
                        Toast.LENGTH_SHORT).show();
            }

            // Get view of main widget
            RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget_neon_watch_layout);
            // The face index comes from the stored record, so callers must save a new choice
            // before calling this method.
            int watchColorId = neonWatch.getWatchColorId();

            // Set image background
            if (isUpdateCurrentColor)
            {
                // Set background of widget
                int neonWatchWidgetBgRes = Utility.getNeonWatchColorRes(watchColorId);
                // When isUpdateCurrentColor is false, this call is skipped and the background
                // shows whatever image the widget layout itself defines.
                remoteViews.setImageViewResource(R.id.img_neon_watch_widget_bg, neonWatchWidgetBgRes);
            }

            // Format the time
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Calendar.MONTH is zero-based (January is 0) and DAY_OF_WEEK runs from Sunday = 1 to
            // Saturday = 7; both are passed unchanged to the Utility helpers.
            int currMonth = calendar.get(Calendar.MONTH);
            int currDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // Zero-pads both parts, for example 9 and 5 become "09:05"; the hour uses the 24-hour
            // clock.
            String strHour = hour < 10 ? "0" + hour : "" + hour;
            String strMinute = minute < 10 ? "0" + minute : "" + minute;

            // Find the layout
            RemoteViews viewContainer = null;
            // Uses the same 0 to 6 mapping as setNeonWatchPreview, so the widget shows the face
            // the user previewed.
            switch (watchColorId)
            {
                case 0:
                    viewContainer = new RemoteViews(packageName, R.layout.preview_neon_watch_face_1);
                    break;
                case 1:
                    viewContainer = new RemoteViews(packageName, R.layout.preview_neon_watch_face_2);
                    break;
                case 2:
                    viewContainer = new RemoteViews(packageName, R.layout.preview_neon_watch_face_3);
                    break;
                case 3:
                    viewContainer = new RemoteViews(packageName, R.layout.preview_neon_watch_face_4);
                    break;
                case 4:
                    viewContainer = new RemoteViews(packageName, R.layout.preview_neon_watch_face_5);
                    break;
                case 5:
                    viewContainer = new RemoteViews(packageName, R.layout.preview_neon_watch_face_6);
                    break;
                case 6:
                    viewContainer = new RemoteViews(packageName, R.layout.preview_neon_watch_face_7);
                    break;
            }

            // An index outside 0 to 6 leaves the widget untouched; Realm is closed before
            // returning.
            if (viewContainer == null)
            {
                realm.close();
                return;
            }

            // Battery level
            BatteryManager bm = (BatteryManager) appContext.getSystemService(BATTERY_SERVICE);
            // Battery charge as a percentage from 0 to 100.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            viewContainer.setTextViewText(R.id.tv_neon_battery_level, batLevel + "%");
            viewContainer.setTextViewText(R.id.tv_neon_time, strHour + ":" + strMinute);
            viewContainer.setTextViewText(R.id.tv_neon_day_week_month,
                    Utility.getCurrentDayWeek(currDayOfWeek, appContext)
                            + ", " + Utility.getCurrMonth(currMonth, appContext)
                            + " " + currDay);

            // Clearing the container first keeps repeated updates from stacking one face on top of
            // another.
            remoteViews.removeAllViews(R.id.ll_neon_watch_widget_container);
            remoteViews.addView(R.id.ll_neon_watch_widget_container, viewContainer);

            // Parent container intent
            Intent replyNeonActivityIntent = new Intent(appContext, ActivityNeonWatchWidget.class);
            // A widget tap reopens this screen with the extras getDataIntent reads, so it starts
            // in update mode for that record and widget.
            replyNeonActivityIntent.putExtra("extra_click_neon_watch_id", watchId);
            replyNeonActivityIntent.putExtra("extra_click_neon_widget_id", widgetId);

            // Launch Activity
            PendingIntent neonActivityPendingIntent = PendingIntent
                    .getActivity(appContext, widgetId,
                            replyNeonActivityIntent,
                            0);

            // Handle the Main Layout Click
            remoteViews.setOnClickPendingIntent(R.id.rl_neon_watch_widget_root_view, neonActivityPendingIntent);

            // Tell the AppWidgetManager to perform an update on the current app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
            // Replaces the widget's whole view with the RemoteViews built above.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            if (realm != null)
            {
                realm.close();
            }
        }

        // Notify widget error created
        else
        {
            realm.close();
            if (isCreateFirst)
            {
                Toast.makeText(appContext, appContext.getResources().getString(R.string.create_widget_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starting minute alarm
     */
    private void initMinuteAlarm()
    {
        // Minutely Intent
        Intent i = new Intent(ActivityNeonWatchWidget.this, MinutelyAlarmReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this request code before
        // creating the new one.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(ActivityNeonWatchWidget.this,
                Constant.PI_MINUTELY_ALARM, i, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Seconds left until the next minute
        Calendar c = Calendar.getInstance();
        int second = c.get(Calendar.SECOND);
        // For example, at 10:15:42 the second is 42, secondLeft is 18, and the alarm is set about
        // 18 seconds ahead, near 10:16:00; milliseconds are not counted.
        int secondLeft = 60 - second;

        // Set alarm at the start of the next minute
        mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (secondLeft * 1000),
                mPendingIntent);

        isMinuteAlarmSet = true;
        // Persisting the flag lets later instances skip scheduling, since isMinuteAlarmSet is read
        // from it in getDataIntent.
        mySharePref.putMinutelyAlarmSetFlag("key_minutely_alarm_set_flag", true);

        Log.i("Minutely Alarm", "set");
    }

    /**
     * Init Recycler View
     */
    private void initRecyclerView()
    {
        // Data
        getDataRecyclerView();

        // Recycler View
        RecyclerView mRecyclerView = findViewById(R.id.rc_neon_colors);

        // Linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ActivityNeonWatchWidget.this, RecyclerView.HORIZONTAL, false);

        // Adapter
    	WatchUiAdapter mWatchUiAdapter = new WatchUiAdapter(new WatchUiAdapter.IWatchUI() {
		@Override
		public int getWatchUIcount() { return listWatchColors.size(); }
		@Override
		public int getWatchUIlayout(int position) { return listWatchColors.get(position); }
            @Override
            public void onWatchUIselected(int position) {

                // WatchColorId
                watchColorId = position;

                // Update preview
                setNeonWatchPreview(position);
            }
    	});

        // Set selected watch color
        mWatchUiAdapter.setSelectedUiPos(watchColorId);
    	
        // The layout manager scrolls the rows horizontally.
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWatchUiAdapter);
    }

    /**
     * Get data for neon face
     */
    private void getDataRecyclerView()
    {
        listWatchColors = new ArrayList<>();
        listWatchColors.add(R.layout.recycler_neon_face_1);
        listWatchColors.add(R.layout.recycler_neon_face_2);
        listWatchColors.add(R.layout.recycler_neon_face_3);
        listWatchColors.add(R.layout.recycler_neon_face_4);
        listWatchColors.add(R.layout.recycler_neon_face_5);
        listWatchColors.add(R.layout.recycler_neon_face_6);
        listWatchColors.add(R.layout.recycler_neon_face_7);
    }

    /**
     * Init new NeonWatch Object
     */
    private void initNeonWatchObject()
    {
        // Init new NeonWatch
        if (mNeonWatch == null)
        {
            // Runs only when no record was loaded; an existing record is kept as it is here.
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    // clockId
                    Number currentId = realm.where(NeonWatch.class).max("id");

                    // max returns null on an empty table, so the first record gets id 0; with ids
                    // 0 to 3 stored, the new id is 4.
                    if (currentId == null)
                    {
                        clockId = 0;
                    }
                    else
                    {
                        clockId = currentId.intValue() + 1;
                    }

                    // Define new neonWatch object
                    mNeonWatch = new NeonWatch();
                    mNeonWatch.setId(clockId);

                    // WatchColorId
                    mNeonWatch.setWatchColorId(watchColorId);

                    // Insert to database
                    realm.insertOrUpdate(mNeonWatch);
                }
            });
        }
    }

    /**
     * Update clock object
     */
    private void updateNeonWatchObject()
    {
        if (mNeonWatch == null)
        {
            // Without a record there is nothing to save, so the chosen face is dropped.
            return;
        }

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Copies the picked face into the record inside a write transaction.
                mNeonWatch.setWatchColorId(watchColorId);

            }
        });
    }

    /**
     * Set neon watch preview
     */
    private void setNeonWatchPreview(final int colorId)
    {
        // layout inflater
        LayoutInflater inflater = LayoutInflater.from(ActivityNeonWatchWidget.this);

        // drawable
        int watchResId = -1;
        // An index outside 0 to 6 leaves the current preview face in place.
        switch (colorId)
        {
            case 0:
                watchResId = R.drawable.clock_neon_1;
                mNeonFacePreviewContainer.removeAllViews();
                mNeonFacePreviewContainer.addView(inflater.inflate(R.layout.preview_neon_watch_face_1, null, false));
                break;
            case 1:
                watchResId = R.drawable.clock_neon_2;
                mNeonFacePreviewContainer.removeAllViews();
                mNeonFacePreviewContainer.addView(inflater.inflate(R.layout.preview_neon_watch_face_2, null, false));
                break;
            case 2:
                watchResId = R.drawable.clock_neon_3;
                mNeonFacePreviewContainer.removeAllViews();
                mNeonFacePreviewContainer.addView(inflater.inflate(R.layout.preview_neon_watch_face_3, null, false));
                break;
            case 3:
                watchResId = R.drawable.clock_neon_4;
                mNeonFacePreviewContainer.removeAllViews();
                mNeonFacePreviewContainer.addView(inflater.inflate(R.layout.preview_neon_watch_face_4, null, false));
                break;
            case 4:
                watchResId = R.drawable.clock_neon_5;
                mNeonFacePreviewContainer.removeAllViews();
                mNeonFacePreviewContainer.addView(inflater.inflate(R.layout.preview_neon_watch_face_5, null, false));
                break;
            case 5:
                watchResId = R.drawable.clock_neon_6;
                mNeonFacePreviewContainer.removeAllViews();
                mNeonFacePreviewContainer.addView(inflater.inflate(R.layout.preview_neon_watch_face_6, null, false));
                break;
            case 6:
                watchResId = R.drawable.clock_neon_7;
                mNeonFacePreviewContainer.removeAllViews();
                mNeonFacePreviewContainer.addView(inflater.inflate(R.layout.preview_neon_watch_face_7, null, false));
                break;
        }

        // Glide loads the color image resource chosen above into the preview image.
        Glide.with(mImgWatchColorPreview)
                .load(watchResId)
                .into(mImgWatchColorPreview);
    }

    /**
     * Show dialog request update widget
     */
    private void showDialogRequestUpdate()
    {
        // Confirming in the dialog saves and redraws in the same way as the STATE_UPDATE branch of
        // the button handler.
        new RequestUpdateDialog(this, new RequestUpdateDialog.IRequestUpdate() {
            @Override
            public void onUpdateWidget()
            {
                updateNeonWatchObject();

                // Update widget
                updateNeonWatchWidget(getPackageName(),
                        ActivityNeonWatchWidget.this,
                        clockId,
                        mWidgetId,
                        false,
                        true);

                // Notify widget updated
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.notify_widget_update),
                        Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    /**
     * change status bar color
     */
    private void changeStatusBarColor() {
        Window window = getWindow();
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_action_bar_dark_mode));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_status_bar_dark_mode));

        // Vesion smaller than oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            // Both branches set the same flag, which clears the light-bar flags so system icons
            // are drawn light on the dark bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // We want to change tint color to white again.
            // You can also record the flags in advance so that you can turn UI back completely if
            // you have set other flags before, such as translucent or full screen.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the Realm instance opened in onCreate; the static method opens and closes its own
        // instance.
        if (mRealm != null)
        {
            mRealm.close();
        }
    }

}
