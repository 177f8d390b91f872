/*
 * Stand-in for the action-sheets library's callback (not served by the registries here); see
 * ActionSheet.java.
 */
package com.khoiron.actionsheets.callback;

public interface ActionSheetCallBack {
    void data(String data, int position);
}
