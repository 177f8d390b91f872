/*
 * Each test drives one user-visible job end to end through the real screens, receivers and
 * services. It checks the results in widget views, Realm records, preferences, toasts, scheduled
 * alarms and started services. Widget content is read back through the views that Robolectric's
 * widget manager inflates from the RemoteViews it was given. The method run before each test gives
 * the home screen pin support and a fixed battery level, so widget texts can be compared exactly.
 */
package com.fentanor.clockwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.fentanor.clockwidgets.activity.ActivityAppleWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityMotoWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityNeonWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityPremium;
import com.fentanor.clockwidgets.activity.ActivitySetting;
import com.fentanor.clockwidgets.activity.MainActivity;
import com.fentanor.clockwidgets.activity.SplashActivity;
import com.fentanor.clockwidgets.model.AppleWatch;
import com.fentanor.clockwidgets.model.DailyStepCounter;
import com.fentanor.clockwidgets.model.Moto360;
import com.fentanor.clockwidgets.model.NeonWatch;
import com.fentanor.clockwidgets.receiver.CountStepService;
import com.fentanor.clockwidgets.receiver.DeviceBootReceiver;
import com.fentanor.clockwidgets.receiver.MinutelyAlarmReceiver;
import com.fentanor.clockwidgets.utils.MySharePref;
import com.fentanor.clockwidgets.view.dialog.RequestUpdateDialog;
import com.fentanor.clockwidgets.view.widget.AppleWatchWidget;
import com.fentanor.clockwidgets.view.widget.Moto360Widget;
import com.fentanor.clockwidgets.view.widget.NeonWatchWidget;
import com.misavo.crop.ActivityAds;
import com.misavo.crop.until.ShareSave;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** One test a job of ../shared/JOBS.md, each run from its own start. */
public class JobsTest extends AppTest {
    @Before
    public void homeScreenPinsWidgets() {
        // Without pin support the create buttons would only show the launcher-not-supported
        // dialog.
        shadowOf(widgets()).setRequestPinAppWidgetSupported(true);
        BatteryManager battery = (BatteryManager) app().getSystemService(Context.BATTERY_SERVICE);
        // Every widget's battery text is therefore "77%".
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
    }

    @Test
    public void openTheApp() throws Exception {
        SplashActivity splash = open(SplashActivity.class);
        // The splash starts nothing at once; only after 2.5 seconds has it started the main screen
        // and finished.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        Activity main = openStarted();
        assertTrue(main instanceof MainActivity);

        // The order of the widget type rows maps row 0, 1 and 2 to these three screens.
        String[] screens = {ActivityAppleWatchWidget.class.getName(), ActivityMotoWatchWidget.class.getName(),
                ActivityNeonWatchWidget.class.getName()};
        for (int row = 0; row < 3; row++) {
            clickRow(main, R.id.rc_clock_widget_type, row);
            assertEquals(screens[row], startedClass());
        }
        click(main, R.id.img_app_setting);
        assertEquals(ActivitySetting.class.getName(), startedClass());
        click(main, R.id.btn_open_more_app);
        assertEquals(ActivityAds.class.getName(), startedClass());
    }

    @Test
    public void appleWatchWidget() throws Exception {
        ActivityAppleWatchWidget screen = open(ActivityAppleWatchWidget.class);
        // Colour row 2 and face row 1 are picked before the first tap, so the new record must
        // store those positions.
        clickRow(screen, R.id.rc_apple_colors, 2);
        clickRow(screen, R.id.rc_apple_watch_ui, 1);
        click(screen, R.id.tv_create_apple_watch_widget);

        AppleWatch watch = first(AppleWatch.class);
        assertEquals(2, watch.getWatchColorId());
        assertEquals(1, watch.getWatchUiId());
        assertEquals("Widget created", ShadowToast.getTextOfLatestToast());
        View widget = shadowOf(widgets()).getViewFor(watch.getWidgetId());
        assertEquals(clockTime(), text(widget, R.id.tv_apple_watch_hour));
        assertEquals("77%", text(widget, R.id.tv_apple_watch_battery_level));
        assertEquals(R.drawable.apple_watch_type_3, imageOf(widget, R.id.img_apple_watch_widget_bg));
        // The first pin schedules the minutely alarm, because no stored flag says one is set.
        assertEquals(MinutelyAlarmReceiver.class.getName(), nextAlarmReceiver());

        asksFirstThenReopensForUpdate(screen, R.id.tv_create_apple_watch_widget, widget);
    }

