/*
 * Builds and binds rows for a property search list, creating most of its views in code. When
 * getView gets no recycled view, it assembles a header, a community card with an expert row, a
 * bordered listing card, a divider and an end-of-list hint, and keeps those views in an
 * ItemViewHolder stored as the row tag. Each later call rebinds them from the Item at that
 * position. Binding position 0 sets selectedCommunity, selectedExpert and expertVisible, which
 * other binds read, so bindCommunity runs first. Two position-keyed maps keep measured outcomes
 * (tag collapse, near-POI two-line form) for rebinds. ItemActionListener must be set before the
 * first row is built.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.CommunityRankType;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemCommunity;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.RkyTag;

import app.synovel.EllipsisChecker;
import app.synovel.HtmlSpanBuilder;
import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import popup.PopupUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import androidx.appcompat.widget.LinearLayoutCompat;

public class ItemListAdapter extends ArrayAdapter<Item> {
    public final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Receives user actions and answers the mode queries. addMoreHint, getView, bindFavorite and
     * bindCommunityDivider call isRecommendMode without a null check, so this must be set before
     * rows are built.
     */
    public ItemActionListener actionListener;
    /**
     * Used to create every view and to load resources. loadCover casts getContext() to Activity,
     * so the adapter must be built with an Activity context.
     */
    public Context context;
    public ImageLoader imageLoader;
    public List<Item> items;
    /**
     * Community results for the current search, searched by findCommunityByHid. setCommunities
     * replaces the reference and mergeCommunities appends to that same list object in place, so
     * the caller's list is shared.
     */
    public List<ItemSearchResult.Community> communities;
    /**
     * Expert list of the first community at the time setCommunities ran; mergeCommunities does not
     * update it.
     */
    public List<ItemSearchResult.CommunityExpert> experts;
    /**
     * Set only while binding position 0. Any non-null value means community mode
     * (isCommunityMode), which changes header styling and hides the address line and the per-item
     * rank line.
     */
    public ItemSearchResult.Community selectedCommunity;
    /**
     * First entry of experts, chosen together with selectedCommunity when position 0 is bound;
     * null when there are no experts.
     */
    public ItemSearchResult.CommunityExpert selectedExpert;
    public final boolean hasCommunity = false;
    /**
     * Search keyword that bindTitle highlights in the position-0 header; null or empty means no
     * keyword sentence.
     */
    public String keyword;
    /**
     * HTML strings for the header above the first recommended item that follows a non-recommended
     * one. bindTitle calls indexOf and replaceAll on them in community mode, so both must be
     * non-null once such a row is bound.
     */
    public String recommendTitle;
    public String recommendSubtitle;
    /**
     * Set by showAll. While false, the expert prompt and the last-row hint appear only after a 1 s
     * delay, and the end notice stays hidden.
     */
    public boolean listComplete;
    /**
     * Whether the position-0 expert row was shown. bindExpert does nothing while this is false, so
     * the second expert prompt depends on position 0 having been bound.
     */
    public boolean expertVisible;
    /**
     * Keeps the follow-community tooltip to at most one showing for the life of the adapter.
     */
    public boolean popupShown = false;
    /**
     * Keys from communityKey for every community taken in; mergeCommunities uses them to skip
     * duplicates. setCommunities appends without clearing, so keys from earlier lists remain.
     */
    public List<String> addedKeys = Collections.synchronizedList(new ArrayList<>());

    // position -> 1 once the near-POI line has been split into its two-line form
    public ConcurrentMap<Integer, Integer> expandedPositions = new ConcurrentHashMap<>();

    // position -> index of the first tag that no longer fits
    public ConcurrentMap<Integer, Integer> collapsedCounts = new ConcurrentHashMap<>();

    /**
     * The list goes to ArrayAdapter, which backs getItem, getCount and appendItems. The resource
     * id is 0 because getView never inflates from the adapter's resource.
     */
    public ItemListAdapter(Context context, List<Item> items) {
        super(context, 0, items);
        this.context = context;
        this.items = new ArrayList<>(items);
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Also takes experts from the first community (null when the list is null or empty) and
     * records each community's key. A null list sets communities and experts to null and returns
     * before touching addedKeys.
     */
    public void setCommunities(List<ItemSearchResult.Community> communities) {
        this.communities = communities;
        this.experts = (communities != null && !communities.isEmpty()) ?
                communities.get(0).getListExpert() : null;
        log.info("comms list: " + communities);
        if (communities == null) {
            return;
        }
        for (ItemSearchResult.Community comm : communities) {
            this.addedKeys.add(this.communityKey(comm));
        }
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setRecommendTexts(String title, String subtitle) {
        this.recommendTitle = title;
        this.recommendSubtitle = subtitle;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Adds a 1dp gray line with 20dp insets on both sides; bindPriorSpecDivider decides on every
     * bind whether it shows.
     */
    public void addDivider(ViewGroup parent, ItemViewHolder holder) {
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
        dividerParams.leftMargin = dpToPx(20);
        dividerParams.rightMargin = dpToPx(20);

        View dividerView = new View(this.context);
        holder.dividerView = dividerView;

        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(Color.parseColor("#CBCBCB"));

        parent.addView(dividerView);
    }

    /**
     * Views of one inflated community row, filled by addCommunityRow and bound by bindCommunity.
     */
    public static class CommunityViewHolder {
        public View root;
        public LinearLayout container;
        public ImageView logo;
        public ImageButton favoriteButton;
        public TextView titleText;
        public TextView detailTitle;
        public TextView areaText;
        public TextView roomText;
        public View priceSection;
        public TextView priceTitle;
        public TextView rankText;
        public TextView detailLink;
        public View realpriceLink;
        public View headerDivider;
    }

    /**
     * Views of one inflated expert row. promptLayout is set only on the second holder, where it
     * wraps the hint text and that expert row.
     */
    public static class ExpertViewHolder {
        public View root;
        public CircleImageView avatar;
        public TextView nicknameText;
        public TextView companyText;
        public View phoneButton;
        public View promptLayout;
    }

    /**
     * All views of one list row, created once and stored as the row's tag. endVisible and the two
     * Runnables carry state from one bind of the row to the next; bindCommunityDivider cancels the
     * pending Runnables before it posts new ones.
     */
    public static class ItemViewHolder {
        public ImageView coverImage;
        public TextView nameText;
        public ImageButton favoriteButton;
        public TextView sizeText;
        public TextView sizeDetailText;
        public TextView addressText;
        public TextView strikePriceText;
        public TextView priceText;
        public LinearLayout addressLayout;
        public View rowView;
        public View footerView;
        public View dividerView;
        public LinearLayout headerContainer;
        public View titleDivider;
        public TextView hotTitle;
        public TextView statusText;
        public TextView hotSubtitle;
        public View nearPoiDivider;
        public View nearPoiRow;
        public TextView nearPoiTitle;
        public TextView nearPoiDistance;
        public TextView nearPoiDetail;
        public View nearPoiTail;
        public LinearLayout rkyTagLayout;
        public TextView visitedText;
        public TextView newTag;
        public View viewedOverlay;
        public LinearLayout borderLayout;
        public View communityContainer;
        public ExpertViewHolder secondExpertHolder = new ExpertViewHolder();

        public CommunityViewHolder communityHolder = new CommunityViewHolder();
        public ExpertViewHolder expertHolder = new ExpertViewHolder();
        public TextView rankText;
        public TextView endNotice;
        public boolean endVisible;
        public Runnable promptRunnable;
        public Runnable footerRunnable;

    }

    /**
     * Shows a full heart when pressed or selected and an empty heart otherwise. The empty state
     * set goes last because a StateListDrawable uses the first entry that matches, and an empty
     * set matches every state. Both fades take 233 ms.
     */
    public StateListDrawable createButtonStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(233);
        drawable.setEnterFadeDuration(233);

        drawable.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.ic_heart_full));
        drawable.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(R.drawable.ic_heart_full));
        drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.ic_heart_empty));

        return drawable;
    }

    /**
     * Two gradient layers sit over the cover. The first spans from the top to 50dp above the
     * bottom and fades from translucent black to transparent. The second spans from 50dp below the
     * top to the bottom and fades back to black. On the 200dp cover these are 0–150dp and
     * 50–200dp.
     */
    public Drawable createShadowDrawable() {

        int colorBg1 = Color.parseColor("#64000000");
        int colorBg2 = Color.parseColor("#00ACACAC");
        int colorBg3 = Color.parseColor("#00ACACAC");
        int[] colors = new int[]{colorBg1, colorBg2, colorBg3};

        GradientDrawable topRoundedRect = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        topRoundedRect.setShape(GradientDrawable.RECTANGLE);
        topRoundedRect.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topRoundedRect.setDither(true);

        colors = new int[]{colorBg2, colorBg3, colorBg1};
        GradientDrawable bottomRoundedRect = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            colors);
        bottomRoundedRect.setShape(GradientDrawable.RECTANGLE);
        bottomRoundedRect.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomRoundedRect.setDither(true);

        LayerDrawable d = new LayerDrawable(new Drawable[]{topRoundedRect, bottomRoundedRect});

        int heightPx = dpToPx(50);
        d.setLayerInset(0, 0, 0, 0, heightPx);
        d.setLayerInset(1, 0, heightPx, 0, 0);

        return d;
    }

    /**
     * Nests the community row inside two centered vertical LinearLayouts. addCommunityRow must run
     * before addExpertSection, because it sets holder.communityHolder.container, which is where
     * the expert row goes.
     */
    public void addCommunitySection(ViewGroup root, ItemViewHolder holder) {
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout topView = new LinearLayout(context);
        topView.setId(AndroidUtils.generateUniqueViewId());
        topView.setLayoutParams(rootParams);
        topView.setOrientation(LinearLayout.VERTICAL);
        topView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout circleView = new LinearLayout(context);
        circleView.setId(AndroidUtils.generateUniqueViewId());
        circleView.setLayoutParams(topParams);
        circleView.setOrientation(LinearLayout.VERTICAL);
        circleView.setGravity(Gravity.CENTER);

        addCommunityRow(circleView, holder);

        addExpertSection(holder.communityHolder.container, holder);

        topView.addView(circleView);

        root.addView(topView);
    }

    public final void addExpertSection(ViewGroup container, ItemViewHolder holder) {
        addExpertRow(container, holder, false);
    }

    /**
     * Inflates item_expert into container and records its views in the row's first expert holder
     * or, when isSecond is true, in its second. Setting a click listener, even an empty one, makes
     * the row clickable.
     */
    public final void addExpertRow(ViewGroup container, ItemViewHolder holder, boolean isSecond) {
        View expertRow = LayoutInflater.from(context).inflate(R.layout.item_expert, null, false);
        container.addView(expertRow);
        ExpertViewHolder expertHolder = isSecond ? holder.secondExpertHolder : holder.expertHolder;

        expertHolder.root = expertRow;
        expertHolder.avatar = expertRow.findViewById(R.id.expertAvatar);
        expertHolder.nicknameText = expertRow.findViewById(R.id.expertNickname);
        expertHolder.companyText = expertRow.findViewById(R.id.expertCompany);
        expertHolder.phoneButton = expertRow.findViewById(R.id.expertPhone);

        expertHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Inflates the community row, fills holder.communityHolder and adds a hidden heart button
     * beside the logo. The logo's parent must be a RelativeLayout, because the cast and
     * createTopRightButton depend on it. bindCommunity later shows the heart for the selected
     * community only.
     */
    public final void addCommunityRow(ViewGroup container, ItemViewHolder holder) {
        View communityRow = LayoutInflater.from(context).inflate(R.layout.item_community, null, false);
        container.addView(communityRow);

        CommunityViewHolder ch = holder.communityHolder;
        ch.root = communityRow;
        ch.container = communityRow.findViewById(R.id.communityContainer);

        ch.logo = communityRow.findViewById(R.id.communityLogo);

        RelativeLayout logoParent = (RelativeLayout) ch.logo.getParent();

        ch.favoriteButton = createTopRightButton(logoParent);
        ch.favoriteButton.setVisibility(View.GONE);
        ch.titleText = communityRow.findViewById(R.id.communityTitle);

        View decoration = communityRow.findViewById(R.id.communityTitleDecoration);
        AndroidUtils.setViewBackground(decoration, new TagDrawable(context));
        ch.detailTitle = communityRow.findViewById(R.id.communityDetailTitle);
        ch.areaText = communityRow.findViewById(R.id.communityArea);
        ch.roomText = communityRow.findViewById(R.id.communityRoom);
        ch.priceSection = communityRow.findViewById(R.id.communityPriceSection);
        ch.priceTitle = communityRow.findViewById(R.id.communityPriceTitle);
        ch.realpriceLink = communityRow.findViewById(R.id.communityRealpriceLink);
        ch.headerDivider = communityRow.findViewById(R.id.communityHeaderDivider);
        ch.rankText = communityRow.findViewById(R.id.communityRank);
        ch.detailLink = communityRow.findViewById(R.id.communityDetailLink);

        ch.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tapping the price section opens a titled dialog that explains how the community's
        // average transaction unit price and its counting period are worked out.
        ch.priceSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AndroidUtils.createTitledMessageDialog(context, "社區實價登錄",
                        "・實價平均成交單價計算說明：該社區最近成交筆數計算出的平均單價，並已排除1樓、店面、車位，及親友等特殊交易。<br>" +
                        "<br>・計算實價交易筆數的週期，採變動週期(半年內/一年內/兩年內)，為了給您最新的實價交易資訊。")
                        .create().show();

            }
        });
    }

    public final ImageButton createTopRightButton(RelativeLayout tarParent) {
        return createIconButton(tarParent, true);
    }

    public final ImageButton createBottomLeftButton(RelativeLayout tarParent) {
        return createIconButton(tarParent, false);
    }

    /**
     * Both variants align to the parent's top right, since only ALIGN_PARENT_RIGHT is added. They
     * differ only in margin: 2dp for the top-right variant and 5dp otherwise. The button is not
     * focusable, so it does not take focus from the list row. Its padding is 20 raw pixels, not
     * dp.
     */
    public final ImageButton createIconButton(RelativeLayout tarParent, boolean isTopRight) {
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = isTopRight ? 2 : 5;

        logoParams.rightMargin = dpToPx(margin);
        logoParams.topMargin = dpToPx(margin);

        ImageButton button = new ImageButton(context);


        button.setPadding(20, 20, 20, 20);
        button.setAdjustViewBounds(false);
        button.setFocusable(false);
        button.setFocusableInTouchMode(false);
        button.setLayoutParams(logoParams);
        button.setImageDrawable(createButtonStateDrawable());
        button.setBackgroundColor(Color.TRANSPARENT);
        tarParent.addView(button);

        return button;

    }

    /**
     * Builds the 200dp cover from the image, shadow, viewed overlay and label, heart button and
     * bottom-left title row, in that order. In a RelativeLayout later children draw on top, so the
     * title and heart stay above the shadow and overlay.
     */
    public void addCoverSection(ViewGroup parentLayout, ItemViewHolder holder) {
        LinearLayout.LayoutParams entireCoverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(200));

        RelativeLayout coverLayout = new RelativeLayout(context);
        coverLayout.setLayoutParams(entireCoverParams);
        parentLayout.addView(coverLayout);


        ImageView coverImage = new ImageView(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverImage.setLayoutParams(params1);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverLayout.addView(coverImage);

        holder.coverImage = coverImage;
        addTopShadow(coverLayout);
        addViewedBadge(coverLayout, holder);
        holder.favoriteButton = createBottomLeftButton(coverLayout);

        RelativeLayout.LayoutParams titleContainerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleContainerParams.leftMargin = dpToPx(10);
        titleContainerParams.bottomMargin = dpToPx(10);

        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setLayoutParams(titleContainerParams);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        coverLayout.addView(titleContainer);

        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagParams.rightMargin = dpToPx(6);

        // Badge for new listings, hidden until bindNewBadge finds item.isNew() true.
        TextView tagView = RkyTag.newArrival.getRkyTag(context);
        holder.newTag = tagView;
        tagView.setLayoutParams(tagParams);
        tagView.setLayoutParams(tagParams);
        tagView.setVisibility(View.GONE);
        titleContainer.addView(tagView);

        LinearLayout.LayoutParams titleHolderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Listing name on one line, cut with an ellipsis at the end when too long.
        TextView titleText = new TextView(context);
        holder.nameText = titleText;
        titleText.setLayoutParams(titleHolderParams);
        titleText.setMinLines(1);
        titleText.setSingleLine();
        titleText.setTextSize(16f);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextColor(Color.WHITE);
        titleContainer.addView(titleText);

    }

    /**
     * Inflates item_price_info and stores its views. The near-POI views stored here are later
     * handed to PriceTextRunnable by bindNearPoi.
     */
    public void addPriceInfo(ViewGroup parent, ItemViewHolder holder) {
        View infoView = View.inflate(context, R.layout.item_price_info, null);
        parent.addView(infoView);
        holder.addressLayout = infoView.findViewById(R.id.addressLayout);
        holder.addressText = infoView.findViewById(R.id.addressText);
        holder.sizeText = infoView.findViewById(R.id.sizeText);
        holder.sizeDetailText = infoView.findViewById(R.id.sizeDetailText);
        holder.nearPoiDivider = infoView.findViewById(R.id.nearPoiDivider);
        holder.nearPoiRow = infoView.findViewById(R.id.nearPoiRow);
        holder.nearPoiTitle = infoView.findViewById(R.id.nearPoiTitle);
        holder.nearPoiDistance = infoView.findViewById(R.id.nearPoiDistance);
        holder.nearPoiDetail = infoView.findViewById(R.id.nearPoiDetail);
        holder.nearPoiTail = infoView.findViewById(R.id.nearPoiTail);
        holder.priceText = infoView.findViewById(R.id.priceText);
        // the original price is shown struck through
        Paint paint = (holder.strikePriceText = infoView.findViewById(R.id.strikePriceText)).getPaint();
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        paint.setAntiAlias(true);
        holder.rkyTagLayout = infoView.findViewById(R.id.rkyTagLayout);
        holder.rankText = infoView.findViewById(R.id.itemCommunityRank);
    }

    /**
     * Header block shown above certain rows; bindTitle sets its text, styling and visibility on
     * every bind, so the title text set here is always replaced or hidden. The empty click
     * listener makes the block clickable.
     */
    public void addTitleSection(ViewGroup parentOfRootLayout, ItemViewHolder holder) {
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.topMargin = dpToPx(8);
        rootLayoutParams.bottomMargin = dpToPx(8);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(rootLayoutParams);
        holder.headerContainer = rootLayout;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        parentOfRootLayout.addView(rootLayout);

        AndroidUtils.setViewBackground(rootLayout, context.getResources().getDrawable(R.drawable.bg_home_feature_section));

        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);

        rootLayout.addView(titleContainer);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView titleText = new TextView(context);
        holder.hotTitle = titleText;
        titleText.setLayoutParams(titleParams);
        titleText.setTextSize(20f);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setText("搶手物件 立即看");
        titleContainer.addView(titleText);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(1));
        dividerParams.leftMargin = dpToPx(6);
        View divider = new View(context);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(Color.parseColor("#cbcbcb"));
        holder.titleDivider = divider;
        titleContainer.addView(divider);

        LinearLayout.LayoutParams hotSubtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hotSubtitleParams.topMargin = dpToPx(4);
        TextView hotSubtitleText = new TextView(context);
        holder.hotSubtitle = hotSubtitleText;
        hotSubtitleText.setLayoutParams(hotSubtitleParams);
        hotSubtitleText.setTextSize(14f);
        hotSubtitleText.setTextColor(Color.parseColor("#333333"));
        // Starts hidden; bindTitle shows it only for the recommendation header.
        hotSubtitleText.setVisibility(View.GONE);
        hotSubtitleText.setSingleLine(true);
        hotSubtitleText.setEllipsize(TextUtils.TruncateAt.END);
        rootLayout.addView(hotSubtitleText);
    }

    /**
     * When no list is held yet, this does the same as setCommunities. Otherwise it appends only
     * communities whose key is not yet in addedKeys. For example, while holding key 'A;;;X', a new
     * list with A/X and B/Y appends only B/Y. A null new list changes nothing.
     */
    public void mergeCommunities(List<ItemSearchResult.Community> newCommunities) {
        if (communities == null) {
            setCommunities(newCommunities);
        } else {
            if (newCommunities == null) {
                return;
            }
            for (ItemSearchResult.Community c : newCommunities) {
                String k = communityKey(c);
                if (!addedKeys.contains(k)) {
                    communities.add(c);
                    addedKeys.add(k);
                }
            }
        }
    }

    /**
     * Joins area name and community name with ';;;', so area 'A' and community 'X' give 'A;;;X'.
     * String.format writes null fields as 'null'.
     */
    public final String communityKey(ItemSearchResult.Community comm) {
        return String.format("%s;;;%s", comm.getArea_name(), comm.getCommunity());
    }

    /**
     * Builds the end-of-list block: a ConstraintLayout holding the inflated hint row and, below
     * it, the hidden second-expert prompt. It calls actionListener.isRecommendMode, so the
     * listener must already be set. getView sets the status text's content, padding and gravity
     * later.
     */
    public void addMoreHint(ViewGroup parentLayout, ItemViewHolder holder) {
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ConstraintLayout root = new ConstraintLayout(context);
        root.setId(AndroidUtils.generateUniqueViewId());
        root.setLayoutParams(rootParams);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.communityContainer = root;

        parentLayout.addView(root);

        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_more_review, null, false);

        View emptyHintWindow = rowView.findViewById(R.id.emptyHintWindow);
        TextView statusText = rowView.findViewById(R.id.searchItemStatusHint);
        // Gray text is applied unless recommend mode and community mode both hold when the row is
        // built. Rows are reused, so the color chosen at build time stays.
        if (!actionListener.isRecommendMode() || !isCommunityMode()) {
            statusText.setTextColor(Color.parseColor("#666666"));
        }
        statusText.setTextSize(14f);

        // Recommend mode gets a flat pink background; otherwise the status hint drawable is used.
        if (actionListener.isRecommendMode()) {
            emptyHintWindow.setBackgroundColor(Color.parseColor("#FFF5F8"));
        } else {
            AndroidUtils.setViewBackground(emptyHintWindow, context.getResources().getDrawable(R.drawable.itm_status_hint_background));
        }

        holder.statusText = statusText;

        // Track-community button inside the hint row; getView shows it only on row 0 of a new
        // search in recommend mode.
        holder.footerView = rowView.findViewById(R.id.trackCommunityButton);
        holder.footerView.setVisibility(View.GONE);


        holder.rowView = rowView;
        root.addView(rowView);


        LinearLayout expertLayout = new LinearLayout(context);
        ConstraintLayout.LayoutParams expertParams = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int margin = dpToPx(4);
        expertLayout.setId(AndroidUtils.generateUniqueViewId());
        // The prompt is constrained below rowView by id, so rowView needs one; an id already set
        // by the inflated layout is kept.
        if (rowView.getId() == View.NO_ID) {
            rowView.setId(AndroidUtils.generateUniqueViewId());
        }
        expertParams.topToBottom = rowView.getId();
        expertParams.setMargins(0, margin, 0, 0);
        expertLayout.setLayoutParams(expertParams);
        expertLayout.setOrientation(LinearLayout.VERTICAL);
        expertLayout.setGravity(Gravity.CENTER);

        TextView hintText = new TextView(context);
        hintText.setId(View.generateViewId());
        hintText.setPadding(0, margin * 10, 0, margin * 2);
        hintText.setGravity(Gravity.CENTER_HORIZONTAL);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintText.setText(Html.fromHtml("想了解本社區更多待售物件 請聯絡<b>社區專家</b>幫您代尋！"));
        expertLayout.addView(hintText);
        // The hint text and the second expert row together form the prompt; bindCommunityDivider
        // decides when it shows.
        addSelectedExpertRow(expertLayout, holder);
        expertLayout.setVisibility(View.GONE);
        holder.secondExpertHolder.promptLayout = expertLayout;
        root.addView(expertLayout);


    }

    public final void addSelectedExpertRow(ViewGroup container, ItemViewHolder holder) {
        addExpertRow(container, holder, true);
    }

    /**
     * Adds a full-size view over the cover with the createShadowDrawable gradient as its
     * background, tagged 'topshadow'.
     */
    public void addTopShadow(ViewGroup parentLayout) {
        RelativeLayout.LayoutParams shadow_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        View mansion_gradient_shadow = new View(context);
        mansion_gradient_shadow.setTag("topshadow");
        mansion_gradient_shadow.setLayoutParams(shadow_params);

        AndroidUtils.setViewBackground(mansion_gradient_shadow, createShadowDrawable());

        parentLayout.addView(mansion_gradient_shadow);
    }

    /**
     * Adds a 30% white overlay over the cover and a black label 140dp from its top. Both start
     * hidden, and bindVisited shows or hides them together and replaces the label's initial text.
     */
    public void addViewedBadge(ViewGroup parentLayout, ItemViewHolder holder) {
        RelativeLayout.LayoutParams grayFilterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        View grayFilter = new View(context);
        grayFilter.setAlpha(0.3f);
        grayFilter.setLayoutParams(grayFilterParams);
        grayFilter.setBackgroundColor(Color.WHITE);
        grayFilter.setVisibility(View.GONE);

        holder.viewedOverlay = grayFilter;

        parentLayout.addView(grayFilter);

        RelativeLayout.LayoutParams visitedTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        visitedTextParams.topMargin = dpToPx(140);

        TextView visitedText = new TextView(context);
        visitedText.setLayoutParams(visitedTextParams);
        int bigPaddingSize = dpToPx(4);
        int smallPaddingSize = dpToPx(3);
        visitedText.setPadding(bigPaddingSize, smallPaddingSize, bigPaddingSize, smallPaddingSize);
        visitedText.setText("5分鐘前看過");
        visitedText.setTextColor(Color.WHITE);
        visitedText.setBackgroundColor(Color.BLACK);
        visitedText.setLayoutParams(visitedTextParams);
        visitedText.setTextSize(12);
        holder.visitedText = visitedText;

        parentLayout.addView(visitedText);
    }

    /**
     * Builds the full row tree once per new row and afterwards only rebinds. Bind order matters:
     * bindCommunity comes first because at position 0 it sets selectedCommunity, selectedExpert
     * and expertVisible. bindTitle, bindCommunityDivider, bindSubtitle and the rank and end-notice
     * checks read those values. bindCommunityDivider reads holder.endVisible before it is updated
     * further down, so it sees the value from this holder's previous bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ItemViewHolder holder;
        Item item = getItem(position);

        if (rowView == null) {
            holder = new ItemViewHolder();

            // Card padding is 18dp horizontally and half that vertically. Integer division rounds
            // an odd pixel count down, so 27 px gives 13 px.
            int totalHorizontalPadding = dpToPx(18);//18dp
            int verticalInterval = totalHorizontalPadding / 2;

            LinearLayout parentLayout = new LinearLayout(context);
            parentLayout.setOrientation(LinearLayout.VERTICAL);

            AbsListView.LayoutParams defaultRootlayoutParams = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parentLayout.setLayoutParams(defaultRootlayoutParams);


            // The order of these addView calls fixes the vertical order: header, community card,
            // listing card, divider, end-of-list hint.
            addTitleSection(parentLayout, holder);
            addCommunitySection(parentLayout, holder);

            ConstraintLayout cardHost = new ConstraintLayout(context);
            cardHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            parentLayout.addView(cardHost);


            RelativeLayout cardLayout = new RelativeLayout(context);

            cardLayout.setId(AndroidUtils.generateUniqueViewId());
            cardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            cardHost.addView(cardLayout);

            addDivider(parentLayout, holder);

            addMoreHint(parentLayout, holder);

            LinearLayout rootLayout = new LinearLayout(context);
            rootLayout.setPadding(totalHorizontalPadding, verticalInterval, totalHorizontalPadding, verticalInterval);
            rootLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams defaultrootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(defaultrootLayoutParams);
            cardLayout.addView(rootLayout);

            // The 1dp padding inside the 1dp stroke keeps content clear of the border;
            // bindFavorite recreates the border and padding on every bind.
            LinearLayout borderLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            borderLayout.setLayoutParams(borderParams);
            AndroidUtils.setViewBackground(borderLayout, createBorderDrawable(false));

            int border = dpToPx(1);
            borderLayout.setPadding(border, border, border, border);
            holder.borderLayout = borderLayout;

            rootLayout.addView(borderLayout);

            LinearLayout contentLayer = new LinearLayout(context);
            contentLayer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayer.setLayoutParams(contentParams);

            borderLayout.addView(contentLayer);

            addCoverSection(contentLayer, holder);

            addPriceInfo(contentLayer, holder);

            // End notice under the card; it shows only on the last recommended row of a completed
            // community list.
            TextView noMore = createEmptyFooter();
            holder.endNotice = noMore;

            rootLayout.addView(noMore);

            parentLayout.setTag(holder);
            rowView = parentLayout;
        } else {
            holder = (ItemViewHolder) rowView.getTag();
        }

        bindCommunity(holder, item, position);
        bindTitle(holder, item, position);
        bindPriorSpecDivider(holder.dividerView, item, position);
        bindCommunityDivider(holder, item, position);
        bindFavorite(holder, item);
        bindNewBadge(holder.newTag, item);
        holder.nameText.setText(item.getHname());
        bindFavoriteButton(holder.favoriteButton, item);

        bindSizeInfo(holder.sizeText, holder.sizeDetailText, item);
        bindSubtitle(holder.addressText, holder.addressLayout, item);
        bindMaxPrice(holder.strikePriceText, item);
        holder.priceText.setText(item.getPrice());
        bindNearPoi(holder.nearPoiRow, holder.nearPoiDivider,
                holder.nearPoiTitle, holder.nearPoiDistance, holder.nearPoiDetail, holder.nearPoiTail, item, position);
        loadCover(holder.coverImage, item.getCover());
        bindRkyTags(holder.rkyTagLayout, item, position);
        bindVisited(holder, item, position);

        // The per-item rank line shows only outside community mode. It also needs zipcode, name
        // and rank all present, a rank other than '0', and a known rank type name.
        ItemCommunity itemCommunity = item.getItemCommunity();
        boolean showRank = false;
        if (isCommunityMode() || itemCommunity == null) {

        } else {
            String zip = itemCommunity.getZipcode();
            String name = itemCommunity.getName();
            String rank = itemCommunity.getRank();
            CommunityRankType type = CommunityRankType.getByName(itemCommunity.getRankType());
            if (StringUtils.isNotEmpty(zip) && StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(rank) && !"0".equals(rank) && type != null) {
                holder.rankText.setText(type.getSellListItemTxt(zip, rank));

                holder.rankText.setCompoundDrawablesWithIntrinsicBounds(type.getIconRes(), 0, 0, 0);
                showRank = true;
            }
        }
        holder.rankText.setVisibility(showRank ? View.VISIBLE : View.GONE);


        // For example, in community mode after showAll, a 10-item list shows the notice only at
        // position 9, and only if that item is recommended.
        boolean showEndNotice = this.selectedCommunity != null && this.listComplete && item.isRecom() && position == getCount() - 1;
        holder.endNotice.setVisibility(showEndNotice ? View.VISIBLE : View.GONE);
        holder.endVisible = showEndNotice;

        boolean isRecommend = actionListener.isRecommendMode();
        // isNewSearch already requires position 0, so showTrackButton holds only on the first row,
        // in recommend mode, for a new search.
        boolean isNewSearch = position == 0 && actionListener.isNewSearch();
        boolean showTrackButton = position == 0 && isRecommend && isNewSearch;

        holder.footerView.setVisibility(showTrackButton ? View.VISIBLE : View.GONE);

        View favoriteButton = holder.favoriteButton;
        // The listener is replaced on each bind and captures this bind's showTrackButton and
        // favoriteButton, so a reused row does not act on an earlier position's values.
        holder.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showTrackButton) {
                    return;
                }
                if (actionListener == null) {
                    return;
                }
                actionListener.onCommunityClick(favoriteButton, selectedCommunity);
            }
        });

        // Picks one of three messages: recommend mode on a new search (with a blue 'track
        // community' phrase), recommend mode otherwise, or the all-viewed message outside
        // recommend mode.
        holder.statusText.setText(isRecommend
                ? (isNewSearch
                        ? new HtmlSpanBuilder("很抱歉！目前沒有符合您需求的待售房屋，")
                                .addChild(new HtmlSpanBuilder("請重新搜尋或")).addChild(new HtmlSpanBuilder(" 點擊追蹤社區 ").setColor("#0C87DD"))
                                .addChild(new HtmlSpanBuilder("新物件上架時通知您。")).toSpanned()
                        : new HtmlSpanBuilder("很抱歉！目前沒有符合您需求的房屋，請放寬搜尋條件或重新搜尋。").toSpanned())
                : new HtmlSpanBuilder("符合條件的房屋已瀏覽完畢！").toSpanned());

        int smallPadding = dpToPx(8);
        int largePadding = dpToPx(10);

        int verticalPadding = !isRecommend ? smallPadding : largePadding;
        // Outside recommend mode the padding is 8dp on all sides. Recommend mode uses 10dp,
        // widened horizontally to (10+8)×2 = 36dp when the track button shows.
        int horizontalPadding = !showTrackButton ? verticalPadding : ((largePadding + smallPadding)*2);
        holder.statusText.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);

        holder.statusText.setGravity(isRecommend ? Gravity.LEFT : Gravity.CENTER);
        return rowView;
    }

    /**
     * Static accessor used by PriceTextRunnable.
     */
    public static ConcurrentMap getExpandedPositions(ItemListAdapter adapter) {
        return adapter.expandedPositions;
    }

    /**
     * Draws a 1dp stroke with 2dp corners on a transparent fill. The stroke is orange when
     * addBolder is true, otherwise gray with alpha 85 of 255, about a third.
     */
    public Drawable createBorderDrawable(boolean addBolder) {
        int borderWidth = dpToPx(1);
        int cornerRadius = dpToPx(2);

        GradientDrawable border = new GradientDrawable();
        border.setCornerRadii(new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        border.setStroke(borderWidth, Color.parseColor(addBolder ? "#d96c00" : "#999999"));
        border.setColor(Color.TRANSPARENT);
        border.setShape(GradientDrawable.RECTANGLE);

        if (!addBolder) {
            border.setAlpha(85);
        }
        return new LayerDrawable(new Drawable[]{border});
    }

    /**
     * Skips loading while the hosting Activity is finishing; getContext() must be an Activity, or
     * the cast throws.
     */
    public void loadCover(final ImageView imageView, String image) {
        if (!((Activity)getContext()).isFinishing()) {

            SpinnerGlideLoader.createSpinnerRequest(getContext())
                    .load(image)
                    .into(imageView);
        }

    }

    /**
     * Finds the community whose on_hid matches the item. Position 0 also falls back to the first
     * community, and it is the only place selectedCommunity and selectedExpert are set; both stay
     * until position 0 is bound again. Without a community, the community card and the expert row
     * are hidden and nothing else here runs.
     */
    public void bindCommunity(final ItemViewHolder holder, final Item item, final int position) {
        ItemSearchResult.Community comm = findCommunityByHid(item);
        if (position == 0) {
            if (comm == null) {
                comm = this.communities != null && this.communities.size() > 0 ? this.communities.get(0) : null;
            }
            selectedCommunity = comm;
            selectedExpert = this.experts != null && !this.experts.isEmpty() ?
                    this.experts.get(0) : null;
        }

        if (comm == null) {
            holder.communityHolder.root.setVisibility(View.GONE);
            holder.expertHolder.root.setVisibility(View.GONE);
            return;
        }

        String community = comm.getCommunity();
        String logo = comm.getImage();
        String areaName = comm.getArea_name();
        String road = comm.getRoad();
        String ageDesc = comm.getAgeDesc();
        String rooms = comm.getRooms();

        String realtitle = comm.getRealpriceTitle();
        String realUnit = comm.getRealpriceUnit();
        String realUrl = comm.getRealpriceUrl();
        String comUrl = comm.getDetailUrl();
        String zipcode = comm.getZipcode();
        String rankType = comm.getRankType();
        Map<String, String> rankMap = comm.getRankUrlParams();
        int rank = comm.getRank();

        CommunityViewHolder ch = holder.communityHolder;
        ch.root.setVisibility(View.VISIBLE);
        // Shows the divider above the card when the previous item is recommended.
        ch.headerDivider.setVisibility(position != 0 && getItem(position - 1).isRecom() ? View.VISIBLE : View.GONE);

        // Without a logo URL, a placeholder image and the name text are shown; with one, the name
        // is hidden and ImageLoader fills the logo view.
        if (StringUtils.isEmpty(logo)) {
            ch.logo.setImageResource(R.drawable.communitylogo_shade);
            ch.titleText.setText(community);
            ch.titleText.setVisibility(View.VISIBLE);
        } else {
            ch.titleText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(logo, ch.logo);
        }

        // Selection is decided by comparing ids; the heart appears only for the selected
        // community.
        boolean isSelected = selectedCommunity != null && selectedCommunity.getId() == comm.getId();

        ch.favoriteButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if (isSelected) {
            ch.favoriteButton.setSelected(comm.isFavorite());
        }

        ItemSearchResult.Community boundCommunity = comm;
        // The click flips the button to the opposite of the community's stored favorite flag and
        // reports it. The community object itself is not changed here, so the listener has to
        // update it.
        ch.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelected) {
                    return;
                }
                ((ImageButton)v).setSelected(!boundCommunity.isFavorite());
                actionListener.onCommunityFavoriteClick(v, boundCommunity);
            }
        });

        // Shows a tooltip under the heart of the selected community at row 0. It is posted 500 ms
        // later so the anchor has a window position. A y of 0 means the anchor is not placed yet,
        // so the attempt is dropped and popupShown stays false, letting a later bind retry. Once
        // shown, the tooltip is dismissed after 3 s.
        if (isSelected && position == 0) {
            BubbleLayout bubble = (BubbleLayout) LayoutInflater.from(getContext()).inflate(R.layout.popup, null);
            ((TextView)bubble.findViewById(R.id.tooltipTxt)).setText("追蹤社區獲得新上架通知");

            PopupWindow popup = PopupUtil.createPopup(getContext(), bubble);

            View anchor = ch.favoriteButton;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] loc = new int[2];
                    anchor.getLocationInWindow(loc);
                    if (loc[1] == 0 || popupShown) {
                        return;
                    }
                    popupShown = true;
                    bubble.setArrowDirection(ArrowDirection.TOP);

                    // Centers the arrow on the anchor, shifted 4dp left, and places the popup top
                    // 10dp above the anchor's bottom edge.
                    bubble.setArrowPosition((anchor.getWidth() / 2.0f) - dpToPx(4));
                    popup.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0], loc[1] + anchor.getHeight() - dpToPx(10));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    }, 3000L);
                }
            }, 500L);
        }

        ch.detailTitle.setText(community);

        TextView area = ch.areaText;
        TextView room = ch.roomText;
        // buildHighlight styles each part: area and building age in bold gray, road and room types
        // after a '｜' separator in dark text, with any numbers inside picked out. Age loses its
        // '屋齡' label and room types lose their '房型' label. A room value that is only '房型' is
        // dropped.
        String areaPart = StringUtils.isEmpty(areaName) ? "" : buildHighlight(areaName, false);
        String roadPart = StringUtils.isEmpty(road) ? "" : buildHighlight("｜" + road, true);
        String agePart = StringUtils.isEmpty(ageDesc) ? "" : buildHighlight(ageDesc.replace("屋齡", ""), false);
        String roomsPart = StringUtils.isEmpty(rooms) || "房型".equals(rooms) ? "" : buildHighlight("｜" + rooms.replace("房型", ""), true);

        String areaLine = String.format("%s%s", areaPart, roadPart);
        String roomLine = String.format("%s%s", agePart, roomsPart);
        area.setText(Html.fromHtml(areaLine));
        room.setText(Html.fromHtml(roomLine));

        boolean emptyTitle = StringUtils.isEmpty(realtitle);
        boolean emptyUrl = StringUtils.isEmpty(realUrl);

        ch.priceSection.setVisibility(View.VISIBLE);
        // The listener looks up the item and community again at click time, using the position
        // captured at bind. It does nothing when there is no real-price URL.
        ch.realpriceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = getItem(position);
                ItemSearchResult.Community comm = findCommunityByHid(item);
                if (comm == null) {
                    return;
                }
                String url = comm.getRealpriceUrl();
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                actionListener.onPriceLinkClick(url);
            }
        });
        // With no title the whole price section is hidden; with a title, the URL decides whether
        // the link shows. When the unit is empty, the format leaves a trailing space after the
        // title.
        if (emptyTitle) {
            ch.priceSection.setVisibility(View.GONE);
        } else {
            ch.priceTitle.setVisibility(View.VISIBLE);
            ch.priceSection.setVisibility(View.VISIBLE);
            ch.priceTitle.setText(Html.fromHtml(buildHighlight(String.format("%s %s", realtitle, !StringUtils.isNotEmpty(realUnit) ? "" : realUnit), true)));
            if (emptyUrl) {
                ch.realpriceLink.setVisibility(View.GONE);
            } else {
                ch.realpriceLink.setVisibility(View.VISIBLE);
            }
        }

        CommunityRankType type = CommunityRankType.getByName(rankType);
        // The rank shows only when it is nonzero and its type is known. The text is underlined,
        // and a tap reports the type together with its URL parameters.
        if (rank != 0  && type != null) {

            ch.rankText.setText(type.getSellListHeadTxt(rank));
            ch.rankText.setCompoundDrawablesWithIntrinsicBounds(type.getIconRes(), 0,0,0);
            ch.rankText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onRankClick(type, rankMap);
                }
            });
            ch.rankText.setPaintFlags(ch.rankText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ch.rankText.setVisibility(View.VISIBLE);
        } else {
            ch.rankText.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(comUrl)) {
            ch.detailLink.setVisibility(View.GONE);
        } else {
            ch.detailLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onDetailClick(comUrl, zipcode, community);
                }
            });
            ch.detailLink.setVisibility(View.VISIBLE);
        }


        LinearLayout cardContainer = ch.container;

        ExpertViewHolder expertHolder = holder.expertHolder;
        // The expert row appears only on position 0 and only when experts exist; that bind also
        // sets expertVisible. Showing it zeroes the card's bottom padding, and other positions get
        // 10.3dp. Position 0 without experts keeps whatever bottom padding the reused view had.
        if (position == 0) {
            expertHolder.root.setVisibility(View.VISIBLE);
            if (this.experts == null || this.experts.isEmpty()) {
                expertHolder.root.setVisibility(View.GONE);
                expertVisible = false;
            } else {
                expertHolder.root.setVisibility(View.VISIBLE);
                bindExpert(expertHolder);
                expertVisible = true;
                cardContainer.setPadding(cardContainer.getPaddingLeft(), cardContainer.getPaddingTop(), cardContainer.getPaddingRight(), 0);
            }
        } else {
            expertHolder.root.setVisibility(View.GONE);
            cardContainer.setPadding(cardContainer.getPaddingLeft(), cardContainer.getPaddingTop(), cardContainer.getPaddingRight(), dpToPx(10.3f));
        }
    }
    
    /**
     * Does nothing unless an expert is selected and the position-0 row showed it, so the views
     * keep earlier content. The company line reads 'company｜branch', and a null branch prints
     * 'null'. The phone button appears only with a phone number. Its click reads the current
     * selection and sends 0 for any missing id.
     */
    public final void bindExpert(ExpertViewHolder eh) {
        if (this.selectedExpert == null || !expertVisible) {
            return;
        }

        ImageLoader.getInstance().displayImage(selectedExpert.getImage(), eh.avatar);
        eh.nicknameText.setText(selectedExpert.getNick());
        String company = this.selectedExpert.getCompany();
        String branch = this.selectedExpert.getBranch();
        boolean emptyCompany = StringUtils.isEmpty(company);
        eh.companyText.setVisibility(emptyCompany ? View.GONE : View.VISIBLE);
        eh.companyText.setText(emptyCompany ? "" : String.format("%s｜%s", company, branch));

        String phone = selectedExpert.getPhone();
        View phoneButton = eh.phoneButton;
        if (StringUtils.isEmpty(phone)) {
            phoneButton.setVisibility(View.GONE);
        } else {
            phoneButton.setVisibility(View.VISIBLE);
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int communityId = selectedCommunity == null ? 0 : selectedCommunity.getId();
                    int expertId = selectedExpert == null ? 0 : selectedExpert.getId();
                    actionListener.onCallExpert(phone, communityId, expertId);
                }
            });
        }
    }


    /**
     * End-of-list notice with 20dp above and 40dp below, hidden until getView's end-notice check
     * shows it.
     */
    public final TextView createEmptyFooter() {
        ViewGroup.MarginLayoutParams ap = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ap.setMargins(0, dpToPx(20), 0, dpToPx(40));
        TextView tv = new TextView(context);
        tv.setLayoutParams(ap);
        tv.setText("—— 此社區的房屋已瀏覽完畢 ——");
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /**
     * Label and dim overlay are shown together, only when the visit text is non-empty.
     */
    public void bindVisited(ItemViewHolder holder, Item item, int position) {
        String visitedText = item.getIsVisitedAt();
        boolean notVisited = StringUtils.isEmpty(visitedText);
        int visibility = notVisited ? View.GONE : View.VISIBLE;
        holder.visitedText.setText(visitedText);
        holder.visitedText.setVisibility(visibility);
        holder.viewedOverlay.setVisibility(visibility);
    }

    /**
     * Rebuilds the tag row on each bind. The first tag has no left margin and the last no right
     * margin; the others get 3dp on each side. Each 'special' tag takes the next keyword tag in
     * order. When a tag turns out cut off after layout, it and every later tag are hidden and its
     * index is stored. A later bind of the same position applies that stored index at once. For
     * example, five tags with the third cut off hide tags 2–4 and store 2.
     */
    public void bindRkyTags(ViewGroup layout, Item item, final int position) {
        layout.removeAllViewsInLayout();

        final List<RkyTag> tags = RkyTag.getRkyTags(item);
        // With no tags the row is hidden and the stored collapse index is not applied.
        if (tags == null || tags.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);

        List<String> keywordTags = item.getKeywordTags();
        Iterator<String> keywordIterator = keywordTags == null ? null : keywordTags.iterator();
        int margin = dpToPx(3);

        int tagCount = tags.size();
        for (int i = 0; i < tagCount; i++) {
            int ind = i;
            RkyTag tag = tags.get(i);
            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tagParams.rightMargin = margin;
            tagParams.leftMargin = margin;

            if (i == 0) {
                tagParams.leftMargin = 0;
            }
            if (i == tagCount - 1) {
                tagParams.rightMargin = 0;
            }

            String txt = null;
            if (tag == RkyTag.special && keywordIterator != null) {
                txt = keywordIterator.next();
            }

            TextView tagView = tag.getRkyTag(context, txt);

            tagView.setLayoutParams(tagParams);
            layout.addView(tagView);

            EllipsisChecker.addEllipsisListener(tagView, new EllipsisChecker.EllipsisCallback() {
                @Override
                public void onEllipsisChecked(boolean isEllipsized) {
                    if (!isEllipsized) {
                        return;
                    }
                    collapseChildren(layout, ind, tagView, position);
                }

                @Override
                public void onLayoutFailed() {

                }
            });
        }

        if (collapsedCounts.keySet().contains(position)) {
            collapseChildren(layout, collapsedCounts.get(position), null, position);
        }
    }

    /**
     * Stores the start index for the position, replacing any earlier one, then hides each child at
     * or after that index; earlier children keep their visibility.
     */
    public final void collapseChildren(ViewGroup layout, int startChildIndex, TextView textView, int position) {
        collapsedCounts.put(position, startChildIndex);

        for (int i = 0; i < layout.getChildCount(); i++) {
            if (i >= startChildIndex) {
                layout.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the listener's favorite state and, on click, flips the button first and then reports.
     * Without a listener it returns early, so the button keeps the state and click listener from
     * its previous bind.
     */
    public void bindFavoriteButton(final ImageButton button, final Item item) {
        if (actionListener == null) {
            return;
        }
        button.setSelected(actionListener.isFavorite(item));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                button.setSelected(!button.isSelected());
                actionListener.onFavoriteClick(v, item);
            }
        });
    }

    /**
     * The first line, in bold, joins use, layout and completion date with two spaces and skips
     * empty values, so 'A', '' and 'B' give 'A  B'. The detail line holds the size label and size
     * (the total size when the label is '總建', otherwise the main size), then the unit price, both
     * bold. A null size type counts as empty, which selects the main size.
     */
    public void bindSizeInfo(TextView sizeText, TextView sizeDetailText, Item item) {
        String sizeType = item.getSizeType();
        if (sizeType == null) {
            sizeType = "";
        }
        List<String> firstLineInfo = new ArrayList<>();

        List<HtmlSpanBuilder> thirdLineInfo = new ArrayList<>();

        String usecodeName = item.getUsecodeName();
        if (!StringUtils.isEmpty(usecodeName)) {
            firstLineInfo.add(usecodeName);
        }

        String layoutInfo = item.getLayout();
        if (!StringUtils.isEmpty(layoutInfo)) {
            firstLineInfo.add(layoutInfo);
        }

        String findate = item.getFindate();
        if (!StringUtils.isEmpty(findate)) {
            firstLineInfo.add(findate);
        }
        String totalSize = "總建".equals(sizeType) ?
                item.getTotalSize() : item.getMainsize();
        if (!StringUtils.isEmpty(totalSize)) {
            thirdLineInfo.add(new HtmlSpanBuilder(sizeType)
                    .addChild(new HtmlSpanBuilder(String.format("%s  ", totalSize)).bold()));
        }

        String avgSinglePrice = item.getSingleprice();
        if (StringUtils.isNotEmpty(avgSinglePrice)) {
            thirdLineInfo.add(new HtmlSpanBuilder(avgSinglePrice).bold());
        }

        String first = StringUtils.join(firstLineInfo, "  ");

        CharSequence spSize = new HtmlSpanBuilder(first).bold().toSpanned();
        sizeText.setText(spSize);

        CharSequence third = HtmlSpanBuilder.flattenToHtml(thirdLineInfo);

        sizeDetailText.setText(third);
    }

    /**
     * Hidden in community mode. Otherwise it shows the zipcode, a separator and the community's
     * real name, falling back to the road when that name is empty.
     */
    public void bindSubtitle(TextView addressText, LinearLayout addressLayout, Item item) {
        boolean communityMode = isCommunityMode();

        addressLayout.setVisibility(communityMode ? LinearLayout.GONE : LinearLayout.VISIBLE);
        if (communityMode) {
            return;
        }

        String zipcode = item.getZipcode();
        String address = item.getCommunityRealName();
        if (StringUtils.isEmpty(address)) {
            address = item.getRoad();
        }
        addressText.setText(new HtmlSpanBuilder(zipcode)
                .setColor("#333333").bold()
                .addChild(new HtmlSpanBuilder(" ｜ ").setColor("#333333"))
                .addChild(new HtmlSpanBuilder(address)).setColor("#666666").toSpanned());
    }

    /**
     * The struck-through original price shows only for lowered-price listings, though its text is
     * set either way.
     */
    public void bindMaxPrice(TextView strikePriceText, Item item) {
        boolean isLowerPrice = item.isLowerPrice();
        strikePriceText.setText(item.getMaxprice());
        strikePriceText.setVisibility(!isLowerPrice ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the near-POI line. A missing name or title hides the three text views and stops
     * there; the row and divider keep their visibility. Otherwise it builds a one-line title of
     * title, name and orange distance. A position marked 1 in expandedPositions shows the two-line
     * form at once, and other positions start one-line. After layout, the check resets the mark to
     * 0; if the one-line title is cut off, PriceTextRunnable switches to the two-line form and
     * marks 1.
     */
    public void bindNearPoi(View nearPoiRow, View nearPoiDivider, TextView nearPoiTitle,
                             TextView nearPoiDistance, TextView nearPoiDetail, View nearPoiTail, Item item, int position) {
        String distance;
        String nearPoiName = item.getNearPoiName();
        String rawDistance = item.getNearPoiDistance();
        if (!StringUtils.isEmpty(rawDistance)) {
            distance = rawDistance.trim();
        } else {
            distance = rawDistance;
        }
        String nearPoiTitleText = item.getNearPoiTitle();
        boolean missingNameOrTitle = StringUtils.isEmpty(nearPoiName) || StringUtils.isEmpty(nearPoiTitleText);
        View[] arr = {nearPoiTitle, nearPoiDistance, nearPoiDetail};
        if (missingNameOrTitle) {
            for (View i : arr) {
                i.setVisibility(View.GONE);
            }
            return;
        }
        boolean distanceEmpty = StringUtils.isEmpty(distance);
        HtmlSpanBuilder spTitle = new HtmlSpanBuilder(nearPoiTitleText + "  ").setColor("#919191").addChild(
                new HtmlSpanBuilder(nearPoiName + "  ").setColor("#333333"));
        nearPoiTitle.setText(spTitle
                .addChild(new HtmlSpanBuilder(" " + distance).setColor("#FF5A00").setSize(13)).toSpanned());

        if (expandedPositions.keySet().contains(position) && expandedPositions.get(position) != 0) {
            nearPoiTitle.setVisibility(View.GONE);
            nearPoiDistance.setVisibility(View.VISIBLE);
            nearPoiDetail.setVisibility(View.VISIBLE);
        } else {
            nearPoiTitle.setVisibility(View.VISIBLE);
            nearPoiDistance.setVisibility(View.GONE);
            nearPoiDetail.setVisibility(View.GONE);
        }

        PriceTextRunnable priceRunnable = new PriceTextRunnable(
                this, position, nearPoiTitle, nearPoiDetail, distance, distanceEmpty, nearPoiDistance, nearPoiRow, nearPoiTail, nearPoiDivider, spTitle);

        EllipsisChecker.addEllipsisListener(nearPoiTitle, new EllipsisChecker.EllipsisCallback() {
            @Override
            public void onEllipsisChecked(boolean isEllipsized) {
                // The reset comes before the result is checked, so a title that now fits brings
                // this position back to the one-line form on its next bind.
                expandedPositions.put(position, 0);
                if (!isEllipsized) {
                    return;
                }
                priceRunnable.run();
            }

            @Override
            public void onLayoutFailed() {

            }
        });
    }

    /**
     * Converts dp to pixels through AndroidUtils with the adapter's context.
     */
    public int dpToPx(float size) {
        return AndroidUtils.dpToPxSize(getContext(), size);
    }



    public void bindNewBadge(TextView newTag, Item item) {
        newTag.setVisibility(item.isNew() ?
                View.VISIBLE : View.GONE);
    }

    /**
     * First styles the header for the mode: in community mode it is centered, 18/15sp, padded,
     * with a background; otherwise left-aligned, 20/14sp, with no background. Then it picks one of
     * three cases: position 0 with a prior-spec item or a keyword; the first recommended item
     * right after a non-recommended one; or neither, which hides the header.
     */
    public void bindTitle(final ItemViewHolder holder, final Item item, final int pos) {
        View headerContainer = holder.headerContainer;
        View headerDivider = holder.titleDivider;
        TextView title = holder.hotTitle;
        TextView subtitle = holder.hotSubtitle;
        final int prevIndex = pos - 1;
        final int padding = dpToPx(20);
        if (isCommunityMode()) {
            headerContainer.setPadding(0,padding,0,padding);
            AndroidUtils.setViewBackground(headerContainer, context.getResources().getDrawable(R.drawable.bg_home_feature_section));

            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            int smallPad = dpToPx(10);
            title.setPadding(smallPad, 0, smallPad, 0);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
            subtitle.setPadding(0, 0, 0, 0);
        } else {
            headerContainer.setPadding(0, 0, 0, 0);
            AndroidUtils.setViewBackground(headerContainer, null);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            title.setGravity(Gravity.LEFT);
            title.setPadding(padding, 0, 0, 0);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            subtitle.setGravity(Gravity.LEFT);
            subtitle.setPadding(padding, 0, 0, 0);
        }

        if (pos == 0 && (item.isPriorSpec() || !StringUtils.isEmpty(this.keyword))) {
            if (item.isPriorSpec()) {
                title.setText("搶手物件 立即看");
            }
            // Keyword sentence: black text, then the keyword in blue from its first occurrence,
            // then black up to the line break added for prior-spec items. For example, keyword
            // 'ABC' gets blue span 8–11, since seven characters and a space precede it.
            if (!StringUtils.isEmpty(this.keyword)) {
                String s = String.format("為你整理出更多 %s 的優質物件%s", keyword, item.isPriorSpec() ? "\n搶手物件 立即看" : "");
                SpannableString sp = new SpannableString(s);
                int start = s.indexOf(keyword);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#2A91E6")), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start + keyword.length(), item.isPriorSpec() ? s.indexOf("\n") : s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(sp);
            }
            title.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.GONE);
            subtitle.setText(null);
            subtitle.setVisibility(View.GONE);
            headerContainer.setVisibility(View.VISIBLE);
        } else if (item.isRecom() && prevIndex > -1 && !getItem(prevIndex).isRecom()) {
            String titleHtml = this.recommendTitle;
            String subtitleHtml = this.recommendSubtitle;

            // In community mode selectedCommunity is non-null. The first occurrence of its name in
            // the title is colored red inside a bold title. The subtitle loses its fixed prefix,
            // the community name and '附近', and is set bold.
            if (isCommunityMode()) {
                String comTarget = this.selectedCommunity.getCommunity();

                int comIndex = titleHtml.indexOf(comTarget);
                if (comIndex != -1) {
                    titleHtml = String.format("<b>%s<font color='#EB5757'>%s</font>%s</b>", titleHtml.substring(0, comIndex), comTarget, titleHtml.substring(comIndex + comTarget.length()));
                } else {
                    titleHtml = String.format("<b>%s</b>", titleHtml);
                }
                subtitleHtml = String.format("<b>%s</b>", subtitleHtml.replaceAll("待售社區推薦 ", "").replace(comTarget, "").replaceAll("附近", ""));
            }
            title.setText(Html.fromHtml(titleHtml));
            title.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.VISIBLE);
            subtitle.setText(Html.fromHtml(subtitleHtml));
            subtitle.setVisibility(View.VISIBLE);
            headerContainer.setVisibility(View.VISIBLE);
        } else {
            headerContainer.setVisibility(View.GONE);
            title.setText(null);
            title.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
            subtitle.setText(null);
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the divider under the last prior-spec item when the next item is not prior-spec; the
     * list's last item never shows it.
     */
    public void bindPriorSpecDivider(View divider, Item item, int pos) {
        int nextPos = pos + 1;
        boolean firstRecomp = false;
        if (item.isPriorSpec() && nextPos < getCount()) {
            Item next = getItem(nextPos);
            if (!next.isPriorSpec()) {
                firstRecomp = true;
            }
        }
        divider.setVisibility(firstRecomp ? View.VISIBLE : View.GONE);
    }

    /**
     * Controls the end-of-list block and the second expert prompt. It first cancels Runnables
     * posted by this holder's previous bind, so a delayed show cannot reveal views on a reused
     * row.
     */
    public void bindCommunityDivider(ItemViewHolder holder, Item item, int pos) {

        boolean expertRowBind = this.selectedExpert != null && expertVisible;

        View commView = holder.communityContainer;
        commView.removeCallbacks(holder.footerRunnable);
        holder.secondExpertHolder.promptLayout.removeCallbacks(holder.promptRunnable);
        int nextPos = pos + 1;
        // A boundary row is a non-recommended item that is followed by a recommended one, or that
        // is last in community mode; && binds before ||.
        boolean isComDivider = !item.isRecom() && ((nextPos < getCount() && this.getItem(nextPos).isRecom()) || this.selectedCommunity != null && pos == getCount() - 1);
        if (isComDivider) {
            // The prompt shows only with a visible selected expert outside recommend mode: at once
            // when the list is complete, otherwise after 1 s.
            if (expertRowBind && !actionListener.isRecommendMode()) {
                bindExpert(holder.secondExpertHolder);
                if (listComplete) {
                    holder.secondExpertHolder.promptLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.promptRunnable = new Runnable() {
                        @Override
                        public void run() {
                            holder.secondExpertHolder.promptLayout.setVisibility(View.VISIBLE);
                        }
                    };
                    holder.secondExpertHolder.promptLayout.postDelayed(holder.promptRunnable, 1000L);
                }
            } else {
                holder.secondExpertHolder.promptLayout.setVisibility(View.GONE);
            }
            commView.setVisibility(View.VISIBLE);
        } else {
            commView.setVisibility(View.GONE);
            // On the last row that is not a boundary, with exactly one community and no end
            // notice, the hint appears at once or after 1 s.
            if (pos == getCount() - 1) {
                if (communities != null && communities.size() == 1 && !holder.endVisible) {

                    if (listComplete) {
                        commView.setVisibility(View.VISIBLE);
                    } else {
                        holder.footerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                commView.setVisibility(View.VISIBLE);
                            }
                        };
                        commView.postDelayed(holder.footerRunnable, 1000L);
                    }
                }
            }
            holder.secondExpertHolder.promptLayout.setVisibility(View.GONE);
            // In recommend mode with at most one item, the hint always shows, overriding the cases
            // above.
            if (actionListener.isRecommendMode() && getCount() <= 1) {
                commView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Border padding is 1dp when the item has a favor exponent and 0 otherwise; the border
     * drawable is recreated on each bind. In recommend mode, cards of non-recommended items are
     * hidden.
     */
    public void bindFavorite(ItemViewHolder holder, Item item) {
        int padding = item.getFavorExponent() == null ? 0 : 1;
        AndroidUtils.setViewBackground(holder.borderLayout, createBorderDrawable(false));
        int pDP = dpToPx(padding == 1 ? 1 : 0);
        holder.borderLayout.setPadding(pDP, pDP, pDP, pDP);

        holder.borderLayout.setVisibility(actionListener.isRecommendMode() && !item.isRecom() ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Returns the first number or number range, so '屋齡 3~5年' gives '3~5' and '12年' gives '12'. The
     * tilde may be ASCII or full-width, with an optional space on each side. Two digit runs are
     * required, so a single digit such as '5' returns the empty string.
     */
    public final String findNumberRange(String s) {
        Pattern p = Pattern.compile("(\\d+\\.?\\d*)\\s?[~～]?\\s?(\\d+\\.?\\d*)");
        Matcher m = p.matcher(s);
        return m.find() ? m.group(0) : "";

    }
    /**
     * Builds HTML in which the number part found by findNumberRange becomes bold gray #666666 and
     * every other part plain #333333. Without a number, or when the whole string is the number,
     * the whole string takes the style chosen by isBlack. For example, 'A2~4B' splits into 'A' and
     * 'B' around '2~4' and yields dark 'A', bold gray '2~4', dark 'B'. The number is inserted only
     * once, after the first piece.
     */
    public final String buildHighlight(String t, boolean isBlack) {
        String nums = findNumberRange(t);
        if (!StringUtils.isEmpty(nums) && !t.equals(nums)) {
            String[] splits = t.split(nums);
            String assembled = "";
            for (int i = 0; i < splits.length; i++) {
                String split = splits[i];
                if (i >= 1) {
                    assembled = String.format("%s%s%s", assembled, i == 1 ? buildHighlight(nums,false) : "", buildHighlight(split, true));
                } else {
                    assembled = buildHighlight(split, true);
                }
            }
            return assembled;
        } else {
            return isBlack ? String.format("<font color='%s'>%s</font>", "#333333", t) : String.format("<b><font color='%s'>%s</font></b>", "#666666", t);
        }
    }

    /**
     * Single-line, ellipsized 14sp text view in dark gray.
     */
    public TextView createCommunityNameView() {

        LinearLayout.LayoutParams tvoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tvo = new TextView(context);
        tvo.setLayoutParams(tvoLayoutParams);
        tvo.setEllipsize(TextUtils.TruncateAt.END);
        tvo.setSingleLine(true);
        tvo.setTextColor(Color.parseColor("#494848"));
        tvo.setTextSize(14);
        return tvo;
    }

    /**
     * Adds to the ArrayAdapter's list, which getItem and getCount read; a null list is ignored.
     */
    public void appendItems(List<Item> items) {
        if (items == null) {
            return;
        }
        super.addAll(items);
    }

    /**
     * Callbacks from the rows; every bind queries isRecommendMode and isNewSearch.
     */
    public interface ItemActionListener {
        void onFavoriteClick(View v, Item item);
        boolean isFavorite(Item item);

        void onCommunityFavoriteClick(View v, ItemSearchResult.Community c);

        void onCommunityClick(View v, ItemSearchResult.Community c);

        boolean isRecommendMode();

        void onRankClick(CommunityRankType type, Map<String, String> urlParams);

        void onDetailClick(String url, String zipcode, String community);

        void onCallExpert(String phone, int communityId, int expertId);

        void onPriceLinkClick(String realUrl);

        boolean isNewSearch();
    }

    public List<ItemSearchResult.Community> getCommunities() {
        return communities;
    }

    /**
     * Returns the first community whose on_hid, parsed as a long on every call, equals the item's
     * hid. Entries that fail to parse are logged and skipped. Returns null when none match or no
     * list is set.
     */
    public ItemSearchResult.Community findCommunityByHid(Item item) {
        if (communities == null) {
            return null;
        }

        for (ItemSearchResult.Community c : communities) {
            try {
                long corr_hid = Long.parseLong(c.getOn_hid());
                if (corr_hid == item.getHid()) {
                    return c;
                }
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }
        }

        return null;
    }

    public boolean hasSelectedCommunity() {
        return this.selectedCommunity != null;
    }

    /**
     * Same test as hasSelectedCommunity: any community selected at position 0 means community
     * mode.
     */
    public final boolean isCommunityMode() {
        return selectedCommunity != null;
    }

    /**
     * Marks the list complete and rebinds, so the prompt and hint show without delay and the end
     * notice can appear.
     */
    public void showAll() {
        listComplete = true;
        this.notifyDataSetChanged();
    }
}
