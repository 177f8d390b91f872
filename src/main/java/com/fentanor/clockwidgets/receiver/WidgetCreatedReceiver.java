/*
 * Draws a newly placed widget from the broadcast's extras: widget id, widget type and clock id. It
 * sends these to the update method of the matching clock type. It returns early when there are no
 * extras or the widget id is not positive, and an unknown type does nothing.
 */
package com.fentanor.clockwidgets.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentanor.clockwidgets.activity.ActivityAppleWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityMotoWatchWidget;
import com.fentanor.clockwidgets.activity.ActivityNeonWatchWidget;
import com.fentanor.clockwidgets.utils.Constant;

public class WidgetCreatedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // getInt returns 0 when the key is missing, which the check below rejects.
        int widgetId = extras.getInt("appWidgetId");
        if(widgetId <= 0 ) {
            return;
        }
        int widgetType = intent.getIntExtra("extra_widget_type", -1);
        // Missing extras default to -1; the clock id is passed on unchecked.
        int widgetClockId = intent.getIntExtra("widget_clock_id", -1);
        if(widgetType == Constant.WIDGET_TYPE_APPLE_WATCH) {
            // Both trailing flags are true here, while refreshes from the boot and minute paths
            // pass false as the first.
            ActivityAppleWatchWidget.updateAppleWatchWidget(context.getPackageName(), context, widgetClockId, widgetId, true, true);
        } else if(widgetType == Constant.WIDGET_TYPE_MOTO_360) {
            ActivityMotoWatchWidget.updateMotoWatchWidget(context.getPackageName(), context, widgetClockId, widgetId, true, true);
        } else if(widgetType == Constant.WIDGET_TYPE_NEON_WATCH) {
            ActivityNeonWatchWidget.updateNeonWatchWidget(context.getPackageName(), context, widgetClockId, widgetId, true, true);
        }
    }
}
