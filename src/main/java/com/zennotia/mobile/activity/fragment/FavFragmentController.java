/*
 * Commands and queries a host uses to drive a favorites list: selection, edit and swipe state,
 * more-action toggles and their confirmation, refresh, count reporting, and registering the
 * callback that receives the list's events.
 */
package com.zennotia.mobile.activity.fragment;

import com.zennotia.mobile.data.FavItemBase;

import java.util.List;

public interface FavFragmentController {
    void reportCounts();

    List<FavItemBase> getSelectedItems();

    boolean isSwipeEnabled();

    boolean isAllSelected();

    boolean isEditing();

    boolean isMoreActionChecked(FavFragmentView.MoreActionType moreActionType);

    void performMoreAction(FavFragmentView.MoreActionType moreActionType);

    void refresh();

    void confirmMoreAction();

    void setCallback(FavFragmentCallback callback);

    void setMoreActionEnabled(FavFragmentView.MoreActionType moreActionType, boolean enabled);
}
