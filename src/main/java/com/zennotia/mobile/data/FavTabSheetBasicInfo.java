/*
 * Pairs a favourites tab key and count with the view of the tab title. It also defines FavSheet,
 * the table of every favourite kind with its API names, fragment, row layout, buttons, Gson type
 * and sort menu. getFavSheet resolves the tab key to a FavSheet afresh on every call. setTitleView
 * has to come first, because renewTitleView and setSelected do nothing while the view is null. The
 * lookups by tab key, objind, wvAct or fragment class all scan the enum and return null when
 * nothing matches.
 */
package com.zennotia.mobile.data;

import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.fragment.FavCommunityListFragment;
import com.zennotia.mobile.activity.fragment.NewCaseFragment;
import com.zennotia.mobile.activity.fragment.RentFragment;
import com.zennotia.mobile.activity.fragment.SellFragment;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One tab of the favourites screen: which sheet it shows, how many favourites it holds, and the
 * view of its title.
 */
public class FavTabSheetBasicInfo {

    private final String tabKey;

    /**
     * Fixed at construction. renewTitleView takes its own count, so the number shown can drift
     * from this field.
     */
    private final int count;

    private View titleView;

    public FavTabSheetBasicInfo(String tabKey, int count) {
        this.tabKey = tabKey;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Looks the sheet up each time, so an unknown tabKey gives null and the title is then left
     * unset.
     */
    public FavSheet getFavSheet() {
        return FavSheet.getByApiDataType(tabKey);
    }

    /** The title view is or holds the TextView @id/text (layout_tab_subview). */
    public void setTitleView(View titleView) {
        // Stores the view before renewing it, because renewTitleView returns early while the field
        // is null.
        this.titleView = titleView;
        renewTitleView(getFavSheet(), count);
    }

    public void setSelected(boolean selected) {
        if (titleView != null) {
            titleView.setSelected(selected);
        }
    }

    /** Shows the sheet's title and count, e.g. "出售(12)". */
    public void renewTitleView(FavSheet sheet, int count) {
        if (titleView == null || sheet == null) {
            return;
        }
        // If neither the view nor any child has this id, text is null and the title stays as it
        // was.
        TextView text = titleView.findViewById(R.id.text);
        if (text != null) {
            text.setText(String.format("%s(%d)", sheet.title, count));
        }
    }

    /**
     * The kinds of favourites. tabKey is the type the favourite tasks send and receive
     * (favorite.list.count, favorite.list.all ...); detailUpApi and detailDownApi are the tasks that
     * send the rows of favourites still listed and of those taken down; wvAct names the list in app
     * links and web pages ("favorite_list_sell" ...); sortMenuDatas maps the sort keys sent as
     * "sort" to their labels, the first being the default.
     */
    public enum FavSheet {
        /**
         * The constructor arguments in order are tabKey, objind, title, fragment, row layout, map
         * button, sort button, Gson type and sort menu. Rent shares the sell row layout, and
         * community shows neither button.
         */
        sell("sell", "S", "出售", SellFragment.class, R.layout.fav_sell_item, true, true,
                new TypeToken<List<FavItemBase<FavSellItem>>>() {}.getType(),
                sortMenu("addTime", "最新收藏", "priceAsc", "總價低到高", "priceDesc", "總價高到低")),
        rent("rent", "R", "出租", RentFragment.class, R.layout.fav_sell_item, true, true,
                new TypeToken<List<FavItemBase<FavRentItem>>>() {}.getType(),
                sortMenu("addTime", "最新收藏", "priceAsc", "租金低到高", "priceDesc", "租金高到低")),
        nc("nc", "nc", "新建案", NewCaseFragment.class, R.layout.fav_nc_item, false, true,
                new TypeToken<List<FavItemBase<FavNcItem>>>() {}.getType(),
                sortMenu("addTime", "最新收藏", "unitPriceAsc", "單價低到高")),
        community("community", "community", "社區", FavCommunityListFragment.class, R.layout.fav_community_item, false, false,
                new TypeToken<List<FavItemBase<FavCommunityItem>>>() {}.getType(),
                sortMenu("addTime", "最新收藏"));


        public final String tabKey;
        public final String objind;
        public final String title;
        public final String wvAct;
        public final String detailUpApi;
        public final String detailDownApi;
        public final Class<?> childPageFragmentClass;
        public final int itemMainLayoutResId;
        public final boolean hasMapFloatingBtn;
        public final boolean hasSortFloatingBtn;
        /**
         * Gson type of the whole reply list, e.g. List of FavItemBase of FavSellItem for sell. The
         * anonymous TypeToken subclass keeps the generic arguments at runtime.
         */
        public final Type reflectType;
        /**
         * LinkedHashMap keeps insertion order, so the menu lists labels in the order passed to
         * sortMenu.
         */
        public final LinkedHashMap<String, String> sortMenuDatas;

        FavSheet(String tabKey, String objind, String title, Class<?> childPageFragmentClass, int itemMainLayoutResId,
                 boolean hasMapFloatingBtn, boolean hasSortFloatingBtn, Type reflectType, LinkedHashMap<String, String> sortMenuDatas) {
            this.tabKey = tabKey;
            this.objind = objind;
            this.title = title;
            // Derived from tabKey. For rent this gives "favorite_list_rent" and the tasks
            // "favorite.list.detail.up.rent" and "favorite.list.detail.down.rent".
            this.wvAct = "favorite_list_" + tabKey;
            this.detailUpApi = String.format("favorite.list.detail.up.%s", tabKey);
            this.detailDownApi = String.format("favorite.list.detail.down.%s", tabKey);
            this.childPageFragmentClass = childPageFragmentClass;
            this.itemMainLayoutResId = itemMainLayoutResId;
            this.hasMapFloatingBtn = hasMapFloatingBtn;
            this.hasSortFloatingBtn = hasSortFloatingBtn;
            this.reflectType = reflectType;
            this.sortMenuDatas = sortMenuDatas;
        }

        /**
         * Reads the arguments as key, label pairs. ("addTime","最新收藏","priceAsc","總價低到高") gives two
         * entries. A trailing odd argument is dropped because i + 1 must stay in range. A repeated
         * key keeps its first position but takes the later label.
         */
        private static LinkedHashMap<String, String> sortMenu(String... keysAndLabels) {
            LinkedHashMap<String, String> menu = new LinkedHashMap<>();
            for (int i = 0; i + 1 < keysAndLabels.length; i += 2) {
                menu.put(keysAndLabels[i], keysAndLabels[i + 1]);
            }
            return menu;
        }

        /**
         * Matches tabKey exactly. A null type gives null, since equals is called on the constant's
         * key.
         */
        public static FavSheet getByApiDataType(String type) {
            for (FavSheet sheet : values()) {
                if (sheet.tabKey.equals(type)) return sheet;
            }
            return null;
        }

        /**
         * objind is one of "S", "R", "nc" or "community", the same strings the favourite items
         * return from itemObjind.
         */
        public static FavSheet getByObjind(String objind) {
            for (FavSheet sheet : values()) {
                if (sheet.objind.equals(objind)) return sheet;
            }
            return null;
        }

        public static FavSheet getByWvAct(String wvAct) {
            for (FavSheet sheet : values()) {
                if (sheet.wvAct.equals(wvAct)) return sheet;
            }
            return null;
        }

        /**
         * Compares class identity, so a subclass of a listed fragment matches no sheet.
         */
        public static FavSheet getByChildPageFragmentClass(Class<?> fragmentClass) {
            for (FavSheet sheet : values()) {
                if (sheet.childPageFragmentClass == fragmentClass) return sheet;
            }
            return null;
        }
    }
}
