/*
 * Realm model holding a day string, that day's step count as an int and a long previousMilestone,
 * each with a plain getter and setter.
 */
package com.fentanor.clockwidgets.model;

import io.realm.RealmObject;

public class DailyStepCounter extends RealmObject {
    /**
     * No primary key is declared, so Realm allows several rows with the same day.
     */
    String day;
    int dailyStepCount;
    long previousMilestone;

    public String getDay() {
        return day;
    }

    public int getDailyStepCount() {
        return dailyStepCount;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDailyStepCount(int dailyStepCount) {
        this.dailyStepCount = dailyStepCount;
    }

    public long getPreviousMilestone() {
        return previousMilestone;
    }

    public void setPreviousMilestone(long previousMilestone) {
        this.previousMilestone = previousMilestone;
    }
}
