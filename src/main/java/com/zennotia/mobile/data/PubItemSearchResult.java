/*
 * Pairs an int total with the page's SimpleItems; total reads 0 when not given.
 */
package com.zennotia.mobile.data;

import java.util.List;

/**
 * One page of the publisher's listings.
 */
public class PubItemSearchResult {

    private int total;

    private List<SimpleItem> items;

    public int getTotal() {
        return total;
    }

    public List<SimpleItem> getItems() {
        return items;
    }
}
