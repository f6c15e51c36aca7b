/*
 * Builds the app's left-hand sliding navigation menu for an activity. buildMenu creates and sizes
 * a SlidingMenu, attaches it to the activity and sets its content layout. It then appends rows
 * into the scroll_menu LinearLayout strictly in call order: section headers through addMenuItem,
 * and clickable rows through addClickableMenuItem or addColoredMenuItem. Each clickable row first
 * closes the menu with showContent. Except for the home row, it then starts an activity, passing
 * an "objind" extra of "S" for sale entries and "R" for rent entries. isEnabled decides both how
 * the menu is attached and whether the rows get extra top padding.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AndroidUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.ActiveItemListActivity;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.activity.BaseActivity2;
import com.zennotia.mobile.activity.ClosedItemListActivity;
import com.zennotia.mobile.activity.EndItemListActivity;
import com.zennotia.mobile.activity.Post2QuickActivity;
import com.zennotia.mobile.activity.PublishItemSelectActivity;
import com.zennotia.mobile.activity.UpdateItemListActivity;
import com.zennotia.mobile.data.Member;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, and callers use buildMenu directly.
 */
@Deprecated
public class SlidingMenuBuilder {

    public final static Logger logger = LoggerFactory.getLogger(SlidingMenuBuilder.class);

    /**
     * Controls the sliding menu behavior, turned off by default.
     */
    static public boolean enabled = false;

    /**
     * True only when the flag is on and AndroidUtils.isCompatible() is also true, so setting the
     * flag alone changes nothing.
     */
    public static boolean isEnabled() {
        return enabled && AndroidUtils.isCompatible();
    }

    /**
     * Appends a header row that does not respond to clicks. setCompoundDrawables draws the icon at
     * its current bounds, which is why every icon passed in has setBounds called on it first.
     */
    public static void addMenuItem(Context context, String text, int viewId, Drawable icon, SlidingMenu menu) {
        TextView tv = (TextView) View.inflate(context, viewId, null);
        tv.setCompoundDrawables(icon, null, null, null);
        tv.setText(text);
        ((LinearLayout) menu.findViewById(R.id.scroll_menu)).addView(tv);
    }

    /**
     * Same as addMenuItem but with a click listener. The row goes after any rows already present,
     * so call order is menu order.
     */
    public static void addClickableMenuItem(Context context, String text, int viewId, Drawable icon, final SlidingMenu menu, View.OnClickListener click) {
        TextView clickableTv = (TextView) View.inflate(context, viewId, null);

        clickableTv.setCompoundDrawables(icon, null, null, null);
        clickableTv.setText(text);
        clickableTv.setOnClickListener(click);

        ((LinearLayout) menu.findViewById(R.id.scroll_menu)).addView(clickableTv);
    }

    /**
     * Like addClickableMenuItem, but it also overrides the text color; color is a packed ARGB int
     * such as Color.WHITE.
     */
    public static void addColoredMenuItem(Context context, String text, int viewId, Drawable icon, final SlidingMenu menu, View.OnClickListener click, int color) {
        TextView coloredMenuItem = (TextView) View.inflate(context, viewId, null);

        coloredMenuItem.setCompoundDrawables(icon, null, null, null);
        coloredMenuItem.setText(text);
        coloredMenuItem.setTextColor(color);
        coloredMenuItem.setOnClickListener(click);

        ((LinearLayout) menu.findViewById(R.id.scroll_menu)).addView(coloredMenuItem);
    }

    /**
     * The activity must be a BaseActivity or a BaseActivity2, because the member lookup below
     * casts it to one or the other.
     */
    public static SlidingMenu buildMenu(final Activity activity) {
        final Resources r = activity.getResources();
        final SlidingMenu menu = new SlidingMenu(activity);

        // Converts dp to pixels for the current screen. At a density of 2.0, 285 dp gives 570 px
        // for the menu width and 22 dp gives 44 px per icon side; intValue drops any fraction.
        final Float behindWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 285, r.getDisplayMetrics());
        final Float iconSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
        // This single drawable is bounded once here and reused as the icon of every sub-item row.
        final Drawable ICON_DEFAULT = r.getDrawable(R.drawable.icon_slide_menu);
        ICON_DEFAULT.setBounds(0, 0, iconSizePx.intValue(), iconSizePx.intValue());
        // Read once, so that the attach call and the padding step below act on the same value.
        boolean isEnabled = isEnabled();

        // customize the SlidingMenu
        menu.setMode(0);
        menu.setTouchModeAbove(2);
        menu.setBehindWidth(behindWidth.intValue());
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(activity, 1, isEnabled);
        // The content layout must be set before any lookup of R.id.scroll_menu, both in the
        // padding step and in every add* call.
        menu.setMenu(R.layout.menu_setting);

