/*
 * Lets the user toggle tags held in the TagData that arrives in the "tagData" extra, and hands
 * that same object back as the result when Finish is tapped. onCreate must read the extra before
 * initViews, because building the list reads tagData. Each available tag group becomes one
 * Category row in a RecyclerView, and each row shows its tags in a grid fed by a TagAdapter. A
 * tag's look depends on whether it is a keyword tag, a custom tag or neither. Tapping a
 * non-keyword tag adds it to or removes it from the custom tags, after checkCustomLimit guards the
 * maximum and adjusts the available count on the shared tagData.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.TagData;
import com.zennotia.mobile.data.TagInfos;
import com.zennotia.mobile.ui.TagGridView;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class Post2Activity3S1RemarkTag extends BaseActivity2
{
    /**
     * Static monitor shared by the tag click handlers and checkCustomLimit, so changes to the
     * custom tag list and the available count happen under one lock.
     */
    public static final Object lock = new Object();
    /**
     * One entry per available tag group, in the same order as getAvailableTags(); onBindViewHolder
     * relies on that index match to find each row's tags.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    /**
     * Set by readTagData; every adapter reads and changes this one instance, and Finish returns
     * it.
     */
    public TagData tagData;
    @BindView(R.id.parent_recycler_view)
    RecyclerView parentRecyclerView;
    @BindView(R.id.btnFinish)
    TextView btnFinish;
    public RecyclerView.Adapter mainAdapter;
    public RecyclerView.LayoutManager mainLayoutManager;
    /**
     * Must run before initViews, which loops over tagData's available tags; a missing extra leaves
     * tagData null and initViews then fails.
     */
    private void readTagData()
    {
        tagData = (TagData) getIntent().getSerializableExtra("tagData");
    }

    private void initViews()
    {

        setContentView(R.layout.post2v2_3_page2_tags);
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // it inflates.
        ButterKnife.bind(this);

        ToolbarHelper helper = new ToolbarHelper(this);
        helper.setTitle(getString(R.string.remark_tag_page_title));


        for (TagInfos tagInfos : tagData.getAvailableTags() )
        {
            categories.add(new Category(tagInfos.getCategory()));
        }



        mainLayoutManager = new LinearLayoutManager(this);
        mainAdapter = new CategoryAdapter(categories, this);
        parentRecyclerView.setLayoutManager(mainLayoutManager);
        parentRecyclerView.setAdapter(mainAdapter);
        mainAdapter.notifyDataSetChanged();

        btnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reuses the launching intent, so its other extras go back to the caller along
                // with the updated tagData.
                Intent i = getIntent();
                i.putExtra("tagData", tagData);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        readTagData();
        initViews();
    }

    /**
     * Static accessor that the inner adapters use to reach the activity's current tagData.
     */
    public static TagData getTagData(Post2Activity3S1RemarkTag object)
    {
        return object.tagData;
    }

    public static Object getLock()
    {
        return lock;
    }

    /**
     * Builds one row per Category, with a title and a tag grid filled from the activity's tagData.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
    {
        public ArrayList<Category> categories;
        public Context context;

        public CategoryAdapter(ArrayList<Category> categories, Context context)
        {
            this.categories = categories;
            this.context = context;
        }


        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.post2v2_3_page2_tag_items, parent, false);
            CategoryViewHolder catViewHolder = new CategoryViewHolder(v);
            return catViewHolder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position)
        {
            Category category = categories.get(position);
            holder.title.setText(category.getCategory());

            ArrayList<TagItem> tagItems = new ArrayList<>();

            // Tags are looked up by row position in getAvailableTags(), not through the Category
            // object, so the two lists must stay in step.
            for (String tagName : tagData.getAvailableTags().get(position).getTags())
            {
                // selected is true when the name is already among the custom tags at bind time.
                tagItems.add(new TagItem(tagName,
                        tagData.getCustomTags().contains(tagName)));
            }

            // A new TagAdapter is made on each bind, so the grid always reflects tagData as it is
            // now.
            TagAdapter adapter = new TagAdapter(context, tagItems);
            holder.mTagGrid.setAdapter(adapter);
        }

        @Override
        public int getItemCount()
        {
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder
        {
            public TextView title;
            public TagGridView mTagGrid;
            public CategoryViewHolder(View itemView)
            {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                mTagGrid = itemView.findViewById(R.id.gv_tag);
            }
        }
    }

    public class Category
    {
        public String category;
        public Category(String category)
        {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }
    }

    /**
     * Supplies the tag views of one grid; each view's style and click behaviour come from
     * updateTagStyle.
     */
    public class TagAdapter extends BaseAdapter
    {
        public Context context;
        public List<TagItem> items;

        public TagAdapter(Context context, List<TagItem> items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TagItem tagItem = (TagItem) getItem(position);
            // A fresh view is inflated on every call and convertView is not used, so each view
            // gets a listener that matches its current status.
            View view = getLayoutInflater().inflate(R.layout.common_tag_remark_tag, null);
            TextView tagTextView = view.findViewById(R.id.textView);
            tagTextView.setTextColor(Color.parseColor("#333333"));
            String tagText = tagItem.getName();
            tagTextView.setText(tagText);

            // Keyword tags take precedence: a name found in both the keyword and the custom lists
            // is shown as a system tag.
            boolean isKeywordTag = getTagData(Post2Activity3S1RemarkTag.this).getKeywordTags().contains(tagText);
            boolean isCustomTag = getTagData(Post2Activity3S1RemarkTag.this).getCustomTags().contains(tagText);

            TagSelectedStatus status = TagSelectedStatus.none;
            if (isKeywordTag)
            {
                status = TagSelectedStatus.system;
            }
            else if (isCustomTag)
            {
                status = TagSelectedStatus.custom;
            }

            updateTagStyle(tagTextView, status);

            return view;
        }

        /**
         * System tags get a red border and no click listener, so they cannot be toggled. Custom
         * tags get an orange style and a tap that removes them. All others get a silver style and
         * a tap that adds them. Each tap restyles the view, which swaps in the opposite listener,
         * so the next tap undoes the last one.
         */
        public final void updateTagStyle(final TextView tagTextView, TagSelectedStatus status)
        {
            if (status == TagSelectedStatus.system)
            {
                AndroidUtils.setViewBackground(tagTextView, getDrawable(R.drawable.tag_red_rounded_border));
            }
            else if (status == TagSelectedStatus.custom)
            {
                AndroidUtils.setViewBackground(tagTextView, getDrawable(R.drawable.tag_orange_rounded_border));
                tagTextView.setTextColor(Color.parseColor("#FF8A00"));
                tagTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        synchronized (lock)
                        {
                            // Minus one stands for one fewer custom tag; checkCustomLimit only
                            // tests the limit for positive values, so a removal is never blocked
                            // and the available count goes up by one.
                            final int triggerValue = -1;

                            if (checkCustomLimit(triggerValue))
                            {
                                return;
                            }

                            // Removes by the displayed text, which getView set to the tag name.
                            getTagData(Post2Activity3S1RemarkTag.this).getCustomTags().remove(tagTextView.getText().toString());
                            Post2Activity3S1RemarkTag.TagAdapter.this.updateTagStyle(tagTextView, TagSelectedStatus.none);
                        }
                    }
                });
            }
            else
            {
                AndroidUtils.setViewBackground(tagTextView, getDrawable(R.drawable.tag_silver_rounded_border));
                tagTextView.setTextColor(Color.parseColor("#333333"));
                tagTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        synchronized (lock)
                        {
                            // Plus one stands for adding one custom tag; the add is skipped when
                            // checkCustomLimit reports that the maximum would be passed.
                            final int triggerValue = 1;

                            if (checkCustomLimit(triggerValue))
                            {
                                return;
                            }

                            getTagData(Post2Activity3S1RemarkTag.this).getCustomTags().add(tagTextView.getText().toString());
                            Post2Activity3S1RemarkTag.TagAdapter.this.updateTagStyle(tagTextView, TagSelectedStatus.custom);
                        }
                    }
                });
            }
        }

        /**
         * Returns true when the change is blocked, after showing a dialog, and leaves tagData
         * untouched in that case. Example: with a max of 3 and 3 custom tags, adding gives 3 + 1 =
         * 4 > 3, so it is blocked. With 2 custom tags, 3 is not above 3, so the available count
         * drops by 1 and it returns false.
         */
        public final boolean checkCustomLimit(final int triggerValue)
        {
            final int customTagsMax = getTagData(Post2Activity3S1RemarkTag.this).getCustomTagsMaxCount();
            final int customTagsAvailable = getTagData(Post2Activity3S1RemarkTag.this).getCustomTagsAvailableCount();

            if (triggerValue > 0 && getTagData(Post2Activity3S1RemarkTag.this).getCustomTags().size() + triggerValue > customTagsMax)
            {
                new AlertDialog.Builder(getContext())
                        .setTitle("超過數量")
                        .setMessage("標籤選擇到達上限").setCancelable(true)
                        .setPositiveButton("確認", null)
                        .create()
                        .show();
                return true;
            }
            else
            {
                // The click handlers already hold this lock, and Java monitors are reentrant, so
                // entering it again here does not block.
                synchronized (lock)
                {
                    getTagData(Post2Activity3S1RemarkTag.this).setCustomTagsAvailableCount(customTagsAvailable - triggerValue);
                    return false;
                }
            }
        }
    }

    /**
     * Display status that getView picks for a tag and passes to updateTagStyle.
     */
    public enum TagSelectedStatus
    {
        none,
        system,
        custom,
    }

    /**
     * A tag name paired with whether it was a custom tag when its row was bound.
     */
    public class TagItem
    {
        public String name;
        public boolean selected;

        public TagItem(String name, boolean selected)
        {
            this.name = name;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

    }
}