    /**
     * After a fresh pin the button asks first; tapping the widget reopens its screen to update, and
     * so does opening it with the clock id alone.
     */
    private static void asksFirstThenReopensForUpdate(Activity screen, int buttonId, View widget) throws Exception {
        // Right after a pin the shared state is ALREADY_CREATED, so the button asks through
        // RequestUpdateDialog instead of redrawing.
        click(screen, buttonId);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequestUpdateDialog);
        // The widget's click intent carries both ids, so the reopened screen starts in the update
        // state and labels its button that way.
        widget.performClick();
        Activity reopened = openStarted();
        assertEquals(screen.getClass(), reopened.getClass());
        assertEquals("Update widget", text(reopened, buttonId));

        // Removes every extra ending in "_widget_id", leaving only the clock id. The screen must
        // then take the widget id from the stored record. getExtras returns a copy, so removing
        // keys while streaming over it is allowed.
        Intent byClock = new Intent(reopened.getIntent());
        byClock.getExtras().keySet().stream().filter(key -> key.endsWith("_widget_id")).forEach(byClock::removeExtra);
        click(open(screen.getClass(), byClock), buttonId);
        assertEquals("Widget updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motoWatchWidget() throws Exception {
        ActivityMotoWatchWidget screen = open(ActivityMotoWatchWidget.class);
        clickRow(screen, R.id.rc_moto_colors, 2);
        clickRow(screen, R.id.rc_moto_watch_ui, 1);
        click(screen, R.id.tv_create_moto_watch_widget);

        Moto360 watch = first(Moto360.class);
        assertEquals(2, watch.getWatchColorId());
        assertEquals(1, watch.getWatchUiId());
        View widget = shadowOf(widgets()).getViewFor(watch.getWidgetId());
        // Colour position 2 must draw the third Moto case image, through the same mapping the
        // screen's preview uses.
        assertEquals(R.drawable.moto_360_type_3, imageOf(widget, R.id.img_moto_watch_widget_bg));
        assertEquals(clockTime(), text(widget, R.id.tv_moto_watch_hour));
        // Face 1 writes the full weekday name, the full month name and the day of the month.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()), text(widget, R.id.tv_moto_watch_day));
        assertEquals("77%", text(widget, R.id.tv_moto_watch_battery_level));

        asksFirstThenReopensForUpdate(screen, R.id.tv_create_moto_watch_widget, widget);
    }

    @Test
    public void neonWatchWidget() throws Exception {
        ActivityNeonWatchWidget screen = open(ActivityNeonWatchWidget.class);
        // Only a colour is chosen here; row 3 must give the fourth neon image.
        clickRow(screen, R.id.rc_neon_colors, 3);
        click(screen, R.id.tv_create_neon_widget);

        NeonWatch watch = first(NeonWatch.class);
        assertEquals(3, watch.getWatchColorId());
        View widget = shadowOf(widgets()).getViewFor(watch.getWidgetId());
        assertEquals(R.drawable.clock_neon_4, imageOf(widget, R.id.img_neon_watch_widget_bg));
        assertEquals(clockTime(), text(widget, R.id.tv_neon_time));
        assertEquals("77%", text(widget, R.id.tv_neon_battery_level));

        asksFirstThenReopensForUpdate(screen, R.id.tv_create_neon_widget, widget);
    }