        // add extra padding at the top of the menu items
        if (isEnabled) {
            // Adds 24 dp on top of the existing top padding, for example 72 px extra at a density
            // of 3.0; left, right and bottom padding stay as they are.
            LinearLayout menuItems = (LinearLayout) menu.getMenu().findViewById(R.id.scroll_menu);
            menuItems.setPadding(
                menuItems.getPaddingLeft(),
                menuItems.getPaddingTop() + AndroidUtils.dpToPxSize(activity, 24),
                menuItems.getPaddingRight(),
                menuItems.getPaddingBottom()
            );
        }

        final Drawable ICON_HOME = r.getDrawable(R.drawable.icn_menu_home);
        ICON_HOME.setBounds(0, 0, iconSizePx.intValue(), iconSizePx.intValue());
        // The home row only closes the menu and stays on the current screen.
        addColoredMenuItem(activity, "首頁", R.layout.menu_item, ICON_HOME, menu, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                menu.showContent();
            }

        }, Color.WHITE);

        // <內容>物件刊登
        final Drawable ICON_PUBLISH = r.getDrawable(R.drawable.icn_menu_abs);
        ICON_PUBLISH.setBounds(0, 0, iconSizePx.intValue(), iconSizePx.intValue());
        addMenuItem(activity, "物件刊登", R.layout.menu_item, ICON_PUBLISH, menu);

        Member member;

        // Any activity that is not a BaseActivity is cast to BaseActivity2. The member may come
        // back null, and the check below allows for that.
        if (activity instanceof BaseActivity) {
            member = ((BaseActivity) activity).getMember();
        } else {
            member = ((BaseActivity2) activity).getMember();
        }

        // This extra publishing row appears only for a non-null member with isApiIdents true and
        // isSinyi false; a null member just leaves it out.
        if (member != null && member.isApiIdents() && !member.isSinyi()) {
            addClickableMenuItem(activity, "介接物件刊登", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.showContent();
                    activity.startActivity(new Intent(activity, PublishItemSelectActivity.class));
                }
            });
        }

        // Both posting rows open the same activity and differ only in the objind extra: S here and
        // R in the next row.
        addClickableMenuItem(activity, "出售物件刊登", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                final String objind = "S";
                Intent i = new Intent(activity, Post2QuickActivity.class);
                i.putExtra("objind", objind);
                activity.startActivity(i);
            }
        });
        addClickableMenuItem(activity, "出租物件刊登", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                final String objind = "R";
                Intent i = new Intent(activity, Post2QuickActivity.class);
                i.putExtra("objind", objind);
                activity.startActivity(i);
            }
        });

        // <內容>出售管理
        final Drawable ICON_SELL_MANAGE = r.getDrawable(R.drawable.icn_menu_sale);
        ICON_SELL_MANAGE.setBounds(0, 0, iconSizePx.intValue(), iconSizePx.intValue());
        // The sale section's three rows open the active, end and closed list activities with
        // objind S; the rent section below repeats them with R.
        addMenuItem(activity, "出售管理", R.layout.menu_item, ICON_SELL_MANAGE, menu);
        addClickableMenuItem(activity, "上架中物件", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, ActiveItemListActivity.class).putExtra("objind", "S"));
            }
        });
        addClickableMenuItem(activity, "關閉中物件", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, EndItemListActivity.class).putExtra("objind", "S"));
            }
        });
        addClickableMenuItem(activity, "已成交物件", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, ClosedItemListActivity.class).putExtra("objind", "S"));
            }
        });

        // <內容>出租管理
        final Drawable ICON_RENT_MANAGE = r.getDrawable(R.drawable.icn_menu_rent);
        ICON_RENT_MANAGE.setBounds(0, 0, iconSizePx.intValue(), iconSizePx.intValue());
        // Mirrors the sale section, using objind R.
        addMenuItem(activity, "出租管理", R.layout.menu_item, ICON_RENT_MANAGE, menu);
        addClickableMenuItem(activity, "上架中物件", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, ActiveItemListActivity.class).putExtra("objind", "R"));
            }
        });
        addClickableMenuItem(activity, "關閉中物件", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, EndItemListActivity.class).putExtra("objind", "R"));
            }
        });
        addClickableMenuItem(activity, "已成交物件", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, ClosedItemListActivity.class).putExtra("objind", "R"));
            }
        });

        // <內容> 物件更新
        final Drawable ICON_UPDATE = r.getDrawable(R.drawable.icn_menu_mepost);
        ICON_UPDATE.setBounds(0, 0, iconSizePx.intValue(), iconSizePx.intValue());
        // Both update rows open UpdateItemListActivity, one with S and one with R.
        addMenuItem(activity, "物件更新", R.layout.menu_item, ICON_UPDATE, menu);
        addClickableMenuItem(activity, "出售物件更新", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, UpdateItemListActivity.class).putExtra("objind", "S"));
            }
        });
        addClickableMenuItem(activity, "出租物件更新", R.layout.menu_sub_item, ICON_DEFAULT, menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent();
                activity.startActivity(new Intent(activity, UpdateItemListActivity.class).putExtra("objind", "R"));
            }
        });

        // The menu is already attached to the activity, so callers need this reference only to
        // control it further.
        return menu;
    }

}
