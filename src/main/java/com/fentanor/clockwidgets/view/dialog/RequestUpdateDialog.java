/*
 * Asks the user to confirm a widget update. The update label calls the caller's IRequestUpdate
 * callback and then closes the dialog; the cancel label closes it without calling back.
 */
package com.fentanor.clockwidgets.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentanor.clockwidgets.R;

public class RequestUpdateDialog extends Dialog {
    private IRequestUpdate iRequestUpdate;

    public RequestUpdateDialog(Context context, IRequestUpdate iRequestUpdate) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.iRequestUpdate = iRequestUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_request_update_widget);
        TextView cancel_update_widget = findViewById(R.id.tv_cancel_update_widget);
        TextView update_widget = findViewById(R.id.tv_update_widget);
        cancel_update_widget.setOnClickListener(v -> dismiss());
        // The callback runs before dismiss, so the caller acts while the dialog is still on
        // screen.
        update_widget.setOnClickListener(v -> {
            iRequestUpdate.onUpdateWidget();
            dismiss();
        });
    }

    /**
     * Implemented by the caller to carry out the update once the user confirms.
     */
    public interface IRequestUpdate {
        void onUpdateWidget();
    }

}
