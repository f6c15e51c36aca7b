/*
 * Adapter that draws category groups as icon-and-title header rows and each group's child rows as
 * tables of buttons, three per table row, on top of the animated expandable list adapter. Views
 * are kept in viewCache keyed by position, and setGroups clears that cache; the recycled view the
 * list passes in is never used. The indexes stored by setSelection highlight the matching header,
 * but only when its first child row holds exactly one item, and the matching button in that group.
 * Button taps report the group id and the item's "id" value to the registered listener. Each
 * header arrow keeps the state it is drawn for in its tag, and the arrow animates when that state
 * differs from the list's expanded flag.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.idunnololz.widgets.AnimatedExpandableListView;

public class CategoryListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    public static final Logger LOG = LoggerFactory.getLogger(CategoryListAdapter.class);

    /**
     * Holds the buttons of one child table in creation order so their labels can be set after the
     * table is built; it is stored as the table's tag.
     */
    public class ButtonHolder {
        public List<Button> buttons = new ArrayList<Button>();
    }

    /**
     * One header row: title is shown as text, id is passed to the click listener, iconName is
     * resolved to a drawable resource, and each ChildItem in children becomes one table under the
     * header.
     */
    public class CategoryGroup {
        public String title;
        public String id;
        public String iconName;

        public List<ChildItem> children = new ArrayList<ChildItem>();

        public void addChild(ChildItem item) {
            children.add(item);
        }

        public List<ChildItem> getChildren() {
            return children;
        }

        public String getId() {
            return this.id;
        }

        public void setIconName(String name) {
            this.iconName = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One child row of a group; each map in items becomes one button, and the map is read by key
     * "id" for the click callback and by key "tit" for the button label.
     */
    public class ChildItem {
        public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        public void addItem(Map<String, Object> item) {
            items.add(item);
        }

        public List<Map<String, Object>> getItems() {
            return items;
        }

    }

    /**
     * Stored as the tag of a cached header view; iconResId is resolved once when the view is
     * built, so it follows the view until setGroups clears the cache.
     */
    public class GroupViewHolder {
        public TextView titleView;
        public ImageView arrowView;
        public ImageView iconView;
        public int iconResId;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String groupId, String subId);
    }

    public Context context;
    public List<CategoryGroup> groups;
    public OnItemClickListener itemClickListener;
    /**
     * Both fields stay null until setSelection is called; setSelection always sets them together.
     */
    public Integer selectedGroup;
    public Integer selectedChild;
    /**
     * Header views are keyed by group position as text, e.g. "2", and child tables by
     * "group/child", e.g. "2/0"; only child keys contain a slash, so the two kinds of key never
     * collide.
     */
    public Map<String, View> viewCache = new ConcurrentHashMap<String, View>();

    public CategoryListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Only stores the indexes and does not refresh anything; headers read the selection on every
     * getGroupView call, and child tables are rebuilt on every call.
     */
    public void setSelection(int groupIndex, int subIndex) {
        this.selectedGroup = groupIndex;
        this.selectedChild = subIndex;
    }

    @Override
    public long getChildId(int groupPosition, int subPosition) {
        // Ids are plain positions; because hasStableIds returns true, the list treats a position
        // as the same item across data changes.
        return subPosition;
    }

    @Override
    public int getGroupCount() {
        // Throws NullPointerException if called before setGroups has supplied a list.
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        final CategoryGroup group = this.getGroup(groupPosition);

        GroupViewHolder holder = null;

        // The cache is keyed by position rather than by group, so a built header, including its
        // resolved icon, stays tied to that position until the cache is cleared.
        final String cacheKey = String.valueOf(groupPosition);
        // The recycled view passed in by the list is replaced here; only the cached view for this
        // position is reused.
        view = viewCache.get(cacheKey);
        if (view == null) {
            view = new LinearLayout(context);
            // Height works out as (int)(64 × density + 0.5); for example, at density 2.0 it is
            // (int)(128.5), which is 128 px.
            view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, this.dpToPx(64)));
            view.setPadding(dpToPx(16), 0, dpToPx(16), 0);

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            iconParams.gravity = Gravity.CENTER_VERTICAL;

            ImageView iconView = new ImageView(context);
            iconView.setLayoutParams(iconParams);
            ((LinearLayout) view).addView(iconView);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.weight = 1;

            TextView titleView = new TextView(context);
            titleView.setLayoutParams(textParams);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setPadding(dpToPx(16), 0, 0, 0);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            ((LinearLayout) view).addView(titleView);

            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            arrowParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView arrowView = new ImageView(context);
            arrowView.setLayoutParams(arrowParams);
            arrowView.setImageResource(2131231330);
            ((LinearLayout) view).addView(arrowView);

            holder = new GroupViewHolder();
            holder.titleView = titleView;
            holder.iconView = iconView;
            // getIdentifier returns 0 when the package has no drawable with that name.
            holder.iconResId = context.getResources().getIdentifier(String.format("drawable/%s", group.iconName), null, context.getPackageName());
            holder.arrowView = arrowView;

            // This sets the arrow tag that the comparison below reads, so a newly built header
            // binds without starting an animation.
            setArrowRotation(arrowView, isExpanded);

            view.setTag(holder);
            viewCache.put(cacheKey, view);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        holder.titleView.setText(group.title);
        holder.iconView.setImageResource(holder.iconResId);

        // When the tag already matches the expanded flag, the matrix is simply reapplied.
        // Otherwise the group changed state since the last bind, and the flip is animated.
        if (((Boolean)holder.arrowView.getTag()) == isExpanded) {
            setArrowRotation(holder.arrowView, isExpanded);
        } else {
            animateArrow(holder.arrowView, isExpanded, groupPosition, (ExpandableListView) parent);
        }

        // The null check must come first, because comparing the Integer with an int unboxes it and
        // would throw on null.
        if (selectedGroup != null && selectedGroup == groupPosition) {
            // Only a selected group whose first child row holds exactly one item is drawn
            // highlighted; if the selected group has no children, getChild throws.
            ChildItem childItem = getChild(groupPosition, 0);
            if (childItem.items.size() == 1) {
                view.setBackgroundColor(Color.parseColor("#fff6e2"));
                holder.titleView.setTextColor(Color.parseColor("#ff8a00"));
            } else {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.titleView.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.titleView.setTextColor(Color.parseColor("#333333"));
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getRealChildView(final int groupPosition, int childIndex, boolean isLastChild, View view, ViewGroup parent) {
        final String cacheKey = String.format("%s/%s", groupPosition, childIndex);
        ChildItem item = getChild(groupPosition, childIndex);

        // The cached view read here is overwritten further down before it is used; each call
        // builds a new table and a new ButtonHolder.
        view = viewCache.get(cacheKey);
        final ButtonHolder holder = new ButtonHolder();

        LinearLayout cellLayout;

        final int paddingLeft = dpToPx(16);
        final int paddingRight = dpToPx(16);
        final int paddingTop = dpToPx(4);
        final int paddingBottom = dpToPx(4);

        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        tableLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        tableLayout.setStretchAllColumns(true);
        ViewFactory.applyDebugTint(tableLayout, 0);

        final int MARGIN_BTN = dpToPx(8);

        TableLayout.LayoutParams tableParams;
        TableRow.LayoutParams cellParams;
        LinearLayout.LayoutParams buttonParams;

        tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        cellParams.weight = 1;
        cellParams.setMargins(0, MARGIN_BTN, 0, MARGIN_BTN);
        buttonParams = ViewFactory.createSizedParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CategoryGroup group = getGroup(groupPosition);
        final String groupId = group.id;

        TableRow currentRow = null;
        // Items go three per row: index i lands in table row i / 3 at column i % 3. For example,
        // five items make one full row plus a second row with two cells.
        for (int i = 0; i < item.items.size(); i++) {
            Map<String, Object> childItem = item.items.get(i);
            final String childId = (String) childItem.get("id");

            cellLayout = new LinearLayout(context);
            // Cell margins depend on the column and on whether this is the last item;
            // createChildLayoutParams traces the cases.
            cellLayout.setLayoutParams(createChildLayoutParams(i, 3, item.items.size()));
            cellLayout.setGravity(Gravity.CENTER);
            ViewFactory.applyDebugTint(cellLayout, 4);

            Button button = new Button(context);
            button.setLayoutParams(buttonParams);
            // Because setSelection assigns both fields together, the null check on selectedChild
            // also covers selectedGroup before it is unboxed. The selected style goes only to the
            // button at index selectedChild inside the selected group.
            if (selectedChild != null && selectedChild == i && groupPosition == selectedGroup) {
                ViewFactory.applyBackground(button, createSelectedBackground());
                button.setTextColor(createSelectedTextColors());
            } else {
                ViewFactory.applyBackground(button, createNormalBackground());
                button.setTextColor(createNormalTextColors());
            }
            button.setTextSize(14);
            button.setMinHeight(dpToPx(44));
            button.setPadding(0, 0, 0, 0);
            ViewFactory.applyDebugTint(button, 3);

            // A new table row starts at every third item; since i starts at 0, currentRow is
            // always set before it is first used.
            if (i % 3 == 0) {
                TableRow row = new TableRow(context);
                row.setLayoutParams(tableParams);
                // A weight sum of 3 keeps each weight-1 cell at a third of the row width, even in
                // a last row with fewer cells.
                row.setWeightSum(3);
                row.setPadding(MARGIN_BTN, 0, MARGIN_BTN, 0);
                tableLayout.addView(row);
                ViewFactory.applyDebugTint(row, ((i % 6) == 0) ? 1 : 2);
                currentRow = row;
            }
            cellLayout.addView(button);
            currentRow.addView(cellLayout);

            holder.buttons.add(button);
            // groupId and childId are captured per button, while the listener field is read at tap
            // time, so a listener set after the table was built still receives taps.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CategoryListAdapter.this.itemClickListener == null) return;
                    CategoryListAdapter.this.itemClickListener.onItemClick(view, groupId, childId);

                }
            });
        }
        tableLayout.setTag(holder);

        // Replaces any earlier table for this key, so the cache always holds the latest build.
        viewCache.remove(cacheKey);
        viewCache.put(cacheKey, tableLayout);

        view = tableLayout;

        // Labels come from each item's "tit" value; exactly one button is added per item, so the
        // two lists have the same length.
        for (int i = 0; i < holder.buttons.size(); i++) {
            if (i >= item.items.size()) break;
            holder.buttons.get(i).setText((String) item.items.get(i).get("tit"));
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int subPosition) {
        return true;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        CategoryGroup group = groups.get(groupPosition);
        // Counts child rows, not items; each row is drawn as one table.
        return group.children.size();
    }

    @Override
    public CategoryGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ChildItem getChild(int groupPosition, int subPosition) {
        return groups.get(groupPosition).children.get(subPosition);
    }

    /**
     * The cache must be cleared because cached headers are keyed by position and would otherwise
     * keep the icons resolved for the old groups.
     */
    public void setGroups(List<CategoryGroup> groups) {
        this.groups = groups;
        viewCache.clear();
    }

    /**
     * The first matching state wins: pressed or focused text is orange and any other state is
     * gray. The selected variant below uses gray when pressed and orange otherwise.
     */
    public ColorStateList createNormalTextColors() {
        return new ColorStateList(new int[][] { // Color states array
                new int[] { android.R.attr.state_pressed }, // pressed
                new int[] { android.R.attr.state_focused },
                new int[] {} // default
        }, new int[] { Color.parseColor("#ff8a00"), Color.parseColor("#ff8a00"), Color.parseColor("#666666"), });
    }

    public ColorStateList createSelectedTextColors() {
        return new ColorStateList(new int[][] { // Color states array
                new int[] { android.R.attr.state_pressed }, // pressed
                new int[] { android.R.attr.state_focused },
                new int[] {} // default
        }, new int[] { Color.parseColor("#666666"), Color.parseColor("#ff8a00"), Color.parseColor("#ff8a00"), });
    }

    /**
     * Pressed shows the light filled shape with a matching stroke, and any other state shows the
     * transparent shape with a gray stroke; createSelectedBackground builds the same two drawables
     * with the states swapped. The stroke width and corner radius are raw pixels, not converted
     * from dp.
     */
    public StateListDrawable createNormalBackground() {
        final int strokeWidth = 3;
        final float R = 15;

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setStroke(strokeWidth, Color.parseColor("#C8C8C8"));
        normalDrawable.setCornerRadius(R);

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setColor(Color.parseColor("#fff6e2"));
        selectedDrawable.setStroke(strokeWidth, Color.parseColor("#fff6e2"));
        selectedDrawable.setCornerRadius(R);

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
        sld.addState(new int[] {}, normalDrawable);

        return sld;
    }

    public StateListDrawable createSelectedBackground() {
        final int strokeWidth = 3;
        final float R = 15;

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setStroke(strokeWidth, Color.parseColor("#C8C8C8"));
        normalDrawable.setCornerRadius(R);

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setColor(Color.parseColor("#fff6e2"));
        selectedDrawable.setStroke(strokeWidth, Color.parseColor("#fff6e2"));
        selectedDrawable.setCornerRadius(R);

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_pressed }, normalDrawable);
        sld.addState(new int[] {}, selectedDrawable);

        return sld;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 4 dp at density 2.625
     * gives (int)(10.5 + 0.5), which is 11.
     */
    public int dpToPx(float dp) {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        return (int) ((dp * dm.density) + 0.5f);
    }

    /**
     * Spins the arrow a half turn around its center over 333 ms: backward from 360 to 180 degrees
     * when expanding, and forward from 360 to 540 when collapsing.
     */
    public void animateArrow(final ImageView arrowView, final boolean isExpanded, final int groupPosition, final ExpandableListView listView) {
        int endValue = isExpanded ? 180 : 540;
        RotateAnimation rAnim = new RotateAnimation(360, endValue, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rAnim.setDuration(333);
        rAnim.setFillAfter(true);
        rAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                arrowView.clearAnimation();
                // Clearing the animation removes the fill-after transform. The matrix is then set
                // from the list's current state instead of isExpanded, in case the group toggled
                // again while the arrow was turning.
                setArrowRotation(arrowView, listView.isGroupExpanded(groupPosition));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });


        // A request that arrives while an earlier flip is still running is dropped; the earlier
        // flip's end callback sets the final state from the list.
        if ((arrowView.getAnimation() != null) && !arrowView.getAnimation().hasEnded()) {
            LOG.debug("animation is running, drop");
            return;
        }

        // The old state is drawn underneath the animation so that the two rotations add up to what
        // was shown. For example, when expanding, the matrix holds 180 while the animation runs
        // from 360 to 180, which ends at an upright arrow.
        setArrowRotation(arrowView, !isExpanded);
        arrowView.startAnimation(rAnim);
    }

    /**
     * Every cell gets a 4 dp gap on each side, and the first and last columns lose their outer
     * margin. A last item that leaves its row short gets a wider right margin. With 5 items, index
     * 4 sits in column 1 and (4 + 1) % 3 = 2, so its right margin is twice the gap. With 4 items,
     * index 3 sits in column 0 and (3 + 1) % 3 = 1, so it gets four times the gap. A last item in
     * column 2 keeps a right margin of 0.
     */
    public TableRow.LayoutParams createChildLayoutParams(int itemIndex, int colCnt, int totalItems) {
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        cellParams.weight = 1;
        cellParams.leftMargin = cellParams.rightMargin = dpToPx(4); // HORIZONTAL_GAP
        cellParams.topMargin = cellParams.bottomMargin = dpToPx(4); // VERTICAL_GAP
        int col = (itemIndex % colCnt);
        if (col == 0) cellParams.leftMargin = 0;
        else if (col == (colCnt - 1)) cellParams.rightMargin = 0;
        if (itemIndex == (totalItems - 1)) {
            col = (itemIndex + 1) % colCnt;
            if (col == 1) {
                cellParams.rightMargin = dpToPx(4) << 2;
            } else if (col != 0) {
                cellParams.rightMargin = dpToPx(4) << 1;
            }
        }
        return cellParams;
    }

    /**
     * Turns the image 180 degrees about its measured center when collapsed and leaves it upright
     * when expanded, then records the state in the tag that getGroupView and animateArrow read.
     * measure(0, 0) is an unspecified measure, which gives the image's own size before layout.
     */
    public void setArrowRotation(ImageView arrowView, boolean isExpanded) {
        Matrix mat = new Matrix();
        arrowView.measure(0, 0);
        mat.postRotate(isExpanded ? 0 : 180, arrowView.getMeasuredWidth() >> 1, arrowView.getMeasuredHeight() >> 1);
        // The image matrix only takes effect under the MATRIX scale type.
        arrowView.setScaleType(ImageView.ScaleType.MATRIX);
        arrowView.setImageMatrix(mat);
        arrowView.setTag(isExpanded);
    }
}
