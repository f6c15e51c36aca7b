/*
 * Implements a search field as a ConstraintLayout that stacks a single-line FormEditText, a clear
 * button pinned to the right edge and an optional coloured tip label pinned near the left edge.
 * init builds these children in order, and each child's ConstraintSet is cloned from the current
 * layout so earlier constraints survive. Typing and the IME send action reach the ActionListener's
 * onSearch, while taps on the clear button or the tip label reach onClear. toggleClear keeps the
 * clear button's visibility and the hint in step with isEmpty, which counts a shown tip label as
 * content. The animating and editable flags gate these transitions, and almost every method
 * assumes init has already created editText.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.andreabaccega.widget.FormEditText;
import com.zennotia.mobile.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;
import androidx.constraintlayout.widget.Constraints;

public class SrchBar extends ConstraintLayout {

    /**
     * The logger is keyed by the runtime class, so a subclass logs under its own name.
     */
    public final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Created by setupSrchBar during init; most methods dereference it without a null check.
     */
    public FormEditText editText;
    /**
     * Set by setupClr; toggleClear reads its current visibility to decide whether any change is
     * needed.
     */
    public ViewGroup clearLayout;
    /**
     * Non-null only while a tip label is attached and not fading out, because hideBar nulls it
     * before an animated removal starts.
     */
    public TipBar tipBar;
    /**
     * Shown whenever the field is empty; the XML constructor replaces it with the "hint" attribute
     * before init copies it into the input.
     */
    public String hint = "請輸入社區、捷運、路街..地標或採光佳..關鍵字";
    /**
     * When false, text changes skip both refreshHint and the onSearch callback, and setText skips
     * refreshHint.
     */
    public boolean editable = true;
    public boolean tipHidden;
    /**
     * True while the clear button's fade animation runs; animated toggleClear calls made meanwhile
     * are dropped.
     */
    public boolean animating;
    /**
     * When true, every text change that passes the editable check also fires handle.onSearch.
     */
    public boolean searchOnTextChange;
    public ActionListener handle;

    /**
     * Receives the input on search, and a no-argument onClear from taps on the clear button or the
     * tip label.
     */
    public static interface ActionListener {
        public void onSearch(FormEditText fe);

        public void onClear();
    }

    /**
     * TipBar is a horizontal row holding one white 12sp label, padded 10dp horizontally and 4dp
     * vertically; it uses the outer view's dpToPx and nextViewId.
     */
    public class TipBar extends LinearLayout {

        public TextView mLabel;

        public TipBar(Context context) {
            super(context);
            int padding_vertical = SrchBar.this.dpToPx(4);
            int padding_horizontal = SrchBar.this.dpToPx(10);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView tv = new TextView(getContext());
            tv.setId(SrchBar.this.nextViewId());
            tv.setLayoutParams(lp);
            tv.setFocusable(false);
            tv.setTextSize(12);
            tv.setTextColor(Color.WHITE);
            // With no background on the label, the colour that showBar sets on the row shows
            // through.
            tv.setBackgroundDrawable(null);
            addView(tv);
            mLabel = tv;
        }

    }

    /**
     * The layout gets its own id because every ConstraintSet below anchors children to
     * this.getId().
     */
    public SrchBar(Context context, ActionListener al, boolean searchOnTextChange) {
        super(context);
        this.handle = al;
        this.setId(nextViewId());
        this.searchOnTextChange = searchOnTextChange;
        init();
    }

    public SrchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SrchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps an id given in XML and only generates one when none was set.
        if (getId() == NO_ID) {
            this.setId(nextViewId());
        }
        String fromXml = AndroidUtils.getXmlAttribute(context, attrs, "hint");
        if(fromXml != null) {
            hint = fromXml;
        }
        init();
    }

    /**
     * A second call while a tip label exists only updates its text and colour, with no animation
     * and no new constraints. Otherwise it creates the label, fades and scales it in, and
     * constrains it vertically centred 36dp from the left edge. A styleId of 2 picks one colour,
     * and any other value picks the other.
     */
    public void showBar(String text, int styleId) {
        // Removes the hint so it does not show underneath the tip label.
        editText.setHint(null);
        // Tapping the label only calls onClear; the label stays until a listener hides it, for
        // example by calling clear.
        final View.OnClickListener oc = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (handle == null)
                    return;

                handle.onClear();
            }
        };
        tipHidden = false;
        if (this.tipBar != null) {
            TipBar tb = tipBar;
            tb.mLabel.setText(text);
            tb.setBackgroundColor(styleId == 2 ? Color.parseColor("#FF5A00") : Color.parseColor("#589F00"));
            return;
        }

        final TipBar tb = createBar(text);
        tipBar = tb;
        tb.setId(nextViewId());
        tb.setLayoutParams(new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tb.setBackgroundColor(styleId == 2 ? Color.parseColor("#FF5A00") : Color.parseColor("#589F00"));
        tb.setOnClickListener(oc);

        Animation ani = createFadeScale(true);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the fill-after end state, and refreshHint then shows the
                // clear button because isEmpty is false while tipBar is set.
                tb.clearAnimation();
                refreshHint();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation only attaches the animation, which starts when the label is first drawn
        // after addView.
        tb.setAnimation(ani);

        addView(tb);
        // The cloned set keeps the existing input and clear-button constraints while the label's
        // constraints are added.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.centerVertically(tb.getId(), this.getId());
        constraintSet.connect(tb.getId(), ConstraintSet.LEFT, this.getId(), ConstraintSet.LEFT, dpToPx(36));
        constraintSet.applyTo(this);
    }

    public void clear() {
        // Always animates the tip label's removal.
        clearText(true);
    }

    /**
     * Hides any tip label first, then empties the text; clearing the text fires the text watcher,
     * which refreshes the clear button and may search. The length check avoids firing the watcher
     * when the text is already empty.
     */
    public void clearText(boolean animated) {
        if (this.tipBar != null) {
            hideBar(animated);
        }
        Editable et = this.editText.getEditableText();
        if (et.length() > 0) {
            this.editText.setText(null);
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 2dp at density 2.75 gives 5.5 + 0.5 = 6.0, which
     * truncates to 6.
     */
    public int dpToPx(float d) {
        float density = getResources().getDisplayMetrics().density;
        int intValue = ((int) (d * density + 0.5f));
        return intValue;
    }

    /**
     * With show true, the view grows from 10% to full size while fading in, and with show false it
     * does the reverse. Both scale around the view's centre (pivot 0.5 relative to self),
     * accelerate over 233 ms and keep their end state until clearAnimation is called.
     */
    public AnimationSet createFadeScale(boolean show) {
        float scaleFrom, scaleTo, alphaFrom, alphaTo;
        if (!show) {
            scaleFrom = 1.0f;
            scaleTo = 0.1f;
            alphaFrom = 1.0f;
            alphaTo = 0.0f;
        } else {
            scaleFrom = 0.1f;
            scaleTo = 1.0f;
            alphaFrom = 0.0f;
            alphaTo = 1.0f;
        }
        AlphaAnimation aa = new AlphaAnimation(alphaFrom, alphaTo);
        ScaleAnimation sa = new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Passing true makes both child animations share the accelerate interpolator set below.
        AnimationSet as = new AnimationSet(true);
        as.setFillAfter(true);

        as.setInterpolator(new AccelerateInterpolator());
        as.setDuration(233);
        as.addAnimation(aa);
        as.addAnimation(sa);
        return as;
    }

    public TipBar createBar(String text) {
        TipBar tb = new TipBar(getContext());
        tb.mLabel.setText(text);
        return tb;
    }

    public int nextViewId() {
        int id =  AndroidUtils.generateUniqueViewId();
        return id;
    }

    /**
     * The input is added before the clear button, so the button is the later child and draws above
     * the input where they overlap.
     */
    public void init() {
        int pad = dpToPx(8);
        AndroidUtils.setViewBackground(this, createInputBackground());
        this.setPadding(pad, pad, pad, pad);
        setupSrchBar(this);
        setupClr(this);
    }

    /**
     * A shown tip label counts as content, so the clear button stays visible even when the text is
     * empty.
     */
    public boolean isEmpty() {
        return this.tipBar == null && this.editText.getEditableText().length() <= 0;
    }

    /**
     * Looks only at the text and ignores the tip label. Whitespace-only input counts as blank; for
     * example, "  " trims to "" and returns true.
     */
    public boolean isBlank() {
        String cond = this.editText.getText().toString();
        if (StringUtils.isEmpty(cond)) {
            return true;
        }

        cond = cond.trim();
        if (StringUtils.isEmpty(cond)) {
            return true;
        }
        return false;
    }

    /**
     * Without animation, the label is removed and the clear button is updated at once. With
     * animation, tipBar is nulled first so isEmpty already ignores the fading label; when the fade
     * ends, the clear button is toggled with animation and the label is removed if it is still
     * attached.
     */
    public void hideBar(boolean animated) {
        if (this.tipBar == null)
            return;

        final ViewGroup tip = this.tipBar;
        tipHidden = true;

        if (!animated) {
            removeView(tip);
            toggleClear(false);
            tipBar = null;
            return;
        }
        tipBar = null;
        Animation ani = createFadeScale(false);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toggleClear(true);
                // The label may already have been detached by the time the fade ends; in that case
                // removeView is skipped.
                if (tip.getParent() == null)
                    return;
                removeView(tip);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tip.startAnimation(ani);
    }

    /**
     * Returns false when the input does not exist yet or refuses focus.
     */
    public boolean requestInput() {
        View V = editText;
        if (V == null)
            return false;

        boolean fc = V.requestFocus();
        if (!fc)
            return false;

        return true;
    }

    /**
     * White rectangle with a 1dp grey stroke; the corner radius of 5 is in pixels, not dp.
     */
    public Drawable createEditBackground() {
        int sc = dpToPx(1);
        GradientDrawable a = new GradientDrawable();
        a.setShape(GradientDrawable.RECTANGLE);
        a.setColor(Color.WHITE);

        a.setStroke(sc, Color.parseColor("#D8D8D8"));
        a.setCornerRadius(5);
        return a;
    }

    /**
     * Always takes the animated path of toggleClear.
     */
    public void refreshHint() {
        toggleClear(true);
    }

    /**
     * Shows the clear button when there is content and hides it when empty, setting the hint to
     * match. animated=false switches at once; true fades in or out.
     */
    public void toggleClear(boolean animated) {
        // show is captured once. The early returns skip work when visibility already matches, and
        // because clearLayout starts INVISIBLE, which is neither VISIBLE nor GONE, the first call
        // always goes on.
        boolean show = !isEmpty();
        if (show && clearLayout.getVisibility() == VISIBLE)
            return;

        if (!show && clearLayout.getVisibility() == GONE)
            return;

        // The immediate path sets both visibility and hint.
        if (!animated) {
            clearLayout.setVisibility(isEmpty() ? GONE : VISIBLE);
            this.editText.setHint(show ? null : hint);
            return;
        }

        if (animating) {
            log.debug("is showing, drop");
            return;
        }

        animating = true;

        Animation ani = createFadeScale(show);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is re-evaluated through isEmpty at the end, because content can
                // change during the 233 ms fade; the hint still follows the captured show.
                clearLayout.setVisibility(isEmpty() ? GONE : VISIBLE);
                clearLayout.clearAnimation();
                editText.setHint(show ? null : hint);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clearLayout.startAnimation(ani);
    }

    public Editable getEditableText() {
        return this.editText.getEditableText();
    }

    /**
     * On Android, enabling focusable-in-touch-mode also makes the view focusable, and disabling
     * focusable also clears touch-mode focusability, so one call suffices in each branch.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            this.editText.setFocusableInTouchMode(editable);
        } else {
            this.editText.setFocusable(editable);
        }
    }

    public void setHandle(ActionListener handle) {
        this.handle = handle;
    }

    /**
     * The container and the input forward clicks to the same listener, so a tap anywhere on the
     * bar reaches it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener oc) {
        super.setOnClickListener(oc);
        editText.setOnClickListener(oc);
    }

    /**
     * A null value clears the text. Otherwise the cursor moves to the end of cond; if the
     * 40-character filter shortened the text, for example a 50-character cond, setSelection(50) is
     * out of range, and the exception is logged and ignored.
     */
    public void setText(String cond) {
        this.editText.setText(cond);
        if (cond == null) {
            if (this.editable)
                refreshHint();
            return;
        }

        try {
            this.editText.setSelection(cond.length());
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        if (this.editable)
            refreshHint();
    }

    /**
     * Builds the clear button as a grey 13sp label followed by a close icon 4dp to its right. The
     * row is vertically centred 10dp from the right edge, and a tap on it calls onClear.
     */
    public void setupClr(ViewGroup container) {

        final LinearLayout clr = new LinearLayout(getContext());
        clr.setId(nextViewId());
        clr.setOrientation(LinearLayout.HORIZONTAL);
        clr.setLayoutParams(new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clr.setGravity(Gravity.CENTER_VERTICAL);
        // Starts INVISIBLE, which keeps its layout space; toggleClear later switches it between
        // VISIBLE and GONE.
        clr.setVisibility(INVISIBLE);
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (handle == null)
                    return;

                handle.onClear();
            }
        });

        LinearLayout.LayoutParams txtLay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(getContext());
        tv.setId(nextViewId());
        tv.setLayoutParams(txtLay);
        tv.setText("清除");
        tv.setTextColor(Color.parseColor("#A6A6A6"));
        tv.setTextSize(13);
        clr.addView(tv);

        LinearLayout.LayoutParams imgLay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLay.leftMargin = dpToPx(4);
        ImageView img = new ImageView(getContext());
        img.setId(nextViewId());
        img.setLayoutParams(imgLay);
        img.setImageResource(R.drawable.address_close);
        clr.addView(img);

        container.addView(clr);
        clearLayout = clr;

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.centerVertically(clr.getId(), container.getId());
        constraintSet.connect(clr.getId(), ConstraintSet.RIGHT, container.getId(), ConstraintSet.RIGHT, dpToPx(10));
        constraintSet.applyTo(this);
    }

    /**
     * Creates the single-line input with the hint, a left search icon, 8dp padding and the send
     * IME action, then constrains it to the container's top and bottom.
     */
    public void setupSrchBar(ViewGroup container) {

        int pdText = dpToPx(8);

        this.editText = new FormEditText(getContext());
        final FormEditText input = this.editText;
        input.setId(nextViewId());
        input.setLayoutParams(new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.setBackgroundColor(Color.WHITE);
        input.setTextColor(Color.parseColor("#666666"));
        input.setHint(hint);
        input.setHintTextColor(Color.parseColor("#AFAFAF"));
        input.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_search, 0, 0, 0);
        input.setPadding(pdText, pdText, pdText, pdText);
        input.setCompoundDrawablePadding(pdText);
        input.setTextSize(13);
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Input passes through, in order, the symbol filter, a 40-character cap and the
        // punctuation filter.
        InputFilter[] filters = new InputFilter[3];

        filters[0] = new AndroidUtils.SymbolInputFilter();
        filters[1] = new InputFilter.LengthFilter(40);
        filters[2]=new AndroidUtils.PunctuationInputFilter(false);

        input.setFilters(filters);

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Programmatic text changes on a non-editable bar do not refresh the hint or
                // trigger a search.
                if (!editable)
                    return;

                refreshHint();
                if (!searchOnTextChange)
                    return;

                handle.onSearch(input);
            }
        });
        // Returns true for the send action even when no handler is set, which consumes it; other
        // actions return false and keep their default handling.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    b = true;
                    if (handle == null)
                        return b;

                    handle.onSearch((FormEditText) v);
                }
                return b;
            }
        });
        Drawable d = createEditBackground();
        AndroidUtils.setViewBackground(input, d);
        container.addView(input);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.centerVertically(input.getId(), container.getId());
        constraintSet.connect(input.getId(), ConstraintSet.TOP, container.getId(), ConstraintSet.TOP);
        constraintSet.connect(input.getId(), ConstraintSet.BOTTOM, container.getId(), ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }

    /**
     * Stacks a light fill under a 1dp grey rectangle outline, where only the outline's bottom edge
     * is meant to remain visible.
     */
    public Drawable createInputBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#FFF6EB"));

        int stroke = dpToPx(1);

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        Paint pt = border.getPaint();
        pt.setColor(Color.parseColor("#D8D8D8"));
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeWidth(stroke);

        // negative insets push the left, top and right edges out of view so only the bottom border shows
        InsetDrawable inset = new InsetDrawable(border, -stroke, -stroke, -stroke, 0);

        Drawable[] ls = new Drawable[2];

        ls[0] = gd;
        ls[1] = inset;

        LayerDrawable l = new LayerDrawable(ls);
        return l;
    }
}
