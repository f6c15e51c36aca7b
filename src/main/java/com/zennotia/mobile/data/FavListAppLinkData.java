/*
 * Adds a list name to the link's path; FavSheet.getByWvAct can turn that name into its sheet.
 */
package com.zennotia.mobile.data;

/**
 * A link to a favourite list; name tells which list, e.g. "favorite_list_sell".
 */
public class FavListAppLinkData extends AppLinkData {

    private final String name;

    public FavListAppLinkData(String path, String name) {
        super(path);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
