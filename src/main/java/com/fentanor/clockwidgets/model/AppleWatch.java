/*
 * Realm model for one AppleWatch widget's settings: the widget id it belongs to, a color id, a UI
 * id and a step-count flag, each with a plain getter and setter.
 */
package com.fentanor.clockwidgets.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AppleWatch extends RealmObject {
    /**
     * Realm requires id to be unique among stored AppleWatch rows; widgetId is a separate field
     * and carries no such rule.
     */
    @PrimaryKey
    int id;
    int widgetId;
    int watchColorId;
    int watchUiId;
    boolean isStepCountEnabled;

    public int getId() {
        return id;
    }

    public int getWatchColorId() {
        return watchColorId;
    }

    public int getWatchUiId() {
        return watchUiId;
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

    public void setWatchUiId(int watchUiId) {
        this.watchUiId = watchUiId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public boolean isStepCountEnabled() {
        return isStepCountEnabled;
    }

    public void setStepCountEnabled(boolean stepCountEnabled) {
        isStepCountEnabled = stepCountEnabled;
    }
}
