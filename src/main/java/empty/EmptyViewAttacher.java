/*
 * Keeps an empty-state view in step with a RecyclerView adapter. attach registers the observer.
 * After that, each full change, insertion or removal reruns refresh, which reads the adapter's
 * item count. Range changes and moves leave the view as it is, and show hides it whatever the
 * count.
 */
package empty;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows an empty view while a list adapter holds no items, and hides it otherwise.
 */
public class EmptyViewAttacher extends RecyclerView.AdapterDataObserver {
    public final RecyclerView.Adapter<?> adapter;
    public final View emptyView;

    public EmptyViewAttacher(RecyclerView.Adapter<?> adapter, View emptyView) {
        this.adapter = adapter;
        this.emptyView = emptyView;
    }

    /**
     * Registers without calling refresh, so the view keeps its current visibility until the
     * adapter first notifies or the caller calls refresh.
     */
    public static EmptyViewAttacher attach(RecyclerView.Adapter<?> adapter, View emptyView) {
        EmptyViewAttacher attacher = new EmptyViewAttacher(adapter, emptyView);
        adapter.registerAdapterDataObserver(attacher);
        return attacher;
    }

    /** Shows the empty view when the adapter has no items. */
    public void refresh() {
        // GONE rather than INVISIBLE, so the hidden view also gives up its space.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the list: more items are on their way, so the empty view goes. */
    public void show() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onChanged() {
        refresh();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        refresh();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        refresh();
    }
}
