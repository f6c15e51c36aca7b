/*
 * Keeps a FragmentTabHost's row of tab indicators in step with the fragment each tab shows. The
 * fragment is either a ViewPager page or, when no pager is given, a fragment swapped into a
 * container view. Each addTab call creates the tab's fragment at once and stores it in an
 * insertion-ordered map, so a tab's index in the map is both its tab index and its pager position.
 * A tap on a tab goes through setupTabHost's change listener, which may veto it and then moves the
 * pager or replaces the fragment. A pager swipe goes through the page change listener, which
 * selects the matching tab. currentTag records the last tab that was accepted, so a vetoed tap can
 * return to it.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 結合ViewPager與TabHost的作用
 */
public class PagedTabHost {
    public static final Logger LOG = LoggerFactory.getLogger(PagedTabHost.class);

    /**
     * 處理TabView點選事件
     */
    public static interface TabChangeListener {

        /**
         * 回呼方法傳回false則不切換tab頁面
         */
        public boolean onTabChanged(String tabId);
    }

    /**
     * A fragment that implements this is told its position whenever the pager settles on its page.
     */
    public static interface PageSelectListener {

        public void onPageSelected(int position);
    }

    /**
     * Holds a tab's tag, its fragment class, the arguments and the fragment already built from
     * them.
     */
    public static final class TabInfo {

        public String tag;
        public Class<?> contentClass;
        public Bundle arguments;
        public Fragment fragment;

        public TabInfo(String tag, Class<?> contentClass, Bundle arguments) {
            super();
            this.tag = tag;
            this.contentClass = contentClass;
            this.arguments = arguments;
        }

        public TabInfo(String tag, Class<?> contentClass, Bundle arguments, Fragment fragment) {
            this(tag, contentClass, arguments);
            this.fragment = fragment;
        }
    }

    /**
     * Tab content is a blank view with zero minimum size; the visible content comes from the pager
     * or the fragment container instead.
     */
    public static class DummyTabFactory implements TabHost.TabContentFactory {
        public Context context;

        public DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public FragmentTabHost tabHost;
    public ViewPager viewPager;

    public Context context;
    public FragmentManager fragmentManager;
    public int containerId;

    /**
     * The LinkedHashMap keeps tabs in the order they were added, so key order matches tab and page
     * indices; adding a tag a second time replaces its entry but keeps its original position.
     */
    public Map<String, TabInfo> tabs = new LinkedHashMap<String, TabInfo>();

    /**
     * Tag of the last accepted tab; it is null until the first change is handled.
     */
    public String currentTag;

    public boolean hasExternalView;

    /**
     * Starts as "notNew" and is set to "isNew" only when a TabHost view is supplied.
     */
    public String state = "notNew";

    public PagedTabHost(Context context, FragmentManager fragmentManager, ViewPager pager) {
        this(context, fragmentManager, pager, null, null);
    }

