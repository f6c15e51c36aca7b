/*
 * Runs a five-page image intro for the market analysis screen in a ViewPager, with an optional
 * skip button placed over it by constraints. Tapping a page moves to the next page, and tapping
 * the last page calls openMain. The skip button also calls openMain, which starts
 * SellMktAnalyzeActivity and finishes this one. introPages is shared by the adapter and the
 * page-change listener, and it is rebuilt each time createPagerAdapter runs.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.ImageSplashView;
import app.core.EventNames;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class SellMktAnalyzeIntroActivity extends BaseActivity {

    public List<ImageSplashView> introPages = new ArrayList<>();
    public boolean showSkip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The skip button is shown only when MemberManager reports that the intro was seen before.
        showSkip = new MemberManager(this).hasSeenIntroBefore();
        buildLayout();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // Shows a toast for "notice" or for a gaCode only on relaunch, because onCreate does not
        // call this method.
        if (intent.hasExtra("from")) {
            if ("notice".equals(intent.getStringExtra("from")))
                showShortToast(EventNames.messageSellMarketAnalyze);
        } else if (intent.hasExtra("gaCode"))
            showShortToast(intent.getStringExtra("gaCode"));
    }

    public void buildLayout() {
        ConstraintLayout.LayoutParams layoutparams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        ConstraintLayout layout = new ConstraintLayout(this);
        // Ids come from nextViewId, because ConstraintSet can only address views that have
        // ids.
        layout.setId(nextViewId());
        layout.setLayoutParams(layoutparams);

        // The pager is added first and the skip button second, so the button is drawn above the
        // pages.
        addPager(layout);
        addSkipButton(layout);

        setContentView(layout);
    }

    public void addPager(ViewGroup parent) {
        ConstraintLayout.LayoutParams layoutparams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        ViewPager pager = new ViewPager(this);
        pager.setId(nextViewId());
        pager.setLayoutParams(layoutparams);

        PagerAdapter adapter = createPagerAdapter(pager);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // Tells the newly selected page its position. Any exception, such as an index
                    // outside the list, is logged and does not stop paging.
                    introPages.get(position).onVisibilityUpdated(position);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        parent.addView(pager);
    }

    public void addSkipButton(ViewGroup parent) {
        int hPad = dpToPx(4);
        // Vertical padding is half the horizontal padding. For example, with 8px for 4dp, it is
        // 4px.
        int vPad = (hPad >> 1);

        TextView skipButton = new TextView(getContext());
        skipButton.setId(nextViewId());
        skipButton.setText("跳過介紹");
        skipButton.setTextSize(15F);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setPadding(hPad, vPad, hPad, vPad);
        AndroidUtils.setViewBackground(skipButton, createSkipBackground());
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });

        parent.addView(skipButton);
        // Added even when hidden, so the constraints below always refer to a view in the layout.
        skipButton.setVisibility(showSkip ? View.VISIBLE : View.GONE);
        int dp16 = dpToPx(16);

        ConstraintSet set = new ConstraintSet();
        // Cloned after addView so the set includes the button. It gets a 16dp left margin and a
        // 32dp top margin from the parent.
        set.clone((ConstraintLayout) parent);
        set.connect(skipButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dp16);
        set.connect(skipButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (dp16 << 1));
        set.applyTo((ConstraintLayout) parent);
    }

    public PagerAdapter createPagerAdapter(ViewPager pager) {
        // Cleared first so that calling this method again does not append a second set of five
        // pages.
        introPages.clear();
        List pages = introPages;
        ImageSplashView.OnSkipListener listener = new ImageSplashView.OnSkipListener() {
            @Override
            public void onSkipClick(View view) {
            }
        };
        // The first four pages share a listener that does nothing, and the last page gets null.
        pages.add(new ImageSplashView(this, R.drawable.photo_share2_tu1, listener));
        pages.add(new ImageSplashView(this, R.drawable.photo_share2_tu2, listener));
        pages.add(new ImageSplashView(this, R.drawable.photo_share2_tu3, listener));
        pages.add(new ImageSplashView(this, R.drawable.photo_share2_tu4, listener));
        pages.add(new ImageSplashView(this, R.drawable.photo_share2_tu5, null));

        return new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The adapter reuses the same five view instances, so it removes the stored view
                // rather than the passed object.
                container.removeView((View) pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = (View) pages.get(position);
                container.addView(page);

                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With five pages, positions 0 to 3 move forward one page and position 4
                        // opens the analysis screen.
                        if (position < getCount() - 1)
                            pager.setCurrentItem(position + 1);
                        else
                            openMain();
                    }
                });

                return page;
            }
        };
    }

    public Drawable createSkipBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // ARGB color: black at about half opacity, so the intro image shows through the button.
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius(135);

        return drawable;
    }

    public void openMain() {
        Intent intent = new Intent(this, SellMktAnalyzeActivity.class);
        startActivity(intent);
        finishAndNotify(false);
    }
}
