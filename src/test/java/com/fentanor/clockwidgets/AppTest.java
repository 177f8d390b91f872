/*
 * Static helpers that every test subclass uses to drive the app under Robolectric. They open
 * activities through their whole lifecycle, run the paused main looper, click list rows and views,
 * and read texts and image resources. They also reach the widget manager, sensors, alarms and
 * Realm records. Each helper that acts on the UI idles the main looper afterwards, so posted work
 * has run before the test asserts.
 */
package com.fentanor.clockwidgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import io.realm.Realm;

/** What the tests share: the app, its screens and the home screen that Robolectric plays. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * A plain explicit intent with no extras.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the window visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the last startActivity asked for, as Android would. */
    static Activity openStarted() throws ClassNotFoundException {
        // Taking the entry consumes it, so the next call sees the following start; there must be
        // one, or the component lookup fails.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static String startedClass() {
        // Also consumes the entry, so each call checks exactly one start.
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    static void clickRow(Activity screen, int recyclerId, int position) {
        RecyclerView list = screen.findViewById(recyclerId);
        // Scrolling first makes the row bound; findViewHolderForAdapterPosition returns null for a
        // row that is not laid out.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static int imageOf(View root, int id) {
        // Compares by the resource id the drawable was created from, so tests can assert against
        // R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(app());
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static <T extends io.realm.RealmObject> T first(Class<T> model) {
        // Reads through a default Realm instance left open, so the returned record can still be
        // read after the call.
        return Realm.getDefaultInstance().where(model).findFirst();
    }

    static void store(io.realm.RealmObject record) {
        // Inserts or replaces by primary key in one transaction.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(record));
    }

    static String clockTime() {
        Calendar now = Calendar.getInstance();
        // Formats like the widgets' hour text; Locale.US keeps the digits ASCII. A check made just
        // after the minute turns would differ.
        return String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /** The receiver class of the next alarm, or null when none is set. */
    static String nextAlarmReceiver() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        if (alarm == null) return null;
        PendingIntent operation = alarm.operation;
        // The saved intent's component names the receiver class the alarm would broadcast to.
        return shadowOf(operation).getSavedIntent().getComponent().getClassName();
    }
}
