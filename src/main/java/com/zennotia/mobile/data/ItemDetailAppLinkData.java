/*
 * Passes the path up to AppLinkData and keeps the ehid, which is final and set only by the
 * constructor.
 */
package com.zennotia.mobile.data;

/**
 * A link to a listing (or to its chat room), named by the listing's ehid.
 */
public class ItemDetailAppLinkData extends AppLinkData {

    private final String ehid;

    public ItemDetailAppLinkData(String path, String ehid) {
        super(path);
        this.ehid = ehid;
    }

    public String getEhid() {
        return ehid;
    }
}
