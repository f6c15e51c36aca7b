/*
 * Final step of a tab open started by FavFragmentView.openSheet through TabSwitchTask. After a
 * wait it marks the open done, removes the key from the pending list, hides the host loading, and
 * then switches to either the origin tab or the target tab.
 */
package com.zennotia.mobile.activity.fragment;

import android.os.Handler;

import java.util.List;

public class TabSwitchStep implements Runnable {
    public final TabSwitchTask task;
    public final int stepDelay;
    public final int baseDelay;

    public TabSwitchStep(TabSwitchTask task, int stepDelay, int baseDelay) {
        this.task = task;
        this.stepDelay = stepDelay;
        this.baseDelay = baseDelay;
    }

    @Override
    public void run() {
        Handler h = task.handler;
        List cbs = task.pending;
        boolean isObjind = task.isObjind;
        String key = task.key;
        String wvAct = task.wvAct;
        boolean returnToOriginTab = task.returnToOriginTab;
        int fromTab = task.fromTab;
        int toTab = task.toTab;

        h.postDelayed(
                () -> onCheckComplete(cbs, isObjind, key, wvAct, returnToOriginTab, h, fromTab, stepDelay, toTab),
                baseDelay);
    }

    public final void onCheckComplete(List cbs, boolean isObjind, String key,
                                 String wvAct, boolean returnToOriginTab,
                                 Handler h, int fromTab, int stepDelay, int toTab) {
        // The added entry makes the list non-empty, so openSheet's watcher will not start the task
        // again.
        cbs.add("OK");
        if (isObjind) task.fragment.pendingObjinds.remove(key);
        else task.fragment.pendingWvActs.remove(wvAct);
        // True returns to the tab the user came from; false stays on the target tab.
        if (returnToOriginTab) {
            h.postDelayed(() -> switchToTab(fromTab), stepDelay);
        } else {
            h.postDelayed(() -> switchToTabAlt(toTab), stepDelay);
        }
        task.fragment.hideHostLoading();
    }

    public final void switchToTab(int tab) {
        task.fragment.tabManager.setCurrentTab(tab);
    }

    public final void switchToTabAlt(int tab) {
        task.fragment.tabManager.setCurrentTab(tab);
    }
}
