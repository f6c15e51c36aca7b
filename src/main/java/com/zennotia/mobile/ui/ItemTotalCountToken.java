/*
 * Gson type token for ItemTotalCountData, used by SearchCountCallback to parse the count response;
 * it also holds that callback.
 */
package com.zennotia.mobile.ui;

import com.zennotia.mobile.data.ItemTotalCountData;

import com.google.gson.reflect.TypeToken;

public class ItemTotalCountToken extends TypeToken<ItemTotalCountData> {
    public final SearchCountCallback callback;

    public ItemTotalCountToken(SearchCountCallback callback) {
        this.callback = callback;
    }
}
