/*
 * A plain holder over the row's view, with nothing beyond RecyclerView.ViewHolder; the adapter
 * binds its content.
 */
package viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The view holder of a child row of an expandable list.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
