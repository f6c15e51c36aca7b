/*
 * Builds a 48dp-wide cell in code showing an icon above an orange label. init creates the
 * fixed-width RelativeLayout, and setupCon centers a vertical LinearLayout inside it holding the
 * ImageView and TextView, which it keeps in iconView and textView. setIcon and setText write to
 * those views and silently do nothing if they have not been created.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@Deprecated
public class IconTextView extends LinearLayout {
    public Context context;
    public ImageView iconView;
    public TextView textView;
    public RelativeLayout container;
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 48dp at density 1.5 gives
     * 72.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }
    public IconTextView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        RelativeLayout container = new RelativeLayout(this.context);
        // The width is fixed at 48dp whatever the label length; only the height follows the
        // content.
        container.setLayoutParams(new LinearLayout.LayoutParams(
                dpToPx(48),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        this.container = container;
        setGravity(Gravity.CENTER);
        addView(container);
        setupCon(container);
    }
    public void setIcon(int ResDraw) {
        if(iconView == null) return;
        iconView.setImageResource(ResDraw);
    }
    public void setText(String text) {
        if(textView == null) return;
        textView.setText(text);
    }
    public void setupCon(ViewGroup installDest) {
        LinearLayout container = new LinearLayout(context);
         // The anonymous subclass's initializer block adds both centering rules to this params
         // instance as it is created.
         container.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) { {
            addRule(RelativeLayout.CENTER_IN_PARENT);
            addRule(RelativeLayout.CENTER_VERTICAL);
        } });
        container.setOrientation(LinearLayout.VERTICAL);
        installDest.addView(container);

        // One params instance is shared by the icon and the label, centering each horizontally
        // within the vertical column.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setLayoutParams(layoutParams);
        container.addView(imageView);
        this.iconView = imageView;

        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(Color.parseColor("#ff8a00"));
        container.addView(textView);
        this.textView = textView;

    }
}
