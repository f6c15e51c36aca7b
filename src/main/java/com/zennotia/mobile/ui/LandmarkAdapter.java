/*
 * Lists landmarks as search suggestions, with an optional first row that offers a plain keyword
 * search. When the first landmark's searchValue is null, hasHeader is true and getItemViewType
 * reports type 2 for position 0, so onCreateViewHolder builds a HeaderViewHolder for it.
 * bindHeader then stores that landmark in headerLandmark, and later rows bold the first match of
 * its name in their titles. Other rows show type, name, area and an item count, and slide in once
 * as they first appear. Clicks pass the landmark at the holder's current position to the listener.
 */
package com.zennotia.mobile.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Landmark;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LandmarkAdapter extends RecyclerView.Adapter<LandmarkAdapter.ItemViewHolder> {
    /**
     * Holds the views bound for each row. typeText and areaText stay null in header holders, which
     * only set titleText and countText.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, countText;
        public TextView typeText, areaText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // getAdapterPosition returns NO_POSITION while the holder is detached from the
                    // data, for example during removal, so the lookup in landmarks is skipped
                    // then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(v, landmarks.get(position), position);
                }
            });
        }
    }

    public class HeaderViewHolder extends ItemViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final Logger logger = LoggerFactory.getLogger(getClass());

    public interface OnLandmarkClickListener {
        void onItemClick(View view, Landmark landmark, int position);
    }

    public List<Landmark> landmarks;
    public OnLandmarkClickListener listener;
    /**
     * The highest position animated so far. It only grows, and clearLandmarks does not reset it,
     * so after a clear, rows up to the old maximum appear without animation.
     */
    public int lastAnimatedPosition = -1;
    /**
     * Set by bindHeader and never cleared, not even by clearLandmarks. Rows keep bolding the
     * previous keyword until another header is bound.
     */
    public Landmark headerLandmark;

    public LandmarkAdapter(List<Landmark> landmarks, OnLandmarkClickListener listener) {
        this.landmarks = landmarks;
        this.listener = listener;
    }

    /**
     * Appends to the list passed to the constructor. Nothing here notifies the RecyclerView of the
     * change.
     */
    public void addLandmarks(List<Landmark> landmarks) {
        this.landmarks.addAll(landmarks);
    }

    public void clearLandmarks() {
        landmarks.clear();
    }

    @Override
    public int getItemCount() {
        return landmarks == null ? 0 : landmarks.size();
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 16dp at density 1.33 is 21.28 + 0.5 = 21.78, giving 21.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Tries the keyword as given, then lower-cased, then upper-cased. Only the first occurrence of
     * the first form found is wrapped in bold tags before the name is parsed as HTML. For example,
     * with keyword "Taipei" and name "taipei 101", the exact form is absent and the lower-case
     * form matches, giving <b>taipei</b> 101. A mixed-case name such as "TaiPei" stays unbolded
     * for keyword "taipei".
     */
    public final Spanned highlightMatch(String name, String targetWord) {

        List<String> keywords = Arrays.asList(targetWord, targetWord.toLowerCase(), targetWord.toUpperCase());

        for (String key : keywords) {
            if (name.indexOf(key) != -1) {
                // Pattern.quote keeps characters such as . or ( in the keyword literal, and
                // Matcher.quoteReplacement does the same for $ and \ in the replacement.
                name = name.replaceFirst(Pattern.quote(key), Matcher.quoteReplacement(String.format("<b>%s</b>", key)));
                break;
            }
        }

        return Html.fromHtml(name);
    }

    public final String formatLocation(Landmark landmark) {
        // Gives the city name followed directly by the area name, with no separator. A blank area
        // (null, empty or whitespace) adds nothing.
        return String.format("%s%s", landmark.getCityName(), StringUtils.isBlank(landmark.getAreaName()) ? "" : landmark.getAreaName());
    }

    public boolean hasHeader() {
        if (landmarks.isEmpty()) {
            return false;
        }
        // A null searchValue on the first landmark marks it as the keyword-search header. An empty
        // list has no header.
        return landmarks.get(0).getSearchValue() == null;
    }

    public final boolean isRoute(Landmark landmark) {
        return "route".equalsIgnoreCase(landmark.getType());
    }

    public void bindArea(ItemViewHolder holder, int position, Landmark landmark) {

        TextView areaText = holder.areaText;

        areaText.setText(formatLocation(landmark));

        boolean isRoute = isRoute(landmark);

        // 路線不顯示所在地區
        areaText.setVisibility(isRoute ? View.GONE : View.VISIBLE);
    }

    public void animateIn(ItemViewHolder holder, int position, Landmark landmark) {

        // Rows that are bound again, or scrolled back up to, are not animated, so each position
        // slides in at most once.
        if (lastAnimatedPosition >= position) {
            return;
        }

        lastAnimatedPosition = position;

        final View itemView = holder.itemView;

        // Measuring with spec 0 (unspecified) gives the row's natural height before layout. The
        // row therefore slides up from one row height below its place to 0.
        itemView.measure(0, 0);

        ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "translationY", itemView.getMeasuredHeight(), 0f);

        // Random duration
        final Random random = new Random();
        // The duration falls between 0 and 332 ms, so rows that appear together finish at
        // different times.
        final int nextInt = random.nextInt(333);
        animator.setDuration(nextInt);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void bindHeader(ItemViewHolder holder, int position) {
        Landmark landmark = landmarks.get(position);
        headerLandmark = landmark;
        // The header's title puts the landmark name inside a bold tag. Its count slot shows a
        // fixed label instead of an item count.
        holder.titleText.setText(Html.fromHtml(String.format("直接搜尋 <b>%s</b> 的物件", landmark.getName())));
        holder.countText.setText("關鍵字");
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        // Header rows return early because their holders have no typeText or areaText for the row
        // binders to use.
        if (holder instanceof HeaderViewHolder) {
            bindHeader(holder, position);
            return;
        }

        Landmark landmark = landmarks.get(position);
        // The keyword comes from the last header bound. With no header bound, the name is shown
        // without bolding.
        String keyword = headerLandmark == null ? null : headerLandmark.getName();
        // bindArea hides the area for routes, so a route's city and area go in front of its name
        // instead, and other rows get no prefix. For example, a route with city "X", area "Y" and
        // name "Z" shows as XYZ.
        String type = isRoute(landmark) ? formatLocation(landmark) : "";
        String name = String.format("%s%s", type, landmark.getName());

        holder.titleText.setText(keyword == null ? name : highlightMatch(name, keyword));

        bindTypeName(holder, position, landmark);
        bindArea(holder, position, landmark);
        bindItemCount(holder, position, landmark);
        animateIn(holder, position, landmark);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 2 is the header type from getItemViewType, and every other type gets the standard row.
        if (viewType == 2) {
            return createHeaderViewHolder(parent, viewType);
        }

        Context ctx = parent.getContext();
        int cst_16 = dpToPx(ctx, 16);

        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ItemViewHolder holder = new ItemViewHolder(container);

        int cst_52 = dpToPx(ctx, 52);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cst_52);

        LinearLayout rootLayout = new LinearLayout(ctx);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setPadding(cst_16, 0, cst_16, 0);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(rootLayout);

        LinearLayout.LayoutParams basicInfoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        basicInfoParams.weight = 1;

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with no parent, so the layout params on its XML root are dropped. The weighted
        // params set next make it fill the width left beside the 90dp count column.
        View basicInfo = inflater.inflate(R.layout.landmark_item_basic, null);
        basicInfo.setLayoutParams(basicInfoParams);
        holder.typeText = basicInfo.findViewById(R.id.txt_type);
        holder.titleText = basicInfo.findViewById(R.id.txt_name);
        holder.areaText = basicInfo.findViewById(R.id.txt_area);

        rootLayout.addView(basicInfo);

        LinearLayout itemCountContainer = new LinearLayout(ctx);

        LinearLayout.LayoutParams itemCountLayoutParams = new LinearLayout.LayoutParams(dpToPx(ctx, 90), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemCountLayoutParams.leftMargin = cst_16;

        itemCountContainer = new LinearLayout(ctx);
        itemCountContainer.setOrientation(LinearLayout.VERTICAL);
        itemCountContainer.setLayoutParams(itemCountLayoutParams);
        itemCountContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rootLayout.addView(itemCountContainer);

        LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        spacerLayoutParams.weight = 1;

        View spacer = new Space(ctx);
        spacer.setLayoutParams(spacerLayoutParams);
        itemCountContainer.addView(spacer);

        LinearLayout.LayoutParams itemCountTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.countText = new TextView(ctx);
        holder.countText.setLayoutParams(itemCountTextLayoutParams);
        holder.countText.setTextSize(14);
        holder.countText.setTextColor(Color.parseColor("#FF7D0A"));

        holder.countText.setSingleLine();
        holder.countText.setEllipsize(TextUtils.TruncateAt.END);

        itemCountContainer.addView(holder.countText);

        return holder;
    }

    public ItemViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        int cst_16 = dpToPx(ctx, 16);

        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ItemViewHolder holder = new HeaderViewHolder(container);

        int cst_52 = dpToPx(ctx, 52);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cst_52);

        LinearLayout rootLayout = new LinearLayout(ctx);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setPadding(cst_16, 0, cst_16, 0);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(rootLayout);

        LinearLayout.LayoutParams basicInfoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        basicInfoParams.weight = 1;

        LinearLayout basicInfo = new LinearLayout(ctx);
        basicInfo.setOrientation(LinearLayout.VERTICAL);
        basicInfo.setLayoutParams(basicInfoParams);
        basicInfo.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(basicInfo);

        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.titleText = new TextView(ctx);
        holder.titleText.setLayoutParams(nameLayoutParams);
        holder.titleText.setTextSize(14);
        holder.titleText.setTextColor(Color.parseColor("#333333"));

        holder.titleText.setSingleLine();
        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);

        basicInfo.addView(holder.titleText);

        LinearLayout.LayoutParams itemCountLayoutParams = new LinearLayout.LayoutParams(dpToPx(ctx, 90), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemCountLayoutParams.leftMargin = cst_16;

        LinearLayout itemCountContainer = new LinearLayout(ctx);
        itemCountContainer.setOrientation(LinearLayout.VERTICAL);
        itemCountContainer.setLayoutParams(itemCountLayoutParams);
        itemCountContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rootLayout.addView(itemCountContainer);

        LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        spacerLayoutParams.weight = 1;

        View spacer = new Space(ctx);
        spacer.setLayoutParams(spacerLayoutParams);
        itemCountContainer.addView(spacer);

        LinearLayout.LayoutParams itemCountTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.countText = new TextView(ctx);
        holder.countText.setLayoutParams(itemCountTextLayoutParams);
        holder.countText.setTextSize(14);
        holder.countText.setTextColor(Color.parseColor("#FF7D0A"));

        holder.countText.setSingleLine();
        holder.countText.setEllipsize(TextUtils.TruncateAt.END);

        itemCountContainer.addView(holder.countText);

        return holder;
    }

    public void bindItemCount(ItemViewHolder holder, int position, Landmark landmark) {

        // The number is formatted first, so the match below finds it at index 0. The span recolors
        // everything after the digits, and the digits keep the text color set when the holder was
        // built. For example, a count of 12 gives a span from 2 to the end.
        String value = String.format("%d 筆物件", landmark.getItemsCount());

        SpannableString itemCount = new SpannableString(value);

        Pattern pattern = Pattern.compile("(\\d+)");
        Matcher matcher = pattern.matcher(value);

        if (matcher.find()) {
            String intStr = matcher.group(1);
            itemCount.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), intStr.length(), value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.countText.setText(itemCount);
    }

    public void bindTypeName(ItemViewHolder holder, int position, Landmark landmark) {
        holder.typeText.setText(landmark.getTypeName());
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a header, and only while hasHeader holds. All other positions use
        // the default type 0.
        if (hasHeader() && position == 0) {
            return 2;
        }
        return super.getItemViewType(position);
    }
}
