/*
 * Stand-in for the action-sheets library's ActionSheet, which the registries here do not serve: a
 * plain dialog with the title, one entry per item and the cancel entry, in the colours, sizes and
 * fonts it was given. Tapping an item reports it and closes the sheet; cancel closes it.
 */
package com.khoiron.actionsheets;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.khoiron.actionsheets.callback.ActionSheetCallBack;

import java.util.List;

public class ActionSheet {
    private final Context context;
    private final List<String> items;
    private String title = "";
    private String cancelTitle = "Cancel";
    private int colorTitle = 0xFF8A8A8E;
    private int colorCancel = 0xFF007AFF;
    private int colorData = 0xFF007AFF;
    private float sizeData = 17f;
    private float sizeCancel = 17f;
    private int fontData;
    private int fontCancel;

    public ActionSheet(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public ActionSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheet setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
        return this;
    }

    public ActionSheet setColorTitle(int color) {
        colorTitle = color;
        return this;
    }

    public ActionSheet setColorTitleCancel(int color) {
        colorCancel = color;
        return this;
    }

    public ActionSheet setColorData(int color) {
        colorData = color;
        return this;
    }

    public ActionSheet setSizeTextData(float size) {
        sizeData = size;
        return this;
    }

    public ActionSheet setSizeTextCancel(float size) {
        sizeCancel = size;
        return this;
    }

    public ActionSheet setFontData(int fontRes) {
        fontData = fontRes;
        return this;
    }

    public ActionSheet setFontCancelTitle(int fontRes) {
        fontCancel = fontRes;
        return this;
    }

    public void create(ActionSheetCallBack callBack) {
        Dialog dialog = new Dialog(context);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFFFFFFF);
        sheet.addView(entry(title, colorTitle, 13f, 0));
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = entry(items.get(i), colorData, sizeData, fontData);
            item.setOnClickListener(v -> {
                callBack.data(items.get(position), position);
                dialog.dismiss();
            });
            sheet.addView(item);
        }
        TextView cancel = entry(cancelTitle, colorCancel, sizeCancel, fontCancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        sheet.addView(cancel);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(sheet);
        dialog.setContentView(scroll);
        dialog.show();
    }

    private TextView entry(String text, int color, float size, int fontRes) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setPadding(48, 20, 48, 20);
        if (fontRes != 0) {
            view.setTypeface(ResourcesCompat.getFont(context, fontRes));
        }
        return view;
    }
}
