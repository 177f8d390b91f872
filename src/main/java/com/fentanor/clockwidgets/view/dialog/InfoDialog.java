/*
 * Shows a dialog with a caller-supplied message and a close label that dismisses it.
 */
package com.fentanor.clockwidgets.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentanor.clockwidgets.R;

public class InfoDialog extends Dialog {

    String infoMessage;

    public InfoDialog(Context context, String infoMessage) {
        super(context);
        this.infoMessage = infoMessage;

        // A transparent window background lets the dialog_info layout supply its own background
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_info);
        TextView tvClose = findViewById(R.id.tv_close_dialog_info);
        TextView tvMessage = findViewById(R.id.tv_dialog_info_msg);
        // The message is applied here, not in the constructor, because the views exist only after
        // setContentView.
        tvMessage.setText(this.infoMessage);
        tvClose.setOnClickListener(v -> dismiss());
    }


}
