/*
 * Widget provider for AppleWatch records stored in Realm. Its onUpdate does nothing. When widget
 * instances are deleted, the matching record is kept but its widgetId is reset to -1. Every
 * broadcast the provider receives is first dispatched by the base class and then triggers
 * DeviceBootReceiver.restartAllWidgets with false.
 */
package com.fentanor.clockwidgets.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.fentanor.clockwidgets.model.AppleWatch;
import com.fentanor.clockwidgets.receiver.DeviceBootReceiver;

import io.realm.Realm;

/**
 * Implementation of App Widget functionality.
 */
public class AppleWatchWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Realm realm = Realm.getDefaultInstance();
        for (int appWidgetId : appWidgetIds) {
            // findFirst means only the first record with this widgetId is reset; a null result is
            // skipped.
            AppleWatch data = realm.where(AppleWatch.class).equalTo("widgetId", appWidgetId).findFirst();
            if (data != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        data.setWidgetId(-1);
                    }
                });
            }
        }
        if (realm != null) realm.close();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // This runs after the base class has dispatched the broadcast, so it also follows
        // onDeleted.
        DeviceBootReceiver.restartAllWidgets(context,false);
    }
}
