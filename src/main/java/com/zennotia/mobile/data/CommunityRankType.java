/*
 * Turns the rankType string of a reply into a constant. Each constant carries a title, an icon and
 * a page action. The text methods splice the title and the rank into fixed patterns.
 */
package com.zennotia.mobile.data;

import android.text.Html;
import android.text.Spanned;

import com.zennotia.mobile.R;

/**
 * The rankings a community can hold (rankType in the item and community JSON), with the texts and
 * icon the lists and the item detail show for a rank, and the web page that lists the ranking.
 */
public enum CommunityRankType {
    hot("熱門社區", R.drawable.icon_fire, "communityRankHot"),
    deal("熱銷社區", R.drawable.ic_crown, "communityRankDeal");

    private final String title;

    private final int iconRes;

    private final String autoLoginUrlAction;

    CommunityRankType(String title, int iconRes, String autoLoginUrlAction) {
        this.title = title;
        this.iconRes = iconRes;
        this.autoLoginUrlAction = autoLoginUrlAction;
    }

    /** The type of that name, or null for none or an unknown one. */
    public static CommunityRankType getByName(String name) {
        // Compares with name() exactly, so case matters and "Hot" gives null. A null name also
        // gives null, because equals is called on the constant's name.
        for (CommunityRankType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getAutoLoginUrlAction() {
        return autoLoginUrlAction;
    }

    /** E.g. "熱門社區第3名", over a community in the sell list. */
    public String getSellListHeadTxt(int rank) {
        return String.format("%s第%d名", title, rank);
    }

    /** E.g. "大安區熱門社區第3名", on a listing of the sell list. */
    public String getSellListItemTxt(String zip, String rank) {
        // zip and rank go in as given. String.format prints a null zip as the text "null".
        return String.format("%s%s第%s名", zip, title, rank);
    }

    /** The banner of the item detail, the rank in bold. */
    public Spanned getSellItemdetailCommunityBannerTxt(int rank) {
        // Html.fromHtml turns the b tag into a bold span. The title carries no markup, so only the
        // rank is styled.
        return Html.fromHtml(String.format("%s第<b>%d</b>名", title, rank));
    }
}
