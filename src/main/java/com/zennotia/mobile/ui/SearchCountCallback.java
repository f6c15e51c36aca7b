/*
 * Handles the item-count request started by FilterBlockHandler. A successful response is parsed
 * from JSON into ItemTotalCountData through ItemTotalCountToken and passed to the menu holder. A
 * response with a false status goes to onRequestFailed, which does nothing.
 */
package com.zennotia.mobile.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.ItemTotalCountData;

/**
 * 搜索结果回调
 */
public class SearchCountCallback implements RequestTask.RequestCallback {
    public final FilterBlockHandler handler;

    public SearchCountCallback(FilterBlockHandler handler) {
        this.handler = handler;
    }

    @Override
    public Context getContext() {
        // Context comes from the filter view the handler's holder belongs to.
        return MapSearchFilterView.getViewContext(handler.holder.outer);
    }

    @Override
    public void onRequestSuccess(ApiResult result) {
        // A result whose status is false goes to the empty failure handler, so the holder is not
        // updated.
        if (!result.getStatus()) {
            onRequestFailed(result);
            return;
        }

        Gson gson = new Gson();
        // The JSON payload is read as ItemTotalCountData through the token's generic type.
        ItemTotalCountData data = gson.fromJson(result.getJsonData(), new ItemTotalCountToken(this).getType());
        MapSearchFilterView.MenuRootViewHolder.onTotalCountLoaded(handler.holder, data);
    }

    @Override
    public void onRequestFailed(ApiResult result) {

    }
}
