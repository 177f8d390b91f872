package com.fentanor.clockwidgets;

import android.app.Application;

import com.fentanor.clockwidgets.utils.Constant;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the app's Realm store, named Constant.DB_CLOCK_WIDGET, before any screen, receiver or
 * service asks for it.
 */
public class ClockWidgetsApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(Constant.DB_CLOCK_WIDGET)
                .build());
    }
}
