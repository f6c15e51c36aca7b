/*
 * Builds a vertically scrolling recommendation panel in code: an optional header, a horizontal
 * card list, a "change batch" button and, in item-detail mode, a bottom spacer, stacked in that
 * order by the constructor. The list's items come from the ResvCallback's data(), and every card
 * action and button press is forwarded to that callback, each skipped when it is null. After
 * building, the host calls bindHeader to reveal the header text, and refreshList or refreshAdapter
 * to rebind cards. recomType picks the mode and is read while the views are built, so it must be
 * set before the setup methods run.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.RecommendListBaseActivity;
import com.zennotia.mobile.data.Item;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class ResvView extends LinearLayout
{
    public static final Logger log = LoggerFactory.getLogger(ResvView.class);

    public Button changeButton;

    public RecyclerView recyclerView;

    public HouseListAdapter adapter;

    /**
     * Every path that uses the listener after construction checks it for null first and then does
     * nothing.
     */
    @Nullable
    public ResvCallback listener;
    public ScrollView scrollView;


    /**
     * The constructor overwrites this default before any setup method reads it.
     */
    public RecommendListBaseActivity.RecomType recomType = RecommendListBaseActivity.RecomType.advance;
    public LinearLayout headerRow;
    public View titleRow;
    public TextView headingText;
    public TextView titleText;
    public TextView detailText;
    public View divider;

    public ResvView(@NonNull Context context, ResvCallback listener, RecommendListBaseActivity.RecomType type) {
        super(context);

        log.debug("ResvView callback");

        this.listener = listener;
        recomType = type;
        setOrientation(VERTICAL);

        // The scroll view holds a single child container, and the four setup calls append to it in
        // order, which fixes the top-to-bottom layout.
        LinearLayout lytContainer = new LinearLayout(getContext());
        lytContainer.setOrientation(VERTICAL);

        scrollView = new ScrollView(getContext());
        scrollView.addView(lytContainer);
        addView(scrollView);

        setupHeader(lytContainer);
        setupList(lytContainer);
        setupChangeFunc(lytContainer);
        setupSpaceView(lytContainer);
    }



    /**
     * Adds 0.5 before truncating to round to the nearest pixel. At density 1.5, 9dp gives 13.5 +
     * 0.5 = 14px, and at density 2, 44dp gives 88px.
     */
    public static int dpToPx(Context ctx, float dp)
    {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Makes a pill-shaped outline with a transparent fill. The 135 corner radius and 6 stroke
     * width are raw pixels, so they are not scaled by density.
     */
    public Drawable createBorderDrawable(final int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.TRANSPARENT);
        gd.setCornerRadius(135);
        gd.setStroke(6, color);
        return gd;
    }

    /**
     * Greys out the change button's border and text, shows the finished label and disables it, so
     * it cannot be pressed again.
     */
    public void showDoneState() {
        String txtColor = "#cbcbcb";
        int color = Color.parseColor(txtColor);
        Button button = changeButton;

        AndroidUtils.setViewBackground(button, createBorderDrawable(color));
        button.setTextColor(color);
        button.setText("推薦完畢");
        button.setEnabled(false);
    }

    public void hideChangeButton() {
        this.changeButton.setVisibility(GONE);
    }

    public final boolean isItemDetailMode() {
        return recomType == RecommendListBaseActivity.RecomType.itemDetailRecom;
    }
    
    /**
     * Rebinds the card locally without asking the listener for fresh data.
     */
    public void refreshAdapter(@NonNull String hid) {
        adapter.refreshItemByHid(hid);
    }
    
    /**
     * Reloads the whole list from the callback and then shows the change button, except in
     * item-detail mode where it stays hidden.
     */
    public void refreshList() {
        if (listener == null) return;
        adapter.setItems(listener.data());
        adapter.notifyDataSetChanged();

        int visibility = recomType == RecommendListBaseActivity.RecomType.itemDetailRecom ? GONE : VISIBLE;
        changeButton.setVisibility(visibility);
    }

    /**
     * Reveals the header built by setupHeader, which starts hidden, and colors the first
     * occurrence of matchKey in subTxt orange. For example, "near key" with matchKey "key" gives
     * span [5, 8).
     */
    public void bindHeader(@NonNull String headingTxt, @NonNull String titleTxt, @NonNull String subTxt, @NonNull String matchKey, int matchInt) {
        headingText.setText(headingTxt);
        titleText.setText(titleTxt);
        headerRow.setVisibility(VISIBLE);
        divider.setVisibility(GONE);

        int highlightColor = Color.parseColor("#ff8a00");
        int startIndex = subTxt.indexOf(matchKey);
        int endIndex = startIndex + matchKey.length();
        SpannableString subTxtSpan = new SpannableString(subTxt);
        subTxtSpan.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailText.setText(subTxtSpan);

        // An empty subtitle hides the detail line entirely instead of leaving a blank row.
        int vb = StringUtils.isEmpty(subTxt) ? GONE : VISIBLE;
        detailText.setVisibility(vb);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebind the list once the new configuration has been applied
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setupChangeFunc(ViewGroup parent) {
        Context ctx = getContext();
        // The button fills the width minus 20dp on each side and is 44dp tall, with 8dp above and
        // below.
        LinearLayout.LayoutParams changeLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(ctx, 44));
        changeLp.gravity = Gravity.CENTER_HORIZONTAL;
        int sideMargin = dpToPx(ctx, 20);
        int vMargin = dpToPx(ctx, 8);
        changeLp.leftMargin = changeLp.rightMargin = sideMargin;
        changeLp.topMargin = changeLp.bottomMargin = vMargin;

        int left = dpToPx(ctx, 9);
        String txtColor = "#5c8ae0";
        int color = Color.parseColor(txtColor);

        Button btn = new Button(ctx);
        // Horizontal padding is four times the 9dp base and vertical padding a quarter of it. At
        // density 2, the base of 18px gives 72px sides and 4px top and bottom.
        int pl = left << 2;
        int pt = left >> 2;
        btn.setPadding(pl, pt, pl, pt);
        btn.setText("換一批新物件");
        btn.setTextColor(color);
        btn.setLayoutParams(changeLp);

        AndroidUtils.setViewBackground(btn, createBorderDrawable(color));

        // The button switches to its done state before the callback runs, so the callback sees an
        // already disabled button.
        View.OnClickListener changeClickListener = new OnClickListener() {
            @Override
            public void onClick(View changeButton) {
                if (listener == null) return;
                showDoneState();
                listener.onChangeClick(changeButton);
            }
        };

        btn.setOnClickListener(changeClickListener);
        // Starts hidden; refreshList makes it visible outside item-detail mode.
        btn.setVisibility(GONE);
        changeButton = btn;

        parent.addView(btn);
    }

    public void setupHeader(ViewGroup parent) {
        // Item-detail mode builds no header, so the header fields stay null in that mode.
        if (isItemDetailMode()) return;
        log.debug("setupHeader callback");

        log.debug("setupTitle callback");
        Context ctx = parent.getContext();
        int margin = dpToPx(ctx, 20);
        int vMargin = dpToPx(ctx, 8);
        int mid = dpToPx(ctx, 4);

        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        this.headerRow = header;
        // Stays hidden until bindHeader fills and shows it.
        headerRow.setVisibility(GONE);
        parent.addView(header);
        parent.addView(ViewFactory.createDividerView(ctx));

        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowLp.leftMargin = margin;
        rowLp.bottomMargin = rowLp.topMargin = mid;

        LinearLayout titleRow = new LinearLayout(ctx);
        titleRow.setLayoutParams(rowLp);
        titleRow.setOrientation(HORIZONTAL);
        this.titleRow = titleRow;
        parent.addView(titleRow);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleBox = new LinearLayout(ctx);
        titleBox.setOrientation(HORIZONTAL);
        titleBox.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.addView(titleBox);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a root given, the layout is attached to header and header itself is returned, so
        // the lookup below searches inside it.
        View headerView = inflater.inflate(R.layout.badge_title, header);

        TextView headingText = (TextView) headerView.findViewById(R.id.headingText);
        this.headingText = headingText;
        headingText.setText("");

        // Adjusts the params that addView gave header when it was added to the parent.
        rowLp = (LinearLayout.LayoutParams) header.getLayoutParams();
        rowLp.leftMargin = margin;
        rowLp.topMargin = dpToPx(ctx, 15);
        rowLp.bottomMargin = mid;

        TextView titleText = new TextView(ctx);
        this.titleText = titleText;
        titleText.setLayoutParams(textLp);
        titleText.setTextSize(15);
        int color = Color.parseColor("#333333");
        titleText.setTextColor(color);
        titleBox.addView(titleText);

        // A short 40dp by 1dp line beside the title, kept hidden here and again by bindHeader.
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(dpToPx(ctx, 40), dpToPx(ctx, 1));
        dividerLp.leftMargin = dpToPx(ctx, 6);
        View divider = new View(ctx);
        divider.setLayoutParams(dividerLp);
        color = Color.parseColor("#cbcbcb");
        divider.setBackgroundColor(color);
        divider.setVisibility(GONE);
        this.divider = divider;
        titleBox.addView(divider);

        textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView subTitleText = new TextView(ctx);
        detailText = subTitleText;
        subTitleText.setLayoutParams(textLp);
        subTitleText.setTextSize(15);
        color = Color.parseColor("#333333");
        subTitleText.setTextColor(color);
        subTitleText.setVisibility(GONE);
        // Single line with an end ellipsis, so a long subtitle is cut off rather than wrapping.
        subTitleText.setSingleLine(true);
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        subTitleText.setEllipsize(ellipsize);

        titleRow.addView(subTitleText);
    }

    public void setupList(ViewGroup parent) {
        log.debug("setupList callback");
        // Cards scroll horizontally inside the vertical scroll view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = new RecyclerView(getContext());
        this.recyclerView = recyclerView;
        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip a full relayout.
        recyclerView.setHasFixedSize(true);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutParams(lp);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Each adapter event is logged where shown, then forwarded to the matching callback
        // method.
        HouseListAdapter.OnItemActionListener itemClickListener = new HouseListAdapter.OnItemActionListener()
        {
            public void onBookedClick(@NonNull Item item, View view, int position) {
                String message = "onResv callback: " + item.getAddress();
                log.debug(message);

                if (listener == null) return;
                listener.onReserve(item, view, position);
            }

            @Override
            public void onItemBound(Item item, Button button, View mxh) {
                if (listener == null) return;
                listener.onReserveButton(item, button, mxh);
            }

            public void onItemClick(@NonNull Item item) {
                String message = "onCard callback: " + item.getAddress();
                log.debug(message);

                if (listener == null) return;
                listener.onCard(item);
            }

            public void onCoverClick(@NonNull Item item, int position) {
                String message = "onImg callback: " + item.getAddress();
                log.debug(message);

                if (listener == null) return;
                listener.onImage(item, position);
            }
        };

        // Mode 1 for item-detail, 0 otherwise.
        int mode = this.isItemDetailMode() ? 1 : 0;
        // The adapter starts from the callback's current list; refreshList later replaces it with
        // a fresh call to data().
        List<Item> items = listener.data();
        HouseListAdapter adapter = new HouseListAdapter(items, itemClickListener, mode);
        this.adapter = adapter;

        recyclerView.setAdapter(adapter);
        parent.addView(recyclerView);
    }

    /**
     * Adds a 68dp blank area at the bottom, only in item-detail mode.
     */
    public void setupSpaceView(ViewGroup parent) {
        if (!isItemDetailMode()) return;

        Context ctx = getContext();
        LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(ctx, 68));
        View emptyView = new View(ctx);
        emptyView.setLayoutParams(spaceLp);
        parent.addView(emptyView);
    }

    /**
     * Host contract: supplies the card data and receives the button, reserve, card and image
     * events.
     */
    public interface ResvCallback
    {
        /**
         * Called when the list is built and again on every refreshList.
         */
        List<Item> data();

        void onChangeClick(View changeButton);

        /**
         * position is the adapter position of the tapped row.
         */
        void onReserve(Item item, View button, int position);
        /**
         * Raised from the adapter's onItemBound, which passes each card's button and badge view.
         */
        void onReserveButton(Item item, Button itemButton, View titleBadge);
        void onCard(final Item anItem);
        void onImage(final Item anItem, final int position);
    }
}
