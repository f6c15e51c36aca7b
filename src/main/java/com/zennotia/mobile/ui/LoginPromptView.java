/*
 * Builds a login prompt in code: a white vertical box with a title, a message and a gradient
 * confirm button, plus a close icon overlaid at the top-right of this RelativeLayout. Title and
 * message come from the constructor and fall back to built-in default texts when null or empty.
 * The confirm button calls PromptCallback.onConfirm and the close icon calls dismiss; both do
 * nothing when no callback was given. The layout is built once from the constructor, so changing
 * title or message afterwards does not change what is shown.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AndroidUtils;

import com.zennotia.mobile.R;

import org.apache.commons.lang3.StringUtils;

public class LoginPromptView extends RelativeLayout {
    public String title;
    public String message;
    public PromptCallback callback;

    public interface PromptCallback {
        void onConfirm();
        void dismiss();
    }

    /**
     * The fields are assigned before init because buildLayout reads title, message and callback
     * while building.
     */
    public LoginPromptView(Context context, String title, String message, PromptCallback callback) {
        super(context);
        this.title = title;
        this.message = message;
        this.callback = callback;
        init();
    }
    public int dpToPx(int dp) {
        return AndroidUtils.dpToPxSize(getContext(), dp);
    }
    public void init() {
        buildLayout();
    }

    public void buildLayout() {
        Context context = getContext();
        // fat is the 16dp spacing in pixels and fatx2 is exactly twice that pixel value, computed
        // with a left shift by one.
        int fat = dpToPx(16);
        int fatx2 = fat << 1;
        int skinny = dpToPx(4);
        // 外框
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundColor(getResources().getColor(android.R.color.white));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(new LinearLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // The box is added first so that the close icon, added later, draws over its top-right
        // corner.
        addView(container);

        // 標題
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Vertical spacing runs 2x fat above the title, fat above the message, then fat above and
        // 2x fat below the button row.
        layoutParams1.setMargins(0, fatx2, 0, 0);
        TextView titleText = new TextView(context);
        titleText.setLayoutParams(layoutParams1);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.parseColor("#ff8a00"));
        titleText.setTextSize(24f);
        // StringUtils.isEmpty is true for both null and "", so either gives the default title; the
        // message below follows the same rule.
        titleText.setText(StringUtils.isEmpty(title) ? "會員限定服務" : title);
        container.addView(titleText);

        // 內容
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams2.setMargins(0, fat, 0, 0);
        TextView contentText = new TextView(context);
        contentText.setLayoutParams(layoutParams2);
        contentText.setGravity(Gravity.CENTER);
        contentText.setTextColor(Color.parseColor("#333333"));
        contentText.setTextSize(18f);
        contentText.setText(StringUtils.isEmpty(message) ?
                "您必須先登入或註冊，\n就可以立即開啟完整會員限定服務。" : message);
        container.addView(contentText);

        // 關閉按鈕
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams (
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Pinned to the top-right of this RelativeLayout, inset by 4dp from the top and right
        // edges.
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp3.setMargins(0, skinny, skinny, 0);
        ImageView closeButton =  new ImageView(context);
        closeButton.setLayoutParams(lp3);
        closeButton.setBackgroundResource(R.drawable.icon_outter_badge);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is checked at click time, so a null callback makes the icon inert
                // rather than failing.
                if (callback == null) return;
                callback.dismiss();
            }
        });
        addView(closeButton);

        // button
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams4.setMargins(0, fat, 0, fatx2);
        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setLayoutParams(layoutParams4);
        btnLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams (
                dpToPx(130),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // btnLayout centers the button together with its 16dp right margin, so the 130dp button
        // sits 8dp left of center.
        layoutParams5.setMargins(0, 0, dpToPx(16), 0);
        Button confirmButton = new Button(context);
        confirmButton.setLayoutParams(layoutParams5);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(18f);
        confirmButton.setText("登 入");
        confirmButton.setTextColor(Color.WHITE);
        String dark = "#FF6100";
        String light = "#FF9F00";
        // The gradient runs from the darker orange at the top to the lighter one at the bottom.
        int[] colorArray = {
                Color.parseColor(dark),
                Color.parseColor(light)
        };
        Drawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colorArray
        );
        AndroidUtils.setViewBackground(confirmButton, gd);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback == null) return;
                callback.onConfirm();
            }
        });
        btnLayout.addView(confirmButton);
        container.addView(btnLayout);
    }
}
