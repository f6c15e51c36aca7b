/*
 * Builds a sliding side menu in code. The single-argument constructor attaches the menu to the
 * hosting Activity and creates a scrolling vertical column, and each listener-specific constructor
 * then fills that column through one setup method. Icon rows and headers come from addItemView,
 * and text rows are BadgeItemView instances from addMenuItem. Clickable rows call closeMenu before
 * forwarding to the listener, and skip the forward when the listener is null. The setup methods
 * call resetWidth after adding rows so the drawer matches its widest row, and behindWidth keeps
 * that width for onConfigurationChanged. Badge counts reach rows only through itemViews, which
 * only setupPubl fills.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennotia.mobile.R;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class NavigationMenu extends SlidingMenu
{
    public static final Logger LOG = LoggerFactory.getLogger(NavigationMenu.class);

    /**
     * Combined with AndroidUtils.isCompatible in isFeatureEnabled. Because it is static and
     * buildLayout reads it during construction, changing it affects only menus built afterwards,
     * and affects all of them.
     */
    public static boolean featureEnabled = true;

    /**
     * setupPubl passes "S" or "R" as articleType depending on which section the tapped row sits
     * in; openQuotation takes no type.
     */
    public interface PublisherActionListener
    {
        void openPublish(String articleType);

        void openDealt(String articleType);

        void openListed(String articleType);

        void openInventory(String articleType);

        void openRefreshSort(String articleType);

        void openQuotation();

        void openClosed(String articleType);
    }

    /**
     * setupMem queries hasCustomerManagement once, while building, to decide whether that row
     * exists. It calls onMenuCreated after all rows are added and before the width is measured,
     * and ignores its boolean result.
     */
    public interface MemberActionListener
    {
        boolean hasCustomerManagement();

        void openMyPage();

        void logout();

        void openCustomerManagement();

        boolean onMenuCreated();

        void openOfficialMessages();

        void openRentPlans();

        void openSalePlans();

        void openPersonalMessages();
    }

    /**
     * selectItemType receives a code from 0 to 3 from the rows setupItemType builds.
     * hasTransferItems and hasSubAccounts are asked only at build time, so later changes do not
     * add or remove rows.
     */
    public interface ItemTypeActionListener
    {
        void selectItemType(int itemType);

        boolean hasSubAccounts();

        boolean hasTransferItems();
    }

    /**
     * Receives the value mapped to the tapped account label in the accounts map given to
     * setupIdentity.
     */
    public interface IdentitySwitchListener
    {
        void switchIdentity(Long subAcctSid);
    }

    public Context context;
    /**
     * This initializer runs after the SlidingMenu super constructor, so dpToPx can already use
     * getContext. buildLayout applies this 200dp default, and resetWidth later overwrites it with
     * the measured content width.
     */
    public int behindWidth =  dpToPx(200);
    /**
     * Rows whose badge can be updated by key. The LinkedHashMap keeps insertion order for
     * refreshItems; only setupPubl puts an entry, under "quot".
     */
    public Map<String, BadgeItemView> itemViews = new LinkedHashMap<>();

    /**
     * Created by buildLayout inside the constructor, so it is non-null before any setup method
     * appends rows.
     */
    public LinearLayout menuLayout;

    /**
     * Each listener constructor delegates to NavigationMenu(Context) first, so the layout exists
     * before the setup method runs.
     */
    public NavigationMenu(Context context, PublisherActionListener listener)
    {
        this(context);
        setupPubl(listener);
    }

    public NavigationMenu(Context context, MemberActionListener listener)
    {
        this(context);
        setupMem(listener);
    }

    public NavigationMenu(Context context, ItemTypeActionListener listener)
    {
        this(context);
        setupItemType(listener);
    }

    public NavigationMenu(Context context, IdentitySwitchListener listener, Map<String, Long> accounts)
    {
        this(context);
        setupIdentity(listener, accounts);
    }

    /**
     * The context must be an Activity, because buildLayout casts it for attachToActivity; any
     * other Context throws ClassCastException.
     */
    public NavigationMenu(Context context)
    {
        super(context);
        this.context = context;
        buildLayout();
    }

    /**
     * Has no effect unless setupPubl has registered the "quot" row.
     */
    public void setQuotBadnum(final int value)
    {
        setBadgeCount("quot", value);
    }


    public static boolean isFeatureEnabled()
    {
        return featureEnabled && AndroidUtils.isCompatible();
    }

    /**
     * The menu container must be attached and menuLayout assigned here before any setup method
     * adds rows. The local context shadows the field, but both hold the view's context.
     */
    public void buildLayout() {
        boolean isInHome = isFeatureEnabled();
        setTouchModeAbove(2);
        setBehindWidth(behindWidth);
        setFadeDegree(0.67f);
        // The same flag also decides the top padding below, so attachment and padding stay
        // consistent.
        attachToActivity((Activity) context, 1, isInHome);
        Context context = getContext();

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.parseColor("#515658"));
        setMenu(scrollView);

        LinearLayout wrap = new LinearLayout(context);
        wrap.setOrientation(LinearLayout.VERTICAL);
        wrap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Adds the padding only when the feature is enabled, e.g. 24dp at density 3.0 gives 72px;
        // otherwise the padding is 0.
        int topOffst = isInHome ? dpToPx(24) : 0;
        wrap.setPadding(0, topOffst, 0, 0);
        menuLayout = wrap;
        scrollView.addView(wrap);
    }

    /**
     * Only rows registered in itemViews are stopped; other rows are not touched.
     */
    public void refreshItems(){
        for(BadgeItemView itemView: itemViews.values())itemView.stopAnimating();
    }


    // Sizes the menu to the measured width of its content
    public void resetWidth(ViewGroup container) {
        // measure(0, 0) passes UNSPECIFIED specs, so the result is the widest row's natural width
        // plus padding and is not capped by the screen.
        container.measure(0, 0);
        int width = container.getMeasuredWidth();
        LOG.debug(">>>> resetWidth: " + width);
        // Stored so that onConfigurationChanged can apply the same width again.
        this.behindWidth = width;
        setBehindWidth(width);
    }

    /**
     * Wraps the listener so that a null one gives a row whose taps do nothing. When isNew is true,
     * the title goes through String.format, which uses its toString and drops its spans. For
     * example "X" becomes "X <font color='RED'>NEW</font>" and is then parsed back into styled
     * text.
     */
    public BadgeItemView addMenuItem(ViewGroup container, Spanned title, final OnClickListener listener, boolean isNew) {
        BadgeItemView itemView = new BadgeItemView(context, new BadgeItemView.ItemClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null)
                    return;
                listener.onClick(view);
            }
        });
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (isNew) {
            String sr = String.format("%s <font color='RED'>NEW</font>", title);
            itemView.setText(Html.fromHtml(sr));
        } else {
            itemView.setText(title);
        }
        container.addView(itemView);
        return itemView;
    }

    /**
     * Used for the 200dp default width and for the row paddings; the conversion itself is done by
     * AndroidUtils.
     */
    public int dpToPx(int dps) {
        return AndroidUtils.dpToPxSize(getContext(), dps);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setBehindWidth(this.behindWidth);
    }

    /**
     * Adds an orange, tinted identity row whose tap only closes the menu. It then adds one text
     * row per account key, in the map's iteration order; tapping one closes the menu and passes
     * that key's value to switchIdentity. accounts must be non-null because its keySet is iterated
     * directly.
     */
    public final void setupIdentity(final IdentitySwitchListener listener, final Map<String, Long> accounts) {
        final int COLOR = Color.parseColor("#FF7D0A");
        setMode(1);
        LinearLayout wrap = menuLayout;
        Drawable itemIcon = getResources().getDrawable(R.drawable.identity);
        // MULTIPLY tints the icon with the same orange used for the row's text.
        itemIcon.setColorFilter(COLOR, PorterDuff.Mode.MULTIPLY);
        addItemView(wrap, itemIcon, "切換身份", COLOR, new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        for (final String key : accounts.keySet()) {
            addTextItem(wrap, key, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (listener == null) return;
                    listener.switchIdentity(accounts.get(key));
                }
            });
        }
        resetWidth(wrap);

    }

    /**
     * Builds a white home row that only closes the menu, then a header, then text rows that each
     * forward to one listener method. The customer-management row is marked NEW and exists only
     * when the listener is non-null and hasCustomerManagement returns true at build time.
     * onMenuCreated runs after the logout row has been added.
     */
    public void setupMem(final MemberActionListener listener) {
        setMode(1);
        LinearLayout wrap = menuLayout;

        int homeIconId = R.drawable.home;
        this.addIconItem(this.menuLayout, homeIconId, "首頁", Color.WHITE, new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });
        int memberIconId = R.drawable.member;
        addHeader(wrap, memberIconId, "會員中心");
        addTextItem(wrap, "我的樂屋", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openMyPage();
            }
        });
        addTextItem(wrap, "個人訊息", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openPersonalMessages();
            }
        });
        addTextItem(wrap, "官方訊息", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openOfficialMessages();
            }
        });
        addTextItem(wrap, "購買售屋方案", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openSalePlans();
            }
        });
        addTextItem(wrap, "購買租屋方案", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openRentPlans();
            }
        });
        if ((listener != null) && listener.hasCustomerManagement()) {
            addNewTextItem(wrap, "客戶經營", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeMenu();
                    if (listener == null)
                        return;
                    listener.openCustomerManagement();
                }
            });
        }
        addTextItem(wrap, "登出", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.logout();
            }
        });
        if (listener != null)
            listener.onMenuCreated();
        resetWidth(wrap);
    }

    /**
     * Rows pass fixed codes in this order: "轉拋物件" gives 1, "自刊物件" gives 0, and the two sub-account
     * rows give 3 and 2.
     */
    public void setupItemType(final ItemTypeActionListener listener) {

        int memberIconId = R.drawable.member;
        setMode(1);
        final LinearLayout wrap = menuLayout;

        addHeader(wrap, memberIconId, "物件類型");

        // The header is already added, so a null listener leaves a menu with only the header.
        // resetWidth is skipped, so the width stays at the 200dp default.
        if (listener == null) {
            LOG.debug("hand not found, drop");
            return;
        }

        if (listener.hasTransferItems()) {
            addTextItem(wrap, "轉拋物件", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeMenu();
                    if (listener != null)
                    {
                        listener.selectItemType(1);
                    }
                }
            });
        }
        addTextItem(wrap, "自刊物件", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener != null)
                {
                    listener.selectItemType(0);
                }
            }
        });
        if (listener.hasSubAccounts()) {
            addTextItem(wrap, "子帳號轉拋物件", new OnClickListener() {
                @Override
                public void onClick(View view) {

                    closeMenu();
                    if (listener != null)
                    {
                        listener.selectItemType(3);
                    }
                }
            });
            addTextItem(wrap, "子帳號自刊物件", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeMenu();
                    if (listener != null)
                    {
                        listener.selectItemType(2);
                    }
                }
            });
        }

        resetWidth(wrap);
    }

    /**
     * Uses mode 0, unlike the other setup methods, which use mode 1. Both sections contain rows
     * titled 關閉中物件 and 已成交物件; only the "S" or "R" argument passed to the listener tells them
     * apart.
     */
    public void setupPubl(final PublisherActionListener listener) {
        setMode(0);
        LinearLayout wrap = menuLayout;


        int homeIconId = R.drawable.home;
        this.addIconItem(wrap, homeIconId, "首頁", Color.WHITE, new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });

        int listingIconId = R.drawable.listing;
        addHeader(wrap, listingIconId, "物件刊登");

        addTextItem(wrap, "出售物件刊登", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openPublish("S");
            }
        });
        addTextItem(wrap, "出租物件刊登", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openPublish("R");
            }
        });

        int houseIconId = R.drawable.house;
        addHeader(wrap, houseIconId, "出售管理");
        addTextItem(wrap, "曝光上架", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openListed("S");
            }
        });

        // The only row in this menu marked NEW.
        addNewTextItem(wrap, "可售庫存", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openInventory("S");
            }
        });

        addTextItem(wrap, "關閉中物件", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openClosed("S");
            }
        });

        addTextItem(wrap, "已成交物件", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openDealt("S");
            }
        });

        int keyIconId = R.drawable.key;
        addHeader(wrap, keyIconId, "出租管理");
        addTextItem(wrap, "上架中物件", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openListed("R");
            }
        });
        addTextItem(wrap, "關閉中物件", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openClosed("R");
            }
        });
        addTextItem(wrap, "已成交物件", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openDealt("R");
            }
        });
        int refreshIconId = R.drawable.refresh;
        addHeader(wrap, refreshIconId, "物件更新");
        addTextItem(wrap, "出售更新排序", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openRefreshSort("S");
            }
        });
        addTextItem(wrap, "出租更新排序", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openRefreshSort("R");
            }
        });
        int orderIconId = R.drawable.order;
        addHeader(wrap, orderIconId, "訂單管理");
        View view = addTextItem(wrap, "報價單", new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (listener == null)
                    return;
                listener.openQuotation();
            }
        });
        // The cast holds because addTextItem returns a BadgeItemView. Registering the row under
        // "quot" lets setQuotBadnum and setBadgeCount reach it.
        itemViews.put("quot", (BadgeItemView) view);
        resetWidth(wrap);
    }

    /**
     * Unknown keys are ignored, so calls on a menu not built by setupPubl have no effect.
     */
    public void setBadgeCount(String key, int num){
        BadgeItemView view = itemViews.get(key);
        if(view == null) return;
        view.setBadnum(num);
    }

    /**
     * Clickable rows call this before checking their listener, so the menu closes even when
     * nothing is forwarded.
     */
    public void closeMenu() {
        showContent();
    }

    /**
     * Headers are orange icon rows with no listener, so addItemView gives them neither a click
     * handler nor a pressed background.
     */
    public void addHeader(ViewGroup container, int iconId, String title) {
        this.addIconItem(container, iconId, title, Color.parseColor("#ff8a00"), null);
    }

    public void addIconItem(ViewGroup container, int iconId, String title, int color, final OnClickListener listener) {
        Drawable itemIcon = getResources().getDrawable(iconId);
        addItemView(container, itemIcon, title, color, listener);
    }

    /**
     * Wraps a TextView in a LinearLayout with 10dp side padding. The icon is drawn left of the
     * 22sp text as a compound drawable, with 8dp between them.
     */
    public void addItemView(ViewGroup container, Drawable itemIcon, String title, final int color, final OnClickListener listener) {

        int itemHPD = dpToPx(10);
        LinearLayout layout = new LinearLayout(context);

        layout.setPadding(itemHPD, 0, itemHPD, 0);
        // Only clickable rows get the pressed-state background
        if (listener != null) {
            layout.setOnClickListener(listener);
            Drawable bg = createItemBackground();
            layout.setBackgroundDrawable(bg);
        }

        container.addView(layout);
        int innerPaddingSize = dpToPx(8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView itemView = new TextView(context);
        itemView.setLayoutParams(lp);
        itemView.setTextSize(22);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setCompoundDrawablePadding(innerPaddingSize);
        itemView.setCompoundDrawablesWithIntrinsicBounds(itemIcon, null, null, null);
        itemView.setPadding(0, innerPaddingSize, innerPaddingSize, dpToPx(4));
        itemView.setTextColor(color);
        itemView.setText(title);
        layout.addView(itemView);

    }

    /**
     * Both text helpers wrap the String in a SpannableString for addMenuItem and differ only in
     * the isNew flag.
     */
    public BadgeItemView addTextItem(ViewGroup container, String title, OnClickListener listener) {
        return addMenuItem(container, new SpannableString(title), listener, false);
    }

    public BadgeItemView addNewTextItem(ViewGroup container, String title, OnClickListener listener) {
        return addMenuItem(container, new SpannableString(title), listener, true);
    }

    /**
     * Each call builds a new drawable, so rows never share state. The pressed state is filled with
     * #424749 and every other state is fully transparent. The empty-set entry must come last
     * because StateListDrawable takes the first match, and an empty set matches every state.
     */
    public Drawable createItemBackground() {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(Color.parseColor("#00000000"));
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setColor(Color.parseColor("#424749"));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

}