    @Test
    public void stepCounting() {
        // A step sensor and a granted permission let the switch go straight to starting the
        // counting service.
        Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors()).addSensor(stepSensor);
        shadowOf(app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        ActivityAppleWatchWidget screen = open(ActivityAppleWatchWidget.class);
        ((SwitchCompat) screen.findViewById(R.id.sw_enable_step_counter)).setChecked(true);

        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(CountStepService.class.getName(), service.getComponent().getClassName());
        // The service is built from the intent the screen started, then given one start command
        // with start id 1.
        ServiceController<CountStepService> running = Robolectric.buildService(CountStepService.class, service).create().startCommand(0, 1);
        idleFor(Duration.ofMinutes(5)); // one refresh period, the default
        // The sensor reports a cumulative count of 1234, which the widget must show as today's
        // steps.
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[] {1234}).build());

        click(screen, R.id.tv_create_apple_watch_widget);
        View widget = shadowOf(widgets()).getViewFor(first(AppleWatch.class).getWidgetId());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.ll_apple_watch_step_count_container).getVisibility());
        assertEquals("1234", text(widget, R.id.tv_apple_watch_today_step));
        // Destroying the service must unregister its sensor listener.
        running.destroy();
        assertFalse(shadowOf(sensors()).hasListener(running.get()));
    }

    @Test
    public void minutelyRefresh() {
        // Creates a bound widget id directly, with no pinning flow, and stores a record that
        // points to it.
        int widgetId = shadowOf(widgets()).createWidget(AppleWatchWidget.class, R.layout.widget_apple_watch_layout);
        AppleWatch watch = new AppleWatch();
        watch.setWidgetId(widgetId);
        watch.setWatchUiId(3);
        store(watch);

        // Called directly, as if the alarm had fired.
        new MinutelyAlarmReceiver().onReceive(app(), new Intent(app(), MinutelyAlarmReceiver.class));

        View widget = shadowOf(widgets()).getViewFor(widgetId);
        assertEquals(clockTime(), text(widget, R.id.tv_apple_watch_hour));
        assertEquals(new SimpleDateFormat("EEE d").format(new Date()), text(widget, R.id.tv_apple_watch_day_week_day));
        // After a refresh the next minutely alarm must be scheduled again.
        assertEquals(MinutelyAlarmReceiver.class.getName(), nextAlarmReceiver());
    }

    @Test
    public void boot() {
        MySharePref prefs = new MySharePref(app());
        // Both stored flags are set, so boot must restore the alarm and the step service.
        prefs.putMinutelyAlarmSetFlag("key_minutely_alarm_set_flag", true);
        prefs.putStepCounterFlag("key_step_count_flag", true);
        // A step row for a day other than today, which boot is expected to clear.
        DailyStepCounter steps = new DailyStepCounter();
        steps.setDay("20260101");
        store(steps);
        int widgetId = shadowOf(widgets()).createWidget(NeonWatchWidget.class, R.layout.widget_neon_watch_layout);
        NeonWatch watch = new NeonWatch();
        watch.setWidgetId(widgetId);
        store(watch);

        new DeviceBootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(MinutelyAlarmReceiver.class.getName(), nextAlarmReceiver());
        assertEquals(CountStepService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNull(first(DailyStepCounter.class));
        // Boot also redraws existing widgets with the current time.
        assertEquals(clockTime(), text(shadowOf(widgets()).getViewFor(widgetId), R.id.tv_neon_time));
    }

    @Test
    public void widgetRemoved() {
        // One widget per provider, each with a record pointing to it.
        int appleId = shadowOf(widgets()).createWidget(AppleWatchWidget.class, R.layout.widget_apple_watch_layout);
        int motoId = shadowOf(widgets()).createWidget(Moto360Widget.class, R.layout.widget_moto_watch_layout);
        int neonId = shadowOf(widgets()).createWidget(NeonWatchWidget.class, R.layout.widget_neon_watch_layout);
        AppleWatch apple = new AppleWatch();
        apple.setWidgetId(appleId);
        store(apple);
        Moto360 moto = new Moto360();
        moto.setWidgetId(motoId);
        store(moto);
        NeonWatch neon = new NeonWatch();
        neon.setWidgetId(neonId);
        store(neon);

        // Each provider gets the system's deletion broadcast for its own widget id.
        new AppleWatchWidget().onReceive(app(), deleted(appleId));
        new Moto360Widget().onReceive(app(), deleted(motoId));
        new NeonWatchWidget().onReceive(app(), deleted(neonId));

        // The records stay, but each must have its widget id reset to -1.
        assertEquals(-1, first(AppleWatch.class).getWidgetId());
        assertEquals(-1, first(Moto360.class).getWidgetId());
        assertEquals(-1, first(NeonWatch.class).getWidgetId());
    }

    private static Intent deleted(int widgetId) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void settings() {
        // With the step flag set, changing the refresh time must restart the counting service.
        new MySharePref(app()).putStepCounterFlag("key_step_count_flag", true);
        ActivitySetting screen = open(ActivitySetting.class);
        // The refresh time reads "5 minutes" by default.
        assertEquals("5 minutes", text(screen, R.id.tv_setting_refresh_time));

        click(screen, R.id.rl_setting_step_refresh_time);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Picking "30 minutes" stores the option value 3, stops the service and starts it again a
        // second later.
        tapText(sheet, "30 minutes");
        assertEquals("30 minutes", text(screen, R.id.tv_setting_refresh_time));
        assertEquals(3, new MySharePref(app()).getStepRefreshIntOpt("key_step_refresh_count"));
        assertEquals(CountStepService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        idleFor(Duration.ofSeconds(1));
        assertEquals(CountStepService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        click(screen, R.id.rl_setting_rating_app);
        // Rating opens a market details link for the app's own package.
        assertEquals("market://details?id=com.fentanor.clockwidgets", shadowOf(app()).getNextStartedActivity().getDataString());
        click(screen, R.id.rl_setting_policy);
        // These rows start activities from the screen's own context, so they are read from the
        // activity's shadow, not the application's.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        click(screen, R.id.rl_setting_more_app);
        assertEquals(ActivityAds.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Go premium", text(screen, R.id.tv_premium_status));
        click(screen, R.id.rl_setting_remove_ads);
        // Premium is opened for a result, so settings can refresh its label when it returns.
        assertEquals(ActivityPremium.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static void tapText(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text case-insensitively as a substring, and the first match is
        // clicked.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    @Test
    public void premium() {
        ActivityPremium unpaid = open(ActivityPremium.class);
        // Without an approved purchase the premium screen stays open and no flag is stored.
        click(unpaid, R.id.txv_premium__purchase);
        idleFor(Duration.ofSeconds(1));
        assertFalse(unpaid.isFinishing());
        assertFalse(new ShareSave(app()).getRemoveAds());

        // With approveNextPurchase called first, the same tap must finish the screen with
        // RESULT_OK and store the remove-ads flag.
        BillingClient.approveNextPurchase();
        ActivitySetting settings = open(ActivitySetting.class);
        click(settings, R.id.rl_setting_remove_ads);
        Intent premiumIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        ActivityPremium premium = open(ActivityPremium.class, premiumIntent);
        click(premium, R.id.txv_premium__purchase);
        idleFor(Duration.ofSeconds(1));
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        assertTrue(new ShareSave(app()).getRemoveAds());

        // Delivering the result makes the open settings screen refresh its label; a freshly opened
        // one reads the stored flag.
        shadowOf(settings).receiveResult(premiumIntent, Activity.RESULT_OK, null);
        assertEquals("Purchased", text(settings, R.id.tv_premium_status));
        assertEquals("Purchased", text(open(ActivitySetting.class), R.id.tv_premium_status));
    }
}
