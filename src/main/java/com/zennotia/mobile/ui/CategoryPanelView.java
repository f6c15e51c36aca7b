/*
 * Builds a white vertical panel from three stacked parts: an inflated header, a fixed text prompt
 * and an inflated footer. Clicks on one view in the header and one in the footer are forwarded to
 * a SelectionListener. Both callbacks hand the listener the shared selected list, so the caller
 * sees whatever that list holds at click time. The listener field is read when the click happens,
 * so it may be null or replaced after construction.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class CategoryPanelView extends LinearLayout {
    public final Logger logger = LoggerFactory.getLogger(CategoryPanelView.class);
    public LinearLayout labelsLayout;
    /**
     * The same list instance is passed to both onSubmit and onRemove; it starts empty.
     */
    public List selected = new ArrayList();
    public SelectionListener listener;
    public int count = 0;

    /**
     * Copies the listener into a local before the null check; with no listener the click is
     * ignored.
     */
    public void notifySubmit() {
        CategoryPanelView.SelectionListener listener = this.listener;

        if (listener == null) {
            return;
        }

        listener.onSubmit(selected);
    }

    public int dp(float dp) {
        Context context = getContext();
        return AndroidUtils.dpToPxSize(context, dp);
    }

    public int generateId() {
        return AndroidUtils.generateUniqueViewId();
    }

    /**
     * Children are added in call order, so the vertical layout stacks header, body and footer from
     * top to bottom.
     */
    public void init() {
        setBackgroundColor(Color.WHITE);

        setOrientation(LinearLayout.VERTICAL);

        setupHeader(this);
        setupBody(this);
        setupFooter(this);
    }

    public void notifyRemove() {
        CategoryPanelView.SelectionListener listener = this.listener;

        if (listener == null) {
            return;
        }

        listener.onRemove(selected);
    }

    public void setupBody(ViewGroup container) {
        LinearLayout.LayoutParams bodyLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(42.0f)
        );

        // With both side margins at 16dp, the label is the full width minus 32dp and a fixed 42dp
        // tall.
        bodyLabelParams.leftMargin = bodyLabelParams.rightMargin = dp(16.0f);
        TextView bodyLabel = new TextView(getContext());
        bodyLabel.setText("現在可以將你的物件分類囉～到追蹤清單新增分類吧！");
        bodyLabel.setTextColor(Color.parseColor("#333333"));
        bodyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        bodyLabel.setLayoutParams(bodyLabelParams);
        container.addView(bodyLabel);
    }

    public void setupFooter(ViewGroup container) {
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(64.0f)
        );

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int lLayoutId = 2131558588;
        // Inflating with a null parent drops the root's XML layout params, which is why the 64dp
        // full-width params are set right after.
        ViewGroup footer = (ViewGroup) inflater.inflate(lLayoutId, null);
        footer.setLayoutParams(footerParams);

        // A click on this footer view goes to notifyRemove, while the clickable header view goes
        // to notifySubmit.
        View btnNewGroup = footer.findViewById(2131362376);
        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyRemove();
            }
        });

        container.addView(footer);
    }

    public void setupHeader(ViewGroup container) {
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(60.0f)
        );

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int lLayoutId = 2131558589;

        ViewGroup header = (ViewGroup) inflater.inflate(lLayoutId, null);
        header.setLayoutParams(headerParams);

        View lBtnSave = header.findViewById(2131362430);
        lBtnSave.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifySubmit();
                    }
                }
        );
        container.addView(header);
    }

    /**
     * Creates a vertical container at least 77dp tall with an 8dp top margin and animated child
     * changes, keeps it in labelsLayout and appends it to container.
     */
    public void setupLabelsLay(ViewGroup container) {
        int margin = dp(8.0f);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        linearLayoutParams.topMargin = margin;
        LinearLayout linearlay = new LinearLayout(getContext());
        linearlay.setMinimumHeight(dp(77.0f));
        linearlay.setOrientation(LinearLayout.VERTICAL);
        linearlay.setLayoutParams(linearLayoutParams);
        AndroidUtils.enableLayoutTransition(linearlay);
        labelsLayout = linearlay;
        container.addView(linearlay);
    }

    public interface SelectionListener {
        void onSubmit(List list);

        void onRemove(List list);
    }

    /**
     * Assigns a generated view id and stores the listener before init builds the children.
     */
    public CategoryPanelView(Context context, CategoryPanelView.SelectionListener selectionListener) {
        super(context);
        setId(generateId());
        listener = selectionListener;
        init();
    }
}
