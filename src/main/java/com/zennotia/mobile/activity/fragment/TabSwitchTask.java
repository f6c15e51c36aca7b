/*
 * Carries out one tab open for FavFragmentView.openSheet. When the target is already the current
 * tab, it selects it, reloads the page and then clears the pending key. Otherwise, if tab 0's page
 * is not ready, that page is reloaded with a TabSwitchStep as its ready callback. If it is ready,
 * the task loops: wait 200 ms, select the target, wait 500 ms and ask the target page to
 * reloadWithSort, repeating while that returns false. The TabSwitchStep then finishes the open by
 * clearing the pending key and selecting the origin or target tab.
 */
package com.zennotia.mobile.activity.fragment;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TabSwitchTask implements Runnable {
    public final FavFragmentView fragment;
    public final int delayMs;
    public final int fromTab, toTab;
    public final Handler handler;
    public final FavoriteListFragment page;
    public final Runnable onDone;
    public final String key, wvAct;
    /**
     * The checkRef list from openSheet. TabSwitchStep adds "OK" to it on completion.
     */
    public final List pending;
    public final boolean isObjind, returnToOriginTab;

    public TabSwitchTask(FavFragmentView fragment, int delayMs, int fromTab, int toTab,
                   Handler handler, FavoriteListFragment page, Runnable onDone,
                   String key, String wvAct, List pending,
                   boolean isObjind, boolean returnToOriginTab) {
        this.fragment = fragment;
        this.delayMs = delayMs;
        this.fromTab = fromTab;
        this.toTab = toTab;
        this.handler = handler;
        this.page = page;
        this.onDone = onDone;
        this.key = key;
        this.wvAct = wvAct;
        this.pending = pending;
        this.isObjind = isObjind;
        this.returnToOriginTab = returnToOriginTab;
    }

    @Override
    public void run() {
        // Example: delayMs 200 gives 250. In the same-tab path this is the wait before the second
        // select, and in the other path it becomes TabSwitchStep's stepDelay.
        int step1Delay = delayMs + 50;

        // The same-tab path never builds a TabSwitchStep, so nothing is added to pending and no
        // final switch happens. removeFromPending releases the key instead.
        if (fromTab == toTab) {
            fragment.tabManager.setCurrentTab(toTab);
            handler.postDelayed(
                    () -> switchTabThenCheck(toTab, handler, page, onDone, key, wvAct, delayMs),
                    step1Delay);
            return;
        }

        Runnable onReadyCheck = new TabSwitchStep(this, step1Delay, delayMs);

        // Readiness is checked on tab 0's page, which must be a FavoriteListFragment, rather than
        // on the target page.
        FavoriteListFragment page0 = (FavoriteListFragment) fragment.tabManager.getFragment(0);
        if (!page0.isReady()) {
            page0.reloadWithSort(onDone, onReadyCheck);
        } else {
            List cbs = new ArrayList<>();
            // The loop runnable is kept at index 0 of cbs so tryCheckOrFallback can restart it.
            cbs.add((Runnable) () -> scheduleSwitch(toTab, page, onDone, onReadyCheck, cbs));
            ((Runnable) cbs.get(0)).run();
        }
    }

    public final void scheduleSwitch(int tab, FavoriteListFragment page, Runnable onDone,
                                 Runnable onReadyCheck, List cbs) {
        new Handler().postDelayed(
                () -> switchTabDelayed(tab, page, onDone, onReadyCheck, cbs), 200);
    }

    public final void switchTabDelayed(int tab, FavoriteListFragment page, Runnable onDone,
                                   Runnable onReadyCheck, List cbs) {
        fragment.tabManager.setCurrentTab(tab);
        new Handler().postDelayed(
                () -> tryCheckOrFallback(page, onDone, onReadyCheck, cbs), 500);
    }

    // retries the tab switch until the page accepts the reload
    public static void tryCheckOrFallback(FavoriteListFragment page, Runnable onDone,
                                            Runnable onReadyCheck, List cbs) {
        if (!page.reloadWithSort(onDone, onReadyCheck)) {
            ((Runnable) cbs.get(0)).run();
        }
    }

    /**
     * Selects the tab again, then after delay reloads the page with removeFromPending as its
     * completion callback.
     */
    public final void switchTabThenCheck(int tab, Handler handler,
                                     FavoriteListFragment page, Runnable onDone,
                                     String key, String wvAct, int delay) {
        fragment.tabManager.setCurrentTab(tab);
        handler.postDelayed(
                () -> checkThenRemove(page, onDone, key, wvAct), delay);
    }

    public final void checkThenRemove(FavoriteListFragment page, Runnable onDone,
                                  String key, String wvAct) {
        page.reloadWithSort(onDone, () -> removeFromPending(key, wvAct));
    }

    /**
     * Clears whichever key is non-empty, so either kind of open is released.
     */
    public final void removeFromPending(String key, String wvAct) {
        if (!StringUtils.isEmpty(key))
            fragment.pendingObjinds.remove(key);
        if (!StringUtils.isEmpty(wvAct))
            fragment.pendingWvActs.remove(wvAct);
    }
}
