/*
 * Widget provider for Moto360 records in Realm; onUpdate does nothing. On deletion, the first
 * record stored for each removed id keeps its data but has widgetId set to -1.
 */
package com.fentanor.clockwidgets.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.fentanor.clockwidgets.model.Moto360;

import io.realm.Realm;

/**
 * Implementation of App Widget functionality.
 */
public class Moto360Widget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // One default Realm instance serves the whole loop and is closed once, after every id is
        // handled.
        Realm realm = Realm.getDefaultInstance();
        for (int appWidgetId : appWidgetIds) {
            Moto360 data = realm.where(Moto360.class).equalTo("widgetId", appWidgetId).findFirst();
            if (data != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The write is wrapped in executeTransaction because Realm allows changes
                        // to managed objects only inside a transaction.
                        data.setWidgetId(-1);
                    }
                });
            }
        }
        if (realm != null) realm.close();
    }
}
