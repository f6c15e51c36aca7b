/*
 * Receives events from a favorites list: item state changes, an empty list, refresh, load start
 * and sheet selection.
 */
package com.zennotia.mobile.activity.fragment;

import com.zennotia.mobile.data.FavTabSheetBasicInfo;

public interface FavFragmentCallback {
    void onItemUpdated(String itemId, boolean state);

    void onListEmpty();

    void onListRefreshed();

    void onLoadStart();

    void onSheetSelected(FavTabSheetBasicInfo.FavSheet sheet, int index, int total);
}
