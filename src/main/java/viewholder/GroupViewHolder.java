/*
 * Registers itself as its item view's click listener. On a click it passes its adapter position to
 * the ChainableActivity given to setAdapter, then runs one of two no-op animation hooks according
 * to the group's state before the click.
 */
package viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.ChainableActivity;

/**
 * The view holder of a group row of an expandable list: a click on the row toggles the group.
 * Subclasses animate the row in animateExpand and animateCollapse.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ChainableActivity adapter;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setAdapter(ChainableActivity adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setAdapter is called and while the holder has no adapter
        // position.
        if (adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            // True means the group was expanded and now closes, so the collapse hook runs.
            if (adapter.onGroupClick(getAdapterPosition())) {
                animateCollapse();
            } else {
                animateExpand();
            }
        }
    }

    public void animateExpand() {
    }

    public void animateCollapse() {
    }
}
