/*
 * Shows four inflated guide pages in a ViewPager, and the last page's enter button opens
 * MainPageActivity and closes the guide. onCreate sets the layout first because initPager looks up
 * the pager inside it.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennotia.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerActivity extends BaseActivity {
    public View firstPage;
    public View secondPage;
    public View thirdPage;
    public View fourthPage;
    public ViewPager pager;
    public List<View> pages;

    public final void initPager(){
        pager = (ViewPager) findViewById(R.id.id_viewpagerid);
        LayoutInflater inflater =LayoutInflater.from(this);
        // Inflated without a parent, and instantiateItem attaches each page to the pager when it
        // is needed.
        firstPage = inflater.inflate(R.layout.layout_guide_page_1,null);
        secondPage = inflater.inflate(R.layout.layout_guide_page_2,null);
        thirdPage = inflater.inflate(R.layout.layout_guide_page_3,null);
        fourthPage = inflater.inflate(R.layout.layout_guide_page_4,null);

        ImageView imgView = fourthPage.findViewById(R.id.btn_enter_product);
        imgView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidePagerActivity.this, MainPageActivity.class);
                startActivity(intent);
                // Finishing after the launch drops the guide from the back stack, so Back from the
                // main page does not return here.
                finishAndNotify(false);
            }
        });

        // Holds the four views in display order, so the page count is the list size. The adapter
        // reuses these views and never inflates them again.
        pages = new ArrayList<>();
        pages.add(firstPage);
        pages.add(secondPage);
        pages.add(thirdPage);
        pages.add(fourthPage);


        PagerAdapter adapter = new PagerAdapter() {


            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // An identity check works here because instantiateItem returns the page view
                // itself as the key.
                return view == object;
            }


            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Only detaches the view, which stays in pages and is added back when the user
                // scrolls to it again.
                container.removeView(pages.get(position));
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        };
        pager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pager);
        initPager();

    }

}
