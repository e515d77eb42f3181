/*
 * Shows a toast with the given text. The shorter form uses Toast.LENGTH_SHORT and the longer one
 * takes the duration.
 */
package com.bellaro.das.commons;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showMsgBox(Context context, String msg) {
        showMsgBox(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMsgBox(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