    /**
     * 如果無外部的TabHost時，會自動從當前的Context物件轉型
     */
    public PagedTabHost(Context context, FragmentManager fragmentManager,
            ViewPager pager, View view, TabChangeListener listener) {

        // Chains with containerId 0, because in pager mode fragments are shown by the pager rather
        // than by a container; with a null view, context must be an Activity.
        this(context, fragmentManager, 0, view, listener);

        viewPager = pager;
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                // The page count follows the tabs map, so the adapter must be told whenever a tab
                // is added.
                return tabs.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment current = getFragment(position);
                if (current instanceof PageSelectListener) {
                    ((PageSelectListener) current).onPageSelected(position);
                }
                // Selecting the tab fires the tab change listener, which records currentTag and
                // sets the pager to the same index.
                tabHost.setCurrentTab(position);
            }
        });
    }

    /**
     * @param view
     *            填null時，會從Activity的android.R.id.content尋找 android.R.id.tabhost
     */
    public PagedTabHost(Context context, FragmentManager fragmentManager, int containerId,
            View view, TabChangeListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

        if (view == null) {
            // The cast throws ClassCastException if context is not an Activity.
            tabHost = setupTabHost(((Activity) context).findViewById(android.R.id.content),
                    listener);
        } else {
            hasExternalView = true;
            state = "isNew";
            tabHost = setupTabHost(view, listener);
        }
    }

    /** 會自動放入一個讓TabWidget佔位的view物件 */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz) {
        addTab(tabSpec, clazz, null);
    }

    /**
     * The fragment is instantiated here, once per tab, and every later lookup returns this same
     * instance.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle bundle) {
        tabSpec.setContent(new DummyTabFactory(context));

        String tag = tabSpec.getTag();
        tabs.put(tag, new TabInfo(tag, clazz, bundle, Fragment.instantiate(context, clazz.getName(), bundle)));

        if (viewPager != null) {
            // The adapter is notified before the tab is added because adding the first tab may
            // select it right away, which makes the change listener move the pager to it; the
            // pager's count must already include the new page.
            viewPager.getAdapter().notifyDataSetChanged();
        }

        tabHost.addTab(tabSpec);

        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /** 先使用TabHost.newTabSpec()建立tabSpec并設定指示器(indicator)，再透過此方法等於完成添增標籤動作 */
    public void addTabWithIndicator(String tag, View view, Class<?> clazz) {
        addTab(tabHost.newTabSpec(tag).setIndicator(view), clazz);
    }

    public int getCurrentTabIndex() {
        return tabHost.getCurrentTab();
    }

    /**
     * Looks up the position-th key in insertion order; with tabs A, B and C, position 1 gives B's
     * fragment. An out-of-range position is caught and logged, and the method returns null.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        try {
            String[] tabKeys = tabs.keySet().toArray(new String[] {});
            TabInfo info = tabs.get(tabKeys[position]);
            fragment = info.fragment;
        } catch (Exception e) {
            LOG.warn(e.getMessage());
        }
        return fragment;
    }

    public TabWidget getTabWidget() {
        return tabHost.getTabWidget();
    }

    /**
     * @param view
     *            包含android.R.id.tabhost的view
     */
    public FragmentTabHost setupTabHost(View view, final TabChangeListener listener) {
        if (tabHost != null)
            return tabHost;

        TabChangeListener changeListener = listener;
        if (changeListener == null && context instanceof TabChangeListener) {
            changeListener = (TabChangeListener) context;
        }

        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // Tab content is placed in android.R.id.tabcontent, which must also be inside view.
        tabHost.setup(view.getContext(), fragmentManager, android.R.id.tabcontent);

        final TabChangeListener finalChangeListener = changeListener;

        // 處理TabWidget的點選事件
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                if (finalChangeListener != null && !finalChangeListener.onTabChanged(tabId)) {
                    // A veto reselects the tab at currentTag's index, so the indicator jumps back;
                    // before any accepted change currentTag is null and nothing is restored.
                    restoreSelectedTab();
                    return;
                }

                // 有ViewPager時交由ViewPager切換頁面
                if (viewPager != null) {
                    viewPager.setCurrentItem(tabHost.getCurrentTab());
                    currentTag = tabId;
                    return;
                }

                // Interned strings are identical exactly when their contents are equal.
                // Reselecting the current tab, as restoreSelectedTab does after a veto, is dropped
                // here instead of replacing the fragment again.
                if (currentTag != null && currentTag.intern() == tabId.intern()) {
                    LOG.warn("tabId duplicate, drop");
                    return;
                }

                Map<String, TabInfo> tabs = PagedTabHost.this.tabs;
                currentTag = tabId;
                TabInfo info = tabs.get(tabId);

                FragmentTransaction ft = fragmentManager.beginTransaction();

                // 將所選tab的Fragment放入containerId
                ft.replace(containerId, info.fragment, info.tag);

                try {
                    // A failed commit, such as one made after the activity has saved its state, is
                    // only logged; currentTag has already changed to the new tag.
                    ft.commit();
                } catch (Exception e) {
                    LOG.warn(e.getMessage());
                }

            }
        });

        return tabHost;
    }

    /** 傳回目前tag所在的位置，找不到時傳回-1 */
    public int findCurrentTabIndex() {
        if (currentTag == null)
            return -1;
        String[] tabKeys = tabs.keySet().toArray(new String[] {});
        for (int i = 0; i < tabKeys.length; i++) {
            if (tabKeys[i].equals(currentTag)) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentTab(int index) {
        tabHost.setCurrentTab(index);
    }

    public void restoreSelectedTab() {
        int index = findCurrentTabIndex();
        if (index == -1)
            return;
        setCurrentTab(index);
    }

}
