/*
 * Realm model for one NeonWatch widget that keeps only a unique id, the widget id and a color id;
 * unlike the other watch models it has no UI id or step-count flag.
 */
package com.fentanor.clockwidgets.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NeonWatch extends RealmObject {
    @PrimaryKey
    int id;
    int widgetId;
    int watchColorId;

    public int getId() {
        return id;
    }

    public int getWatchColorId() {
        return watchColorId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWatchColorId(int watchColorId) {
        this.watchColorId = watchColorId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
}
