/*
 * A LinearLayout that shows three tappable option labels and a free-text field, and tells a
 * SubmitListener whether there is anything to submit. Tapping an option adds or removes its text
 * in optionFeedbacks while holding LOCK, then restyles the label, and every restyle re-checks the
 * submit state. Each edit of the text field also re-checks it. Submit is enabled exactly when
 * getAllFeedbacks, which is the selected option texts followed by any typed text, is non-empty.
 * The constructor runs initViews, and initViews must finish before anything reads feedbackInput.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.zennotia.mobile.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackOptionsView extends LinearLayout {

    /**
     * Called with true or false on every re-check, even when the value is the same as on the
     * previous call.
     */
    public static interface SubmitListener {
        void enableSubmit(boolean isEnabled);
    }

    /**
     * Static, so a single monitor is shared by every instance of this view; it guards only the
     * toggle in the click handler.
     */
    public final static Object LOCK = new Object();
    public final Logger logger = LoggerFactory.getLogger(getClass());
    public final SubmitListener submitListener;

    /**
     * Texts of the selected options, in the order they were picked; the contains check in the
     * click handler keeps duplicates out.
     */
    public List<String> optionFeedbacks = new ArrayList<>();
    public EditText feedbackInput;

    public FeedbackOptionsView(final Context context, final SubmitListener l) {
        super(context);
        this.submitListener = l;
        initViews();
    }

    public final void markSelected(final TextView tv) {
        styleOption(tv, true);
    }

    public final void markUnselected(final TextView tv) {
        styleOption(tv, false);
    }

    /**
     * Returns a new list on each call. Whitespace counts as feedback: with nothing selected and a
     * single space typed, the result is [" "], so submit turns on.
     */
    public List<String> getAllFeedbacks() {
        final List<String> list = new ArrayList<>();
        list.addAll(optionFeedbacks);
        final String userFeedback = getUserFeedback();
        if (!"".equals(userFeedback)) {
            list.add(userFeedback);
        }
        return list;
    }

    /**
     * Returns the live list that the click handler changes, not a copy.
     */
    public List<String> getOptionFeedbacks() {
        return optionFeedbacks;
    }

    /**
     * Reads feedbackInput, so it must not be called before initViews has assigned it.
     */
    public String getUserFeedback() {
        return String.valueOf(feedbackInput.getText());
    }

    public final void styleOption(final TextView tv, final boolean selected) {
        tv.setTextColor(Color.parseColor(selected ? "#E37C21" : "#606166"));
        tv.setBackground(getResources().getDrawable(selected ? R.drawable.bg_stakeholder_selected : R.drawable.bg_stakeholder_unselected));
        updateSubmitState();
    }

    public final void updateSubmitState() {
        if (getAllFeedbacks().isEmpty()) {
            submitListener.enableSubmit(false);
        } else {
            submitListener.enableSubmit(true);
        }
    }

    public final void initViews() {
        inflate(getContext(), R.layout.seekhouse_feedback_options, this);
        final TextView option1 = findViewById(R.id.view_option_8a);
        final View option2 = findViewById(R.id.view_option_41);
        final View option3 = findViewById(R.id.view_option_42);
        // toggles the clicked option in the selected feedbacks
        final OnClickListener clickListener = new OnClickListener() {
            public void onClick(final View view) {
                final TextView tv = (TextView) view;
                // The label's displayed text is also the stored feedback value, so selecting and
                // unselecting depend on string equality.
                final String text = (String) tv.getText();
                synchronized (LOCK) {
                    if (optionFeedbacks.contains(text)) {
                        optionFeedbacks.remove(text);
                        markUnselected(tv);
                    } else {
                        optionFeedbacks.add(text);
                        markSelected(tv);
                    }
                }
            }
        };
        option1.setOnClickListener(clickListener);
        option2.setOnClickListener(clickListener);
        option3.setOnClickListener(clickListener);
        feedbackInput = findViewById(R.id.et_feedback_input);
        feedbackInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(final Editable s) {
                updateSubmitState();
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });
    }

}
