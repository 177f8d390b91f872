/*
 * Redraws the clock widgets once a minute. Each broadcast refreshes the first stored row with a
 * positive widget id for each clock type, then sets a one-shot alarm for the next minute, so the
 * broadcasts form a chain that repeats itself. It shares the PendingIntent request code with
 * DeviceBootReceiver, which starts the chain after boot.
 */
package com.fentanor.clockwidgets.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentanor.clockwidgets.activity.ActivityAppleWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityMotoWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityNeonWatchWidget;
import com.fentanor.clockwidgets.model.AppleWatch;
import com.fentanor.clockwidgets.model.Moto360;
import com.fentanor.clockwidgets.model.NeonWatch;
import com.fentanor.clockwidgets.utils.Constant;

import io.realm.Realm;

import java.util.Calendar;

public class MinutelyAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        updateClockWidget(context);
        Intent i = new Intent(context, MinutelyAlarmReceiver.class);
        // Same request code and target as in DeviceBootReceiver, so this replaces any pending
        // minute alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, Constant.PI_MINUTELY_ALARM, i, 0);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Reschedule for the start of the next minute
        Calendar calendar = Calendar.getInstance();
        // At second 20 this schedules 40 s ahead, 40000 ms; a broadcast that arrives slightly late
        // still aims at the next boundary.
        int seconds = 60 - calendar.get(Calendar.SECOND);
        mgr.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + seconds * 1000L, pi);
    }

    /**
     * Passes false for both trailing flags, unlike the boot refresh, which passes true as the last
     * one.
     */
    public void updateClockWidget(Context context) {
        Realm realm = Realm.getDefaultInstance();
        AppleWatch appleWatch = realm.where(AppleWatch.class).greaterThan("widgetId", 0).findFirst();
        if(appleWatch != null) {
            ActivityAppleWatchWidget.updateAppleWatchWidget(context.getPackageName(), context,
                    appleWatch.getId(), appleWatch.getWidgetId(), false, false);
        }
        Moto360 moto360 = realm.where(Moto360.class).greaterThan("widgetId", 0).findFirst();
        if(moto360 != null) {
            ActivityMotoWatchWidget.updateMotoWatchWidget(context.getPackageName(), context,
                    moto360.getId(), moto360.getWidgetId(), false, false);
        }
        NeonWatch neonWatch = realm.where(NeonWatch.class).greaterThan("widgetId", 0).findFirst();
        if(neonWatch != null) {
            ActivityNeonWatchWidget.updateNeonWatchWidget(context.getPackageName(), context,
                    neonWatch.getId(), neonWatch.getWidgetId(), false, false);
        }
        if(realm != null) {
            realm.close();
        }
    }
}
