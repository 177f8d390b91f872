/*
 * Widget provider for NeonWatch records in Realm; onUpdate is empty. Deleting widget instances
 * resets the widgetId of the first matching record to -1 and leaves the record stored.
 */
package com.fentanor.clockwidgets.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.fentanor.clockwidgets.model.NeonWatch;

import io.realm.Realm;

/**
 * Implementation of App Widget functionality.
 */
public class NeonWatchWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Realm realm = Realm.getDefaultInstance();
        for (int appWidgetId : appWidgetIds) {
            // An id with no stored record yields null and is skipped, so deleting an unknown
            // widget changes nothing.
            NeonWatch data = realm.where(NeonWatch.class).equalTo("widgetId", appWidgetId).findFirst();
            if (data != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Only the id is changed; the record itself stays in Realm.
                        data.setWidgetId(-1);
                    }
                });
            }
        }
        if (realm != null) realm.close();
    }

}
