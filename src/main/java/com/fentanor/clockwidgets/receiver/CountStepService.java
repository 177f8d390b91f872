/*
 * A foreground service that reads the step counter sensor and keeps today's step total in a single
 * Realm DailyStepCounter record. The sensor reports a running total since reboot, so each stored
 * reading adds the difference from the saved previous milestone to the day's count, or starts a
 * new day's count when the saved day differs from today. A static flag limits writes: it is
 * cleared after each stored reading and set again by a self-restarting countdown of the configured
 * refresh minutes, so after the first reading at most one reading is stored per period. onCreate
 * prepares the sensor, the timer and the ongoing notification, onStartCommand registers the sensor
 * listener, and onDestroy cancels the timer and unregisters.
 */
package com.fentanor.clockwidgets.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.fentanor.clockwidgets.R;
import com.fentanor.clockwidgets.model.DailyStepCounter;
import com.fentanor.clockwidgets.utils.Constant;
import com.fentanor.clockwidgets.utils.MySharePref;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CountStepService extends Service implements SensorEventListener {
    /**
     * Id of the ongoing notification passed to startForeground.
     */
    private static final int STEP_SERVICE_ID = 101;
    SensorManager sensorManager;
    Sensor stepCounter;
    CountDownTimer timer = null;
    /**
     * Refresh period in minutes, already mapped from the stored option index; it sets the
     * countdown length.
     */
    private int min_step_refresh_time;
    /**
     * Static, so all instances in the process share it; it starts true, so the first reading after
     * the class loads is stored.
     */
    private static boolean isUPDATE_TIME = true;
    private TriggerEventListener listener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            Log.i("STEP", "trigger");
            String today = today();
            Realm realm = Realm.getDefaultInstance();
            DailyStepCounter entry = realm.where(DailyStepCounter.class).findFirst();
            if(entry != null) {
                if(entry.getDay().equals(today)) {
                    int currentStepCount = entry.getDailyStepCount();
                }
            }
            if(event.sensor == stepCounter) {
                MySharePref mySharePref = new MySharePref(CountStepService.this);
            }
            if(realm != null) {
                realm.close();
            }
            // Stopping the service runs onDestroy, which cancels the timer and unregisters the
            // sensor listener.
            CountStepService.this.stopSelf();
        }
    };

    public CountStepService() {
    }

    @Override
    public void onCreate() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        MySharePref mySharePref = new MySharePref(this);
        min_step_refresh_time = mySharePref.getStepRefreshIntOpt("key_step_refresh_count");
        // Converts the stored option index to minutes; any index that is not a known option falls
        // back to 15.
        min_step_refresh_time = getStepRefreshTime(min_step_refresh_time);
        // Periodically re-enable a single step update, then restart the countdown
        timer = new CountDownTimer(min_step_refresh_time*60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Re-arms the write flag and restarts this same timer, so with the 5-minute option
                // it fires every 5*60*1000 = 300000 ms; the one-second ticks do nothing.
                CountStepService.isUPDATE_TIME = true;
                start();
            }
        }.start();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = createNotificationChannel(notificationManager);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        // Ongoing, minimum-priority notification with a title and no text, used only to keep the
        // service in the foreground.
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_baseline_directions_run_24)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentTitle("Step Counter")
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // From API 26 the service is started with startForegroundService, so the platform
        // requires startForeground to be called soon after.
        startForeground(STEP_SERVICE_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sensorManager.registerListener(this, stepCounter,
                SensorManager.SENSOR_DELAY_NORMAL);
        // START_STICKY makes the system recreate a killed service and call onStartCommand again,
        // which registers the listener once more.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if(timer != null) timer.cancel();
        // Unregisters this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    public String today() {
        // Compact year-month-day string in the device's default time zone; compared as text with
        // the stored day to detect a day change.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the sensor's running step total since the last reboot, delivered as a
        // float.
        final long totalStepSinceReboot = (long) event.values[0];
        // Readings are dropped until the timer sets the flag again.
        if(!isUPDATE_TIME) return;

        final String today = today();
        Realm realm = Realm.getDefaultInstance();
        // Only the first record is read or written, so one row holds the whole state.
        final DailyStepCounter dailyStepCounter = realm.where(DailyStepCounter.class).findFirst();
        if(dailyStepCounter != null) {
            if(dailyStepCounter.getDay().equals(today)) {
                // Same day: adds the steps taken since the last stored reading, e.g. count 100,
                // milestone 5000, sensor 5040 gives 140 and the milestone becomes 5040.
                final int finalTodayStep = dailyStepCounter.getDailyStepCount()
                        + (int) (totalStepSinceReboot - dailyStepCounter.getPreviousMilestone());

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        dailyStepCounter.setPreviousMilestone(totalStepSinceReboot);
                        dailyStepCounter.setDailyStepCount(finalTodayStep);
                    }
                });
            } else {
                // New day: steps since the last stored reading start the new day's count, e.g.
                // milestone 5000, sensor 5030 gives 30; steps taken before midnight but after the
                // last write therefore land in the new day.
                final int finalAdditionalStep = (int) (totalStepSinceReboot - dailyStepCounter.getPreviousMilestone());

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        dailyStepCounter.setDay(today);
                        dailyStepCounter.setPreviousMilestone(totalStepSinceReboot);
                        dailyStepCounter.setDailyStepCount(finalAdditionalStep);
                    }
                });
            }
        } else {
            // No record yet: the whole since-reboot total becomes both today's count and the
            // milestone, e.g. sensor 1200 gives a count of 1200.
            final int finalTodayStep = (int) totalStepSinceReboot;
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    DailyStepCounter dailyStepCounter = new DailyStepCounter();
                    dailyStepCounter.setDay(today);
                    dailyStepCounter.setPreviousMilestone(finalTodayStep);
                    dailyStepCounter.setDailyStepCount(finalTodayStep);
                    realm.insertOrUpdate(dailyStepCounter);
                }
            });
        }
        if(realm != null) {
            realm.close();
        }

        // Cleared only after a write, so later readings are ignored until the countdown finishes.
        isUPDATE_TIME = false;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager){
        String channelId = "step_counter_widget";
        String channelName = "Step counter Service";
        // Channels exist from API 26; older versions post the notification without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return channelId;
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    // Maps the stored refresh option index to minutes
    private int getStepRefreshTime(int index) {
        // Index values come from Constant; a missing or unrecognised value yields the 15-minute
        // default.
        switch (index) {
            case Constant.REFRESH_1_MIN: return 1;
            case Constant.REFRESH_5_MIN: return 5;
            case Constant.REFRESH_30_MIN: return 30;
            case Constant.REFRESH_1_HOUR: return 60;
            default: return 15;
        }
    }
}
