/*
 * Base row holder for the favorites lists: its constructor looks up the views that the row layouts
 * share, such as the root, checkbox, swipe layout, tag and title. Subclasses look up their own
 * views after calling it, binders then fill all of these views, and closeSwipeIfOpen lets callers
 * fold a swiped row back.
 */
package com.zennotia.mobile.activity.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennotia.mobile.R;
import com.zerobranch.layout.SwipeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FavItemHolder extends RecyclerView.ViewHolder {
    /**
     * Created for each holder from the FavItemHolder class, so subclasses log under the base class
     * name.
     */
    public Logger logger;
    public CheckBox checkBox;
    public View contentView;
    public View swipeShareView;
    public View emptySearchLink;
    public View extraView;
    public View swipeDeleteView;
    public View mainLayout;
    public View moreView;
    public RelativeLayout rootLayout;
    public View selectView;
    public View emptyStateView;
    public SwipeLayout swipeLayout;
    public View tagContainer;
    public TextView tagText;
    public TextView titleView;

    public FavItemHolder(View itemView) {
        super(itemView);
        this.logger = LoggerFactory.getLogger(FavItemHolder.class);
        this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
        this.contentView = itemView.findViewById(R.id.contentView);
        this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        this.selectView = itemView.findViewById(R.id.selectView);
        this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
        // swipeShareView and swipeDeleteView are searched only inside contentView, and tagText only
        // inside tagContainer. The layout must contain contentView and tagContainer, or these
        // lookups fail with a NullPointerException.
        this.swipeShareView = this.contentView.findViewById(R.id.deleteView);
        this.swipeDeleteView = this.contentView.findViewById(R.id.favoriteView);
        this.tagContainer = itemView.findViewById(R.id.tagContainer);
        this.tagText = (TextView) this.tagContainer.findViewById(R.id.tagText);
        this.moreView = itemView.findViewById(R.id.moreView);
        this.mainLayout = itemView.findViewById(R.id.mainLayout);
        this.emptyStateView = itemView.findViewById(R.id.shareView);
        this.emptySearchLink = itemView.findViewById(R.id.dividerView);
        this.titleView = (TextView) itemView.findViewById(R.id.titleView);
        // extraView is optional: if the lookup throws, the exception is dropped, extraView stays
        // null and the holder is still built.
        try {
            this.extraView = itemView.findViewById(R.id.extraView);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the swipe layout only when its right side is open; a row in any other swipe state is
     * left as it is.
     */
    public void closeSwipeIfOpen() {
        if (this.swipeLayout.isRightOpen()) {
            this.swipeLayout.close();
        }
    }
}
