/*
 * Redraws the clock widgets after the device boots: it re-arms the minute alarm if its stored flag
 * is set, starts the step service if step counting is enabled, optionally deletes the stored step
 * record and refreshes one widget of each clock type. restartAllWidgets is public and static, so
 * it can be called without a receiver instance, and resetSteps decides whether the step record is
 * removed. For each clock type, only the first stored row with a positive widget id is refreshed.
 */
package com.fentanor.clockwidgets.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fentanor.clockwidgets.activity.ActivityAppleWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityMotoWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityNeonWatchWidget;
import com.fentanor.clockwidgets.model.AppleWatch;
import com.fentanor.clockwidgets.model.DailyStepCounter;
import com.fentanor.clockwidgets.model.Moto360;
import com.fentanor.clockwidgets.model.NeonWatch;
import com.fentanor.clockwidgets.utils.Constant;
import com.fentanor.clockwidgets.utils.MySharePref;

import io.realm.Realm;

import java.util.Calendar;

public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Checked first so the equals call below cannot run on a null action.
        if(intent.getAction() == null) return;
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Log.i("CHECKER", "Boot completed");
            restartAllWidgets(context, true);
        }
    }

    /**
     * Schedules a single one-shot alarm; MinutelyAlarmReceiver reschedules itself on each run,
     * which keeps the chain going.
     */
    private static void resetAlarms(Context context) {
        MySharePref mySharePref = new MySharePref(context);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(mySharePref.getMinutelyAlarmFlag("key_minutely_alarm_set_flag")) {
            Log.i("ALARM", "reset");
            Intent i = new Intent(context, MinutelyAlarmReceiver.class);
            // Uses the same request code as MinutelyAlarmReceiver, so both build the same
            // PendingIntent and an existing alarm for it is replaced rather than duplicated.
            PendingIntent pi = PendingIntent.getBroadcast(context, Constant.PI_MINUTELY_ALARM, i, 0);
            // Fire at the start of the next minute
            Calendar calendar = Calendar.getInstance();
            // At second 45 this waits 15 s, 15000 ms; at second 0 it waits a full 60 s.
            // Milliseconds are not subtracted, so the alarm lands slightly after the minute
            // boundary.
            int seconds = 60 - calendar.get(Calendar.SECOND);
            mgr.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + seconds * 1000L, pi);
        }
    }

    public static void restartAllWidgets(Context context, boolean resetSteps) {
        resetAlarms(context);
        MySharePref mySharePref = new MySharePref(context);
        if(mySharePref.getStepCounterFlag("key_step_count_flag")) {
            // Started as a foreground service; CountStepService calls startForeground in onCreate.
            ContextCompat.startForegroundService(context, new Intent(context.getApplicationContext(), CountStepService.class));
        }
        Realm realm = Realm.getDefaultInstance();
        final DailyStepCounter dailyStepCounter = realm.where(DailyStepCounter.class).findFirst();
        // The sensor's total restarts at reboot, so deleting the record makes the service start a
        // fresh record from the new since-reboot total.
        if(dailyStepCounter != null && resetSteps) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    dailyStepCounter.deleteFromRealm();
                }
            });
        }

        // Rows with widgetId 0 or less have no placed widget and are skipped.
        AppleWatch appleWatch = realm.where(AppleWatch.class).greaterThan("widgetId", 0).findFirst();
        if(appleWatch != null) {
            // Passes true as the last argument where the minute alarm passes false.
            ActivityAppleWatchWidget.updateAppleWatchWidget(context.getPackageName(), context,
                    appleWatch.getId(), appleWatch.getWidgetId(), false, true);
        }
        Moto360 moto360 = realm.where(Moto360.class).greaterThan("widgetId", 0).findFirst();
        if(moto360 != null) {
            ActivityMotoWatchWidget.updateMotoWatchWidget(context.getPackageName(), context,
                    moto360.getId(), moto360.getWidgetId(), false, true);
        }
        NeonWatch neonWatch = realm.where(NeonWatch.class).greaterThan("widgetId", 0).findFirst();
        if(neonWatch != null) {
            ActivityNeonWatchWidget.updateNeonWatchWidget(context.getPackageName(), context,
                    neonWatch.getId(), neonWatch.getWidgetId(), false, true);
        }
        if(realm != null) realm.close();
    }
}
