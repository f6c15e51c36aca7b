/*
 * Shows a short message centred on screen, using a custom layout whose text view has the id text
 * in place of the default toast look.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotia.mobile.R;

public class ToastHelper {
    public static void showToast(Context context, String message, int duration) {
        // Inflating with a null parent means the layout's own root layout parameters are not
        // applied.
        View toastView = LayoutInflater.from(context).inflate(2131558562, null);
        TextView toastText = toastView.findViewById(R.id.text);
        toastText.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.show();
    }
}
