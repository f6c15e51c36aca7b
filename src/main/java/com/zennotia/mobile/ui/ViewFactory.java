/*
 * Builds styled Android views, layout params and drawables from static helpers, and sets up one
 * shared image loader. Colors and the body text size sit in public static fields, set once when
 * the class loads. Each factory reads these fields at call time, so changing a field later affects
 * only views created after the change. Sizes given in dp go through dpToPx before reaching the
 * framework, while text sizes are passed as plain numbers, which TextView treats as sp.
 * getImageLoader builds its configuration with createImageLoaderConfig only when the library's
 * singleton is not yet initialized.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class ViewFactory {
    /**
     * Text size in sp for buttons and large labels, larger than the body textSize of 16 used by
     * most other factories.
     */
    public static final float BUTTON_TEXT_SIZE = 19.0f;
    /**
     * While false, applyDebugTint returns at once, so its colored backgrounds appear only after
     * this is switched on.
     */
    public static boolean debugTintEnabled = false;
    public static int darkTextColor;
    public static int grayColor;
    public static int hintColor;
    public static int textSize;
    /**
     * Colors the value line in createInfoRow; accentLineColor starts with the same value but is a
     * separate field, so changing one leaves the other as it was.
     */
    public static int highlightColor = Color.parseColor("#ff8a00");
    public static int accentLineColor = Color.parseColor("#ff8a00");

    static {
        // Body text size in sp, applied by createTextView, createEditText, createRadioButton and
        // the spinner adapter's selected item.
        textSize = 16;
        int parseColor = Color.parseColor("#333333");
        darkTextColor = parseColor;
        int parseColor2 = Color.parseColor("#999999");
        hintColor = parseColor2;
        grayColor = Color.parseColor("#a7a7a7");
    }

    public static LinearLayout.LayoutParams createWeightWidthParams() {
        // A width of 0 with wrap-content height only sizes sensibly when a layout weight is
        // also set in a horizontal LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        return params;
    }

    /**
     * Width and height are raw pixels or the MATCH_PARENT and WRAP_CONTENT constants, so dp values
     * must go through dpToPx first.
     */
    public static LinearLayout.LayoutParams createSizedParams(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        return params;
    }

    public static LinearLayout.LayoutParams createMatchParentParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        return params;
    }

    public static LinearLayout.LayoutParams createMatchWidthWrapHeightParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        return params;
    }

    public static LinearLayout.LayoutParams createWrapWidthMatchHeightParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        return params;
    }

    public static LinearLayout.LayoutParams createWrapContentParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        return params;
    }

    public static RelativeLayout.LayoutParams createRelativeWrapParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        return params;
    }

    /**
     * A null drawable clears the background; createBorderlessEditText relies on this to remove the
     * edit text's default frame.
     */
    public static void applyBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * The width is in pixels and sizes the pop-up list, not the closed spinner itself.
     */
    public static void applySpinnerWidth(Spinner spinner, int parentWidth) {
        spinner.setDropDownWidth(parentWidth);
    }

    public static void enableLayoutTransition(ViewGroup viewGroup) {
        // A fresh LayoutTransition animates children as they are later added to, removed from,
        // shown or hidden in this group.
        viewGroup.setLayoutTransition(new LayoutTransition());
    }

    public static void applyGrayText(TextView textView) {
        textView.setTextColor(Color.parseColor("#808080"));
    }

    /**
     * Paints a solid color to make a view's bounds visible: 1 gives yellow, 2 red, 3 green and 4
     * blue, and any other index, including 0 or a negative one, falls back to gray.
     */
    public static void applyDebugTint(View view, int colorIndex) {
        if (!debugTintEnabled) {
            return;
        }
        int tint = Color.GRAY;
        switch (colorIndex) {
            case 1:
                tint = Color.YELLOW;
                break;
            case 2:
                tint = Color.RED;
                break;
            case 3:
                tint = Color.GREEN;
                break;
            case 4:
                tint = Color.BLUE;
                break;
        }
        view.setBackgroundColor(tint);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 1 dp at
        // density 1.5 gives 1.5 + 0.5 = 2.0, so 2 px, where plain truncation would give 1.
        return (int) ((dp * density) + 0.5f);
    }

    // Strips surrogates and other symbols, e.g. emoji
    public static InputFilter createInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // start and end bound only the newly typed or pasted text, not the whole field, so
                // the builder is sized to that span.
                StringBuilder builder = new StringBuilder(end - start);
                boolean filtered = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    int type = Character.getType(c);
                    // Each half of a surrogate pair is tested on its own and both halves are
                    // dropped, so typing "a" followed by one supplementary-plane emoji leaves just
                    // "a".
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        filtered = true;
                    } else {
                        builder.append(c);
                    }
                }
                // Under the InputFilter contract, null keeps the typed text unchanged with its
                // spans; only when something was removed is a plain String returned in its place,
                // which drops any spans on the kept characters.
                if (filtered) {
                    return builder.toString();
                }
                return null;
            }
        };
    }

    public static View createDividerView(Context context) {
        // The line is 1 dp tall and spans its parent's width, and the zero margins leave no gap
        // above or below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(context, 1.0f));
        params.setMargins(0, 0, 0, 0);
        View divider = new View(context);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor("#E3E5E8"));
        return divider;
    }

    public static <T> ArrayAdapter<T> createSpinnerAdapter(Context context, T[] values) {
        // Only getView is overridden, so just the item shown in the closed spinner gets textSize;
        // rows in the open list keep the drop-down layout's own size.
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The cast holds because the framework's simple_spinner_item layout has a TextView
                // as its root view.
                TextView textView = (TextView) view;
                textView.setTextSize(ViewFactory.textSize);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * The green, orange and blue buttons differ only in their background drawable; each fills its
     * parent's width and shows white, centered 19 sp text.
     */
    public static Button createGreenButton(Context context) {
        Button button = new Button(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(BUTTON_TEXT_SIZE);
        button.setTextColor(Color.parseColor("#ffffff"));
        applyBackground(button, createGreenButtonDrawable());
        return button;
    }

    public static Button createOrangeButton(Context context) {
        Button button = new Button(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(BUTTON_TEXT_SIZE);
        button.setTextColor(Color.parseColor("#ffffff"));
        applyBackground(button, createOrangeButtonDrawable());
        return button;
    }

    public static Button createBlueButton(Context context) {
        Button button = new Button(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(BUTTON_TEXT_SIZE);
        button.setTextColor(Color.parseColor("#ffffff"));
        applyBackground(button, createBlueButtonDrawable());
        return button;
    }

    /**
     * Both states are plain rectangles with no corner radius or stroke, so the button shows as
     * flat color that changes shade while pressed.
     */
    public static StateListDrawable createGreenButtonDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(Color.parseColor("#60a30e"));
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setColor(Color.parseColor("#70af0e"));
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, and the empty set matches
        // every state, so the pressed entry must be added first or it would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    /**
     * Uses the same pressed-then-default order as the green drawable; only the two fill colors
     * differ.
     */
    public static StateListDrawable createOrangeButtonDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#ff8a00"));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setColor(Color.parseColor("#ffb763"));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable2);
        states.addState(new int[0], gradientDrawable);
        return states;
    }

    /**
     * Same structure again; the pressed and normal colors here differ in a single hex digit.
     */
    public static StateListDrawable createBlueButtonDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#33b5e5"));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setColor(Color.parseColor("#33b5f5"));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable2);
        states.addState(new int[0], gradientDrawable);
        return states;
    }

    public static CheckBox createCheckBox(Context context) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setTextColor(darkTextColor);
        return checkBox;
    }

    /**
     * Stacks a label, a highlighted value and an optional parenthesized extra line vertically
     * inside a RelativeLayout, with an optional thin gray bar at the left edge.
     */
    public static RelativeLayout createInfoRow(Context context, String label, String value, String extraInfo, boolean showLeftBorder) {
        RelativeLayout root = new RelativeLayout(context);
        root.setLayoutParams(createMatchParentParams());
        // Left padding gets the full 8 dp, while top and bottom get half via >> 1: at density 2
        // that is 16 px left and 8 px above and below.
        int padding = dpToPx(context, 8.0f);
        RelativeLayout.LayoutParams containerParams = createRelativeWrapParams();
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding, padding >> 1, 0, padding >> 1);
        root.addView(container);
        // One params object is shared by every text line; each line wraps its content, so the
        // lines stack at their natural sizes.
        LinearLayout.LayoutParams textParams = createWrapContentParams();
        TextView offeringLabel = new TextView(context);
        offeringLabel.setLayoutParams(textParams);
        offeringLabel.setText(label);
        offeringLabel.setTextSize(14.0f);
        offeringLabel.setTextColor(darkTextColor);
        container.addView(offeringLabel);
        TextView offeringServiceName = new TextView(context);
        offeringServiceName.setLayoutParams(textParams);
        offeringServiceName.setTextSize(14.0f);
        offeringServiceName.setText(value);
        offeringServiceName.setTextColor(highlightColor);
        container.addView(offeringServiceName);
        // Both null and "" skip the third line; a value such as "A" is shown as "(A)".
        if (extraInfo != null && !extraInfo.isEmpty()) {
            TextView offeringStandardTypeHint = new TextView(context);
            offeringStandardTypeHint.setLayoutParams(textParams);
            offeringStandardTypeHint.setTextSize(12.0f);
            offeringStandardTypeHint.setText(String.format("(%s)", extraInfo));
            offeringStandardTypeHint.setTextColor(Color.parseColor("#FD7508"));
            container.addView(offeringStandardTypeHint);
        }
        if (showLeftBorder) {
            // The bar is 2 dp wide and as tall as the row, so it fits inside the container's 8 dp
            // left padding and does not cover the text.
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(dpToPx(context, 2.0f), MATCH_PARENT);
            viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            TextView leftBar = new TextView(context);
            leftBar.setLayoutParams(viewParams);
            leftBar.setBackgroundColor(grayColor);
            // It is added after the container, so it draws on top of it.
            root.addView(leftBar);
        }
        return root;
    }

    public static FormEditText createEditText(Context context) {
        FormEditText editText = new FormEditText(context);
        editText.setTextSize(textSize);
        editText.setTextColor(darkTextColor);
        editText.setHintTextColor(hintColor);
        return editText;
    }

    /**
     * Keeps all of createEditText's text styling and only clears the background.
     */
    public static FormEditText createBorderlessEditText(Context context) {
        FormEditText editText = createEditText(context);
        applyBackground(editText, null);
        return editText;
    }

    public static TextView createOrangeLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextSize(BUTTON_TEXT_SIZE);
        label.setTextColor(Color.parseColor("#ff8a00"));
        return label;
    }

    public static TextView createDarkLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextSize(BUTTON_TEXT_SIZE);
        label.setTextColor(Color.parseColor("#333333"));
        return label;
    }

    public static RadioButton createRadioButton(Context context) {
        RadioButton rb = new RadioButton(context);
        rb.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        rb.setTextSize(textSize);
        rb.setTextColor(darkTextColor);
        return rb;
    }

    /**
     * The row is horizontal, the LinearLayout default, with a 48 dp minimum height and 4 dp of
     * padding above and below.
     */
    public static LinearLayout createRowLayout(Context context) {
        int rowPadding = dpToPx(context, 4.0f);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        row.setMinimumHeight(dpToPx(context, 48.0f));
        row.setPadding(0, rowPadding, 0, rowPadding);
        return row;
    }

    /**
     * Draws a 2 dp line in accentLineColor using a TextView with no text; createGrayDivider below
     * is the same apart from using grayColor.
     */
    public static View createAccentDivider(Context activity) {
        TextView divider = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(activity, 2.0f));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(accentLineColor);
        return divider;
    }

    public static View createGrayDivider(Context activity) {
        TextView divider = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(activity, 2.0f));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(grayColor);
        return divider;
    }

    public static TextView createTextView(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(textSize);
        view.setTextColor(darkTextColor);
        return view;
    }

    public static TextView createLargeDarkTextView(Context context) {
        TextView r = new TextView(context);
        r.setTextSize(BUTTON_TEXT_SIZE);
        r.setTextColor(darkTextColor);
        return r;
    }

    /**
     * Uses the same zero-size-on-the-weighted-axis pattern as createWeightWidthParams, but fills
     * the parent's height.
     */
    public static LinearLayout.LayoutParams createWeightHeightParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        return params;
    }

    public static ImageLoader getImageLoader(Context context) {
        // ImageLoader is a process-wide singleton, so the check below lets only the first call
        // apply a configuration, built from the context passed at that time.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(createImageLoaderConfig(context));
        }
        return loader;
    }

    public static ImageLoaderConfiguration createImageLoaderConfig(Context context) {
        // Images are cached in memory and on disk by default and decoded as RGB_565, which uses 2
        // bytes per pixel with no alpha instead of the 4 that ARGB_8888 needs.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Downloads run on 2 threads in FIFO order, and the disk cache is capped at 10485760
        // bytes, which is 10 × 1024 × 1024, or 10 MiB. Images saved to disk are limited to 600 by
        // 480, and memory keeps only one decoded size per image. Debug logging is on for both the
        // loader and the decoder.
        return new ImageLoaderConfiguration.Builder(context).diskCacheExtraOptions(600, 480, null).defaultDisplayImageOptions(defaultOptions).threadPoolSize(2).threadPriority(4).tasksProcessingOrder(QueueProcessingType.FIFO).diskCacheSize(10485760).imageDecoder(new BaseImageDecoder(true)).denyCacheImageMultipleSizesInMemory().writeDebugLogs().build();
    }
}
