package com.zennotia.mobile.ui;

import com.zennotia.mobile.data.ItemTotalCountData;

import reflection.TypeCapture;

/**
 * Exists only so getType() can report ItemTotalCountData as the parse target.
 */
public class ItemTotalCountToken extends TypeCapture<ItemTotalCountData> {
    public final SearchCountCallback callback;

    public ItemTotalCountToken(SearchCountCallback callback) {
        this.callback = callback;
    }
}
