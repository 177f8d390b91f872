package com.fentanor.clockwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.fentanor.clockwidgets.activity.ActivityAppleWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityMotoWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityNeonWatchWidget;
import com.fentanor.clockwidgets.activity.ActivitySetting;
import com.fentanor.clockwidgets.model.AppleWatch;
import com.fentanor.clockwidgets.model.DailyStepCounter;
import com.fentanor.clockwidgets.model.NeonWatch;
import com.fentanor.clockwidgets.receiver.CountStepService;
import com.fentanor.clockwidgets.receiver.WidgetCreatedReceiver;
import com.fentanor.clockwidgets.utils.MySharePref;
import com.fentanor.clockwidgets.utils.Utility;
import com.fentanor.clockwidgets.view.dialog.InfoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTest {
    @Test
    public void calendarFieldsMapToNamesWithTheirFallbacks() {
        assertEquals("Jan", Utility.getCurrMonth(0, app()));
        assertEquals("Dec", Utility.getCurrMonth(11, app()));
        assertEquals("Dec", Utility.getCurrMonth(12, app()));
        assertEquals("January", Utility.getCurrMonthNormal(0, app()));
        assertEquals("December", Utility.getCurrMonthNormal(-1, app()));
        assertEquals("Sun", Utility.getCurrentDayWeek(1, app()));
        assertEquals("Sat", Utility.getCurrentDayWeek(7, app()));
        assertEquals("Sun", Utility.getCurrentDayWeek(0, app()));
        assertEquals("Monday", Utility.getDayWeekNormalString(2, app()));
        assertEquals("Sunday", Utility.getDayWeekNormalString(8, app()));
    }

    private Sensor stepSensor;

    private ServiceController<CountStepService> startStepService(int refreshOption) {
        new MySharePref(app()).putStepRefreshIntOptions("key_step_refresh_count", refreshOption);
        stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors()).addSensor(stepSensor);
        return Robolectric.buildService(CountStepService.class).create().startCommand(0, 1);
    }

    private void walk(float totalSinceReboot) {
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[] {totalSinceReboot}).build());
    }

    @Test
    public void stepReadingsFoldIntoTodaysCount() {
        startStepService(1);
        idleFor(Duration.ofMinutes(5));
        walk(5000);
        DailyStepCounter steps = first(DailyStepCounter.class);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), steps.getDay());
        assertEquals(5000, steps.getDailyStepCount());

        walk(5100); // inside the refresh period: dropped
        assertEquals(5000, first(DailyStepCounter.class).getDailyStepCount());
        idleFor(Duration.ofMinutes(5));
        walk(5300);
        assertEquals(5300, first(DailyStepCounter.class).getDailyStepCount());

        Realm.getDefaultInstance().executeTransaction(realm -> first(DailyStepCounter.class).setDay("20000101"));
        idleFor(Duration.ofMinutes(5));
        walk(5400);
        steps = first(DailyStepCounter.class);
        assertEquals(100, steps.getDailyStepCount());
        assertEquals(5400, steps.getPreviousMilestone());
    }

    @Test
    public void theRefreshOptionSetsTheStepPeriod() {
        int[][] optionAndMinutes = {{3, 30}, {9, 15}};
        for (int[] case_ : optionAndMinutes) {
            ServiceController<CountStepService> service = startStepService(case_[0]);
            idleFor(Duration.ofMinutes(case_[1]));
            walk(1000);
            idleFor(Duration.ofMinutes(case_[1] - 1));
            walk(1200);
            assertEquals(1000, first(DailyStepCounter.class).getDailyStepCount());
            idleFor(Duration.ofMinutes(1));
            walk(1200);
            assertEquals(1200, first(DailyStepCounter.class).getDailyStepCount());
            Realm.getDefaultInstance().executeTransaction(realm -> first(DailyStepCounter.class).deleteFromRealm());
            service.destroy(); // its timer would otherwise open the gate during the next case
        }
    }

    @Test
    public void settingsShowTheStoredRefreshTimeOrItsFallback() {
        MySharePref prefs = new MySharePref(app());
        prefs.putStepRefreshIntOptions("key_step_refresh_count", -1);
        assertEquals("5 minutes", text(open(ActivitySetting.class), R.id.tv_setting_refresh_time));
        prefs.putStepRefreshIntOptions("key_step_refresh_count", 9);
        assertEquals("", text(open(ActivitySetting.class), R.id.tv_setting_refresh_time));
    }

    @Test
    public void pinCallbackNeedsAWidgetIdAKnownTypeAndAStoredRecord() {
        store(new AppleWatch());
        Intent noWidgetId = new Intent().putExtra("extra_widget_type", 0).putExtra("widget_clock_id", 0);
        new WidgetCreatedReceiver().onReceive(app(), noWidgetId);
        Intent unknownType = new Intent().putExtra("appWidgetId", 5).putExtra("extra_widget_type", 7);
        new WidgetCreatedReceiver().onReceive(app(), unknownType);
        assertEquals(0, first(AppleWatch.class).getWidgetId());
        assertNull(ShadowToast.getTextOfLatestToast());

        Intent unknownClock = new Intent().putExtra("appWidgetId", 5).putExtra("extra_widget_type", 0)
                .putExtra("widget_clock_id", 9);
        new WidgetCreatedReceiver().onReceive(app(), unknownClock);
        assertEquals("The widget could not be created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepSwitchTurnsBackOffWithoutASensorOrPermission() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        for (Class<? extends Activity> screenClass : List.of(ActivityAppleWatchWidget.class, ActivityMotoWatchWidget.class)) {
            Activity screen = open(screenClass);
            SwitchCompat stepSwitch = screen.findViewById(R.id.sw_enable_step_counter);
            stepSwitch.setChecked(true);
            assertFalse(stepSwitch.isChecked());
            assertEquals("This device has no step counter", ShadowToast.getTextOfLatestToast());
        }

        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(app()).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        ActivityAppleWatchWidget screen = open(ActivityAppleWatchWidget.class);
        SwitchCompat stepSwitch = screen.findViewById(R.id.sw_enable_step_counter);
        stepSwitch.setChecked(true);
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(500, new String[] {Manifest.permission.ACTIVITY_RECOGNITION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(stepSwitch.isChecked());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void aHomeScreenThatCannotPinGetsTheInfoDialog() {
        shadowOf(widgets()).setRequestPinAppWidgetSupported(false);
        Object[][] screens = {{ActivityAppleWatchWidget.class, R.id.tv_create_apple_watch_widget},
                {ActivityMotoWatchWidget.class, R.id.tv_create_moto_watch_widget},
                {ActivityNeonWatchWidget.class, R.id.tv_create_neon_widget}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) screen[0]);
            click(activity, (Integer) screen[1]);
            assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(app().getString(R.string.notify_custom_launcher_not_support), text(dialog, R.id.tv_dialog_info_msg));
        }
    }

    @Test
    public void updateRestylesThePinnedWidget() {
        shadowOf(widgets()).setRequestPinAppWidgetSupported(true);
        ActivityAppleWatchWidget apple = open(ActivityAppleWatchWidget.class);
        click(apple, R.id.tv_create_apple_watch_widget);
        clickRow(apple, R.id.rc_apple_colors, 4);
        click(apple, R.id.tv_create_apple_watch_widget);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_widget).performClick();
        AppleWatch watch = first(AppleWatch.class);
        assertEquals(4, watch.getWatchColorId());
        assertEquals(R.drawable.apple_watch_type_5,
                imageOf(shadowOf(widgets()).getViewFor(watch.getWidgetId()), R.id.img_apple_watch_widget_bg));
        assertEquals("Widget updated", ShadowToast.getTextOfLatestToast());

        // Opened without extras, the Neon screen edits record 0 and updates its widget directly.
        click(open(ActivityNeonWatchWidget.class), R.id.tv_create_neon_widget);
        ActivityNeonWatchWidget neon = open(ActivityNeonWatchWidget.class);
        assertEquals("Update widget", text(neon, R.id.tv_create_neon_widget));
        clickRow(neon, R.id.rc_neon_colors, 6);
        click(neon, R.id.tv_create_neon_widget);
        NeonWatch neonWatch = first(NeonWatch.class);
        assertEquals(6, neonWatch.getWatchColorId());
        assertEquals(R.drawable.clock_neon_7,
                imageOf(shadowOf(widgets()).getViewFor(neonWatch.getWidgetId()), R.id.img_neon_watch_widget_bg));
    }

    @Test
    public void aNewRecordTakesTheNextId() {
        shadowOf(widgets()).setRequestPinAppWidgetSupported(true);
        AppleWatch other = new AppleWatch();
        other.setId(3);
        store(other);
        click(open(ActivityAppleWatchWidget.class), R.id.tv_create_apple_watch_widget);
        AppleWatch created = Realm.getDefaultInstance().where(AppleWatch.class).equalTo("id", 4).findFirst();
        assertTrue(created.getWidgetId() > 0);
    }
}
