/*
 * Queues filter conditions from the filter blocks and runs one delayed item-count request for the
 * newest of them. A group selection first refreshes the holder's selection, then reads the current
 * search condition and queues it with enqueueCondition. Each queued condition posts a
 * runLatestSearch 100 ms later. The run takes the last pending condition, clears the queue,
 * cancels earlier count tasks and starts a new request whose result goes to SearchCountCallback.
 * The pending list and the task list live on the holder, which the handler and the callback share.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;

import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.ItemSearchCondition;

/**
 * 数据更新回调
 */
public class FilterBlockHandler implements MapSearchFilterBlockView.BlockCallback {
    /**
     * Holder of the filter menu; its outer view supplies the activity, the current search
     * condition and the view queue used for the delayed run.
     */
    public final MapSearchFilterView.MenuRootViewHolder holder;

    public FilterBlockHandler(MapSearchFilterView.MenuRootViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public Activity getActivity() {
        return MapSearchFilterView.getHost(holder.outer).getActivity();
    }

    @Override
    public MapSearchFilterFuncView getPriceBlock() {
        return MapSearchFilterView.MenuRootViewHolder.getFuncView(MapSearchFilterView.getMenuRootViewHolder(holder.outer));
    }

    @Override
    public void onGroupSelected(MapSearchFilterView.FilterFuncGroup funcGroup) {
        MapSearchFilterView.getLogger().debug(String.format("onSelectedChange: >>>funcGroup: %s<<<", funcGroup));
        // updateSelection runs before the condition is read, and the condition is then queued
        // rather than searched at once.
        MapSearchFilterView.MenuRootViewHolder.updateSelection(holder);
        enqueueCondition(MapSearchFilterView.getSearchCondition(holder.outer));
    }

    @Override
    public void requestRelayout() {
        MapSearchFilterView.MenuRootViewHolder.refresh(holder);
    }

    @Override
    public void onFilterChanged() {
        MapSearchFilterView.MenuRootViewHolder.refresh(holder);
    }

    /**
     * Null conditions are dropped. Each call appends a condition and posts its own delayed run, so
     * several calls lead to several runs. The first run searches the newest condition and clears
     * the list, and later runs find it empty and return. Example: conditions queued at 0 and 50 ms
     * give runs at 100 and 150 ms, and only the second condition is searched.
     */
    public final synchronized void enqueueCondition(ItemSearchCondition cond) {
        if (cond == null)
            return;

        MapSearchFilterView.MenuRootViewHolder.getPendingConditions(holder).add(cond);

        // only the latest queued condition is searched once the delay has passed
        holder.outer.postDelayed(this::runLatestSearch, 100);
    }

    public final void runLatestSearch() {
        // Picks the last queued condition; a null or empty list ends the run.
        final ItemSearchCondition latestCond = (MapSearchFilterView.MenuRootViewHolder.getPendingConditions(holder) != null && !MapSearchFilterView.MenuRootViewHolder.getPendingConditions(holder).isEmpty()) ?
                MapSearchFilterView.MenuRootViewHolder.getPendingConditions(holder).get(MapSearchFilterView.MenuRootViewHolder.getPendingConditions(holder).size() - 1)
                : null;

        if (latestCond == null)
            return;

        // If conversion to a count condition yields null, the queue is left as it is for a later
        // run.
        ItemSearchCondition condition = MapSearchFilterView.toCountCondition(latestCond);
        if (condition == null)
            return;

        MapSearchFilterView.MenuRootViewHolder.getPendingConditions(holder).clear();

        // Earlier count requests are cancelled and dropped, so the task list holds only the
        // request about to start.
        for (RequestTask task : MapSearchFilterView.MenuRootViewHolder.getCountTasks(holder))
            task.cancel(true);
        MapSearchFilterView.MenuRootViewHolder.getCountTasks(holder).clear();

        // The result comes back through SearchCountCallback, which hands the total to the holder.
        RequestTask task = new RequestTask(new SearchCountCallback(this), "sellItem.search.count", condition);
        MapSearchFilterView.MenuRootViewHolder.getCountTasks(holder).add(task);
        task.start();
    }
}
