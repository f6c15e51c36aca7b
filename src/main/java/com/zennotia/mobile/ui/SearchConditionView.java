/*
 * Shows a summary of search conditions inside a RelativeLayout. A header with a centered title and
 * close icon sits at the top, and a footer with edit and search buttons sits at the bottom, each
 * with a thin gradient divider beside it. A scrolling list of key/value rows fills the space
 * between them. The rows come from the ActionListener's getConditions while the view is being
 * built. The edit and search buttons both send the listener's own data() string back to it. init
 * must add the header and footer first, since the body's layout rules use their generated ids.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennotia.mobile.R;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.ConstraintSet;

public class SearchConditionView extends RelativeLayout {
    public static final Logger logger = LoggerFactory.getLogger(SearchConditionView.class);

    /**
     * Set in setupFooter; setupBody reads its id for the ABOVE rule.
     */
    public TableLayout footerLayout;
    /**
     * Set in setupHeader; setupBody reads its id for the BELOW rule.
     */
    public ConstraintLayout headerLayout;
    public ActionListener listener;

    /**
     * onEdit and onSearch both receive the value data() returns at the moment of the click.
     */
    public interface ActionListener {
        void onClose();

        void onSearch(String data);

        void onEdit(String data);

        String data();

        Map<String, String> getConditions();
    }

    public int dp(float dp) {
        Context context = getContext();
        return AndroidUtils.dpToPxSize(context, dp);
    }

    // Two-character keys get a full-width space between the characters
    public String formatKey(String key) {
        // For example "AB" becomes A, U+3000, B, while a one-character or four-character key is
        // returned unchanged; a null key throws NullPointerException.
        boolean ok = key.length() == 2;
        if (!ok) {
            return key;
        }
        return String.format("%s\u3000%s", Character.valueOf(key.charAt(0)), Character.valueOf(key.charAt(1)));

    }

    /**
     * Builds a horizontal row of bold key, colon and value, all at 13sp.
     */
    public View createItemRow(String key, String value) {
        LinearLayout proto = new LinearLayout(getContext());
        proto.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams keyViewLayParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        TextView keyView = new TextView(getContext());
        // A 46dp minimum width with centered gravity keeps short keys aligned in one column.
        // Long keys stay on one line and end in an ellipsis.
        keyView.setMinWidth(dp(46));
        String keyTxt = formatKey(key);
        keyView.setText(keyTxt);
        keyView.setLayoutParams(keyViewLayParams);
        keyView.setGravity(Gravity.CENTER);
        keyView.setTextSize(13.0f);
        keyView.setSingleLine(true);
        keyView.setEllipsize(TextUtils.TruncateAt.END);
        AndroidUtils.setTextStyle(keyView, Typeface.BOLD);
        int darkColor = Color.parseColor("#333333");
        keyView.setTextColor(darkColor);
        proto.addView(keyView);
        LinearLayout.LayoutParams colonViewLayParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        colonViewLayParams.rightMargin = dp(6);
        TextView colonView = new TextView(getContext());
        colonView.setLayoutParams(colonViewLayParams);
        colonView.setText("：");
        colonView.setTextColor(Color.parseColor("#333333"));
        colonView.setTextSize(13.0f);
        proto.addView(colonView);
        // Zero width with weight 1 gives the value all the width left after key and colon, so a
        // long value wraps instead of widening the row.
        LinearLayout.LayoutParams valueLayParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        valueLayParams.weight = 1.0f;
        TextView valueView = new TextView(getContext());
        valueView.setLayoutParams(valueLayParams);
        valueView.setText(value);
        valueView.setTextColor(Color.parseColor("#666666"));
        valueView.setTextSize(13.0f);
        proto.addView(valueView);
        return proto;
    }

    /**
     * A 4dp shadow strip. Unreversed, it goes from transparent at the top to translucent grey at
     * the bottom, darkening toward the footer below it. Reversed, it fades downward away from the
     * header.
     */
    public View createDivider(boolean reversed) {
        View divider = new View(getContext());
        int topColor = Color.parseColor("#00000000");
        int bottomColor = Color.parseColor("#32ACACAC");

        if (reversed) {
            topColor = Color.parseColor("#32ACACAC");
            bottomColor = Color.parseColor("#00000000");
        }

        // The first color is drawn at the top and the second at the bottom; alpha 0x32 makes the
        // grey about 20% opaque.
        int[] colors = new int[]{topColor, bottomColor};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        AndroidUtils.setViewBackground(divider, drawable);
        return divider;
    }

    public int generateId() {
        return AndroidUtils.generateUniqueViewId();
    }

    /**
     * setupBody adds rules relative to headerLayout and footerLayout, which stay null until
     * setupHeader and setupFooter have run.
     */
    public void init() {
        logger.debug("init callback");
        setBackgroundColor(Color.WHITE);
        setupHeader(this);
        setupFooter(this);
        setupBody(this);
    }

    /**
     * With no listener the click does nothing; otherwise data() is read fresh on each click.
     */
    public void onEdit() {
        SearchConditionView.ActionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onEdit(listener.data());
    }

    public void onBack() {
        SearchConditionView.ActionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onClose();
    }

    public void onSearch() {
        SearchConditionView.ActionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        String params = listener.data();
        listener.onSearch(params);
    }

    public void setupBody(ViewGroup container) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Below the header and above the footer, the scroll area fills only the gap between them.
        params.addRule(RelativeLayout.BELOW, headerLayout.getId());
        params.addRule(RelativeLayout.ABOVE, footerLayout.getId());
        // The dividers are not referenced in these rules, so each one shares 4dp with an edge of
        // the scroll area instead of pushing it inward.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(params);
        scrollView.setVerticalScrollBarEnabled(false);
        container.addView(scrollView);
        int margin = dp(20.0f);
        FrameLayout.LayoutParams tableLayParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        tableLayParams.rightMargin = margin;
        tableLayParams.leftMargin = margin;
        LinearLayout table = new LinearLayout(getContext());
        table.setOrientation(LinearLayout.VERTICAL);
        table.setLayoutParams(tableLayParams);
        scrollView.addView(table);
        // Without a listener the table stays empty; this runs during construction, so only a
        // listener passed to the constructor produces rows.
        if (listener == null) {
            return;
        }

        int i = dp(4);
        // Rows appear in the iteration order of the returned map.
        Map<String, String> items = this.listener.getConditions();

        int index = 0;

        // Each row gets 4dp above and below, so adjacent rows sit 8dp apart, and the first row's
        // top margin is 16dp + 4dp = 20dp.
        for (String key : items.keySet()) {
            String value = items.get(key);
            LinearLayout.LayoutParams rowLayParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rowLayParams.topMargin = i;
            rowLayParams.bottomMargin = i;

            if (index == 0) {
                rowLayParams.topMargin = dp(16.0f) + i;
            }

            View row = createItemRow(key, value);
            row.setLayoutParams(rowLayParams);
            table.addView(row);
            index++;
        }
    }

    /**
     * Pins the 58dp footer to the parent bottom. Its id is set before setupBody needs it.
     */
    public void setupFooter(ViewGroup container) {
        int padding = dp(7.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(58.0f)
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TableLayout table = new TableLayout(getContext());
        footerLayout = table;
        table.setId(generateId());
        table.setPadding(padding, 0, padding, 0);
        // Stretched columns with zero-width cells split the row equally, so each button takes half
        // the width minus its 7dp margins on both sides.
        table.setStretchAllColumns(true);
        table.setGravity(Gravity.CENTER_VERTICAL);
        table.setLayoutParams(params);
        container.addView(table);

        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(4.0f)
        );
        // The divider sits directly above the footer.
        dividerParams.addRule(RelativeLayout.ABOVE, table.getId());
        View divider = createDivider(false);
        divider.setId(generateId());
        divider.setLayoutParams(dividerParams);
        container.addView(divider);

        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(rowParams);
        table.addView(row);

        // Both buttons are 39dp tall inside the 58dp footer, and the table's vertical gravity
        // centers the row.
        TableRow.LayoutParams editBtnLayParams = new TableRow.LayoutParams(0, dp(39.0f));
        editBtnLayParams.rightMargin = padding;
        editBtnLayParams.leftMargin = padding;

        Button editBtn = new Button(getContext());
        editBtn.setId(generateId());
        editBtn.setPadding(0, 0, 0, 0);
        editBtn.setLayoutParams(editBtnLayParams);
        editBtn.setTextSize(15.0f);
        editBtn.setTextColor(Color.WHITE);
        editBtn.setText("修 改");
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEdit();
            }
        });

        // Edit gets a flat grey background, while search gets an orange top-to-bottom gradient.
        editBtn.setBackgroundColor(Color.parseColor("#999999"));
        row.addView(editBtn);

        TableRow.LayoutParams searchBtnLayParams = new TableRow.LayoutParams(0, dp(39.0f));
        searchBtnLayParams.rightMargin = padding;
        searchBtnLayParams.leftMargin = padding;

        Button searchBtn = new Button(getContext());
        searchBtn.setId(generateId());
        searchBtn.setPadding(0, 0, 0, 0);
        searchBtn.setLayoutParams(searchBtnLayParams);
        searchBtn.setTextSize(15.0f);
        searchBtn.setTextColor(Color.WHITE);
        searchBtn.setText("搜 尋");
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearch();
            }
        });

        int startColor = Color.parseColor("#FF6100");
        int endColor = Color.parseColor("#FF9F00");
        int[] colors = new int[]{startColor, endColor};
        GradientDrawable searchDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        AndroidUtils.setViewBackground(searchBtn, searchDrawable);
        row.addView(searchBtn);
    }

    /**
     * Builds a 50dp header with 20dp side padding and places the reversed divider directly below
     * it.
     */
    public void setupHeader(ViewGroup container) {
        int padding = dp(20.0f);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(50.0f)
        );
        ConstraintLayout header = new ConstraintLayout(getContext());
        headerLayout = header;
        // Every child gets a generated id before the ConstraintSet is cloned, because constraints
        // are stored and applied by view id.
        header.setId(generateId());
        header.setLayoutParams(headerParams);
        header.setPadding(padding, 0, padding, 0);
        container.addView(header);

        Constraints.LayoutParams labelParams = new Constraints.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        TextView labelView = new TextView(getContext());
        labelView.setId(generateId());
        labelView.setLayoutParams(labelParams);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setTextSize(15.0f);
        labelView.setText("本次搜尋條件詳情");
        header.addView(labelView);

        Constraints.LayoutParams closeBtnParams = new Constraints.LayoutParams(
                dp(24.0f),
                dp(24.0f)
        );

        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setId(generateId());
        closeBtn.setLayoutParams(closeBtnParams);
        // The 24dp ImageView shows the icon centered without scaling it.
        closeBtn.setImageResource(R.drawable.ic_plain_close);
        closeBtn.setScaleType(ImageView.ScaleType.CENTER);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        header.addView(closeBtn);

        // clone copies the children's current params. The title is centered on both axes across
        // the whole header, regardless of the close icon, which is centered vertically and pinned
        // to the right edge inside the padding.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(header);
        constraints.centerVertically(labelView.getId(), ConstraintSet.PARENT_ID);
        constraints.centerHorizontally(labelView.getId(), ConstraintSet.PARENT_ID);
        constraints.centerVertically(closeBtn.getId(), ConstraintSet.PARENT_ID);
        constraints.connect(closeBtn.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraints.applyTo(header);

        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(4.0f)
        );
        // The reversed divider sits directly below the header.
        dividerParams.addRule(RelativeLayout.BELOW, header.getId());
        View divider = createDivider(true);
        divider.setId(generateId());
        divider.setLayoutParams(dividerParams);
        container.addView(divider);
    }

    /**
     * Stores the listener before init, because setupBody calls getConditions while the view is
     * being built.
     */
    public SearchConditionView(Context context, ActionListener listener) {
        super(context);
        setId(generateId());
        this.listener = listener;
        init();
    }
}
