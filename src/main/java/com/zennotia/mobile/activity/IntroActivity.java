/*
 * Runs an intro slideshow of full-screen images in a ViewPager and then hands off to the main
 * page. The "step" extra, read in onCreate before the layout is built, chooses the slides: "1"
 * gives two slides with no skip action, and any other value gives five slides, the first four with
 * a skip listener. Tapping a slide moves to the next one, and tapping the last slide or pressing
 * skip opens the main page. Each page change tells the selected slide its position.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ImageSplashView;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {

    /**
     * Stays "0" when the intent has no "step" extra; openMainPage passes whether it equals "0" to
     * createFirstInstallIntent.
     */
    public String step = "0";
    public List<ImageSplashView> pages = new ArrayList<>();

    /**
     * Rebuilds pages from step on each call, so it must run after step is final.
     */
    public PagerAdapter createPagerAdapter(final ViewPager pager) {

        pages.clear();

        if (step.equals("1")) {
            pages.add(new ImageSplashView(this, R.drawable.ins10, null));
            pages.add(new ImageSplashView(this, R.drawable.ins11, null));
        } else {

            ImageSplashView.OnSkipListener skipListener = new ImageSplashView.OnSkipListener() {

                @Override
                public void onSkipClick(View view) {
                    openMainPage();
                }
            };

            pages.add(new ImageSplashView(this, R.drawable.ins01, skipListener));
            pages.add(new ImageSplashView(this, R.drawable.ins02, skipListener));
            pages.add(new ImageSplashView(this, R.drawable.ins03, skipListener));
            pages.add(new ImageSplashView(this, R.drawable.ins04, skipListener));
            pages.add(new ImageSplashView(this, R.drawable.ins05, null));
        }

        return new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes by position rather than by object; this works because instantiateItem
                // returns pages.get(position).
                container.removeView((View) pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup collection, int position) {

                final int index = position;
                View v = pages.get(index);
                collection.addView(v);

                // index is captured per slide so each click knows whether its slide is last;
                // getCount() - 1 is 1 for step "1" and 4 otherwise.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (index < getCount() - 1) {
                            pager.setCurrentItem(index + 1);
                        } else {
                            openMainPage();
                        }
                    }
                });

                return v;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    public void initPager(ViewGroup parent) {

        ConstraintLayout.LayoutParams vpParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        // ViewPager
        ViewPager pager = new ViewPager(this);
        pager.setId(nextViewId());
        pager.setLayoutParams(vpParams);
        pager.setAdapter(createPagerAdapter(pager));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // A failure in a slide's visibility update is logged as a warning and does not
                // stop paging.
                try {
                    pages.get(position).onVisibilityUpdated(position);
                } catch (Exception ex) {
                    logger.warn(ex.getMessage());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* noop */ }

            @Override
            public void onPageScrollStateChanged(int state) { /* noop */ }
        });

        parent.addView(pager);
    }

    /**
     * Starts the main page and closes the intro through finishAndNotify(false); both skip and the
     * last slide end here.
     */
    public void openMainPage() {
        startActivity(MainPageActivity.createFirstInstallIntent(this, "0".equals(step)));
        finishAndNotify(false);
    }

    public void initLayout() {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        ConstraintLayout root = new ConstraintLayout(this);
        root.setId(nextViewId());
        root.setLayoutParams(params);
        initPager(root);
        setContentView(root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read before initLayout because the adapter built there picks its slides from step.
        if (intent.hasExtra("step")) {
            step = intent.getStringExtra("step");
        }

        initLayout();
    }
}
