/*
 * Builds a vertical list of ranking tables from the DataSection that the callback returns for this
 * view's key. The constructor runs init, which creates the padded list container and fills it
 * through setupList. refresh clears that container and fills it again. Each ContentGroup becomes a
 * collapsed ExpandablePanel holding a TableLayout whose rows are a title, the RankGroup names, and
 * then one row per rank number with one cell per group. Expanding or collapsing a panel is
 * reported back through RankCallback.onMore, and panels with three or more ranks get a more button
 * below them that toggles the panel.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import app.util.AndroidUtils;
import com.zennotia.mobile.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import widget.ExpandablePanel;
import widget.PanelListener;

/**
 * 排行表格：每個區段一張可收合的 TableLayout，第一列為標題、第二列為各排行名稱，其後為各名次資料列。
 */
public class RankTableView extends LinearLayout {
    public static final Logger LOG = LoggerFactory.getLogger(RankTableView.class);

    /**
     * Returns with nothing added when there is no callback or the callback has no section for the
     * key. Otherwise it appends the empty-hint panel and then one panel per content group, each
     * possibly followed by a more button. Views already in the container are left in place, so
     * refresh empties it first.
     */
    public void setupList(ViewGroup container) {
        if (this.callback == null) {
            return;
        }
        // Load content
        final MarketAreaAnalyzeView.DataSection page = this.callback.data(this.key);
        if (page == null) {
            return;
        }
        final List<MarketAreaAnalyzeView.ContentGroup> data = page.content;
        Context context = this.context;

        // The hint panel is always added, but it is hidden when emptyMsg is null or empty. A
        // non-empty message stops here, so no tables are built even if content holds groups.
        if (this.addEmptyHint(container)) {
            return;
        }

        for (final MarketAreaAnalyzeView.ContentGroup rank : data) {

            LinearLayout.LayoutParams lp = fullWidthParams();
            lp.topMargin = this.dpToPx(16.0f);
            ExpandablePanel panel = new ExpandablePanel(getContext());
            panel.setLayoutParams(lp);
            panel.setDuration(533);
            panel.setClosePosition(this.dpToPx(222.0f));
            panel.collapse();
            container.addView(panel);

            // The panel reports its own state changes: an expand calls onMore with shrink false,
            // and a collapse calls it with shrink true, each time with this view's key and the
            // group's type. The callback field is read when the event fires, so a later change to
            // it is seen here.
            panel.setListener(new PanelListener() {
                @Override
                public void onExpanded() {
                    if (RankTableView.this.callback == null) {
                        return;
                    }
                    RankTableView.this.callback.onMore(RankTableView.this.key, rank.type, false);
                }
                @Override
                public void onCollapsed() {
                    if (RankTableView.this.callback == null) {
                        return;
                    }
                    RankTableView.this.callback.onMore(RankTableView.this.key, rank.type, true);
                }
            });


            final TableLayout table = new TableLayout(context);
            table.setLayoutParams(this.fullWidthParams());
            table.setOrientation(LinearLayout.VERTICAL);
            table.setStretchAllColumns(true);

            table.addView(this.buildTitleRow(rank.title));

            List<String> names = new ArrayList<>();
            List<List<MarketAreaAnalyzeView.RankItem>> items = new ArrayList<>();
            // rankCount ends as the length of the longest rank list, so shorter groups are padded
            // with empty cells. It stays -1 when the group has no RankGroups, which leaves the
            // rows map empty and the table with only its title and an empty header row.
            int rankCount = -1;
            for (MarketAreaAnalyzeView.RankGroup ranks : rank.ranks) {
                names.add(ranks.title);
                items.add(ranks.rank);
                if (rankCount < 0 || ranks.rank.size() > rankCount) {
                    rankCount = ranks.rank.size();
                }
            }

            table.addView(this.buildHeaderRow(names));

            // Turns the per-group columns into rows keyed by rank number, where entry k of a
            // rank's list is the cell of the k-th group. For groups A=[1,2] and B=[1] with
            // rankCount 2, rank 1 gets [A1, B1] and rank 2 gets [A2, ""]. B's missing second item
            // falls back to rank j+1 = 2 and to empty text.
            Map<Integer, List<String>> rows = new HashMap<>();
            for (int i = 0; i < items.size(); i++) {
                List<MarketAreaAnalyzeView.RankItem> cells = items.get(i);
                for (int j = 0; j < rankCount; j++) {
                    MarketAreaAnalyzeView.RankItem param = j < cells.size() ? cells.get(j) : null;
                    int rank1 = param == null ? j + 1 : param.no;
                    String type = param != null ? param.type : "";
                    String text = param != null ? param.text : "";

                    List<String> list;
                    // The first group always starts a fresh list for its rank. Later groups append
                    // to the list that rank already has, or start a new one if the rank number was
                    // not seen before; such a row then lacks the earlier groups' cells.
                    if (i > 0) {
                        list = rows.get(rank1);
                    } else {
                        list = new ArrayList<>();
                    }

                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    // A non-empty type is joined as "type,text", so type "A" and text "12" give
                    // "A,12". Without a type, a text holding a comma gets a leading comma.
                    // buildRankRow splits on the first comma again.
                    if (type != null && !"".equals(type)) {
                        text = String.format("%s,%s", type, text);
                    } else if (text != null && text.indexOf(',') >= 0) {
                        text = "," + text;
                    }
                    list.add(text);
                    rows.put(rank1, list);
                }
            }

            // Each map entry becomes one rank row. buildRankRow gets the rank number for the badge
            // and the encoded cell strings in group order.
            for (Integer rank1 : rows.keySet()) {
                table.addView(this.buildRankRow(rank1, rows.get(rank1)));
            }
            panel.addView(table);

            // The button goes into the container after the panel, not inside it, so collapsing the
            // panel does not hide it. Groups whose longest list has fewer than three items get no
            // button.
            if (rankCount >= 3) {
                container.addView(this.createMoreButton(panel));
            }

        }


    }

    public Context context;
    /**
     * Set by init to the list that setupList fills. refresh clears and refills this list.
     */
    public ViewGroup container;

    /**
     * Data source and event sink. While it is null, setupList and refresh do nothing, and
     * addEmptyHint only returns true.
     */
    public RankCallback callback;
    public String key;

    /**
     * init runs here, so the callback is asked for data during construction and must already be
     * able to answer for key.
     */
    public RankTableView(final Context context, String key, final RankCallback callback) {
        super(context);
        this.context = context;
        this.key = key;
        this.callback = callback;
        this.init();
    }

    public int dpToPx(final float dp) {
        return AndroidUtils.dpToPxSize(this.context, dp);
    }

    /**
     * 標題列：單一儲存格置中顯示標題。
     */
    public TableRow buildTitleRow(String text) {
        final TableRow row = new TableRow(this.context);
        row.setGravity(Gravity.CENTER);
        row.setMinimumHeight(this.dpToPx(36.0f));
        row.setBackground(this.createHeaderBackground());

        // Span 2 lets the title cover both columns of the rank rows.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lp.span = 2;

        TextView textView = new TextView(this.context);

        textView.setLayoutParams(lp);
        textView.setText(text);
        textView.setTextSize(14.0f);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        row.addView(textView);
        return row;
    }

    /**
     * Two stacked layers. The bottom one, in the border color, fills the whole bounds. The light
     * gray one above it is inset one dp from the left, top and right, so a 1dp border shows on
     * those three sides and none at the bottom.
     */
    public Drawable createHeaderBackground() {
        final int px = this.dpToPx(1.0f);
        final ShapeDrawable d1 = new ShapeDrawable();
        d1.getPaint().setColor(Color.parseColor("#d8dce6"));
        final ShapeDrawable d2 = new ShapeDrawable();
        d2.getPaint().setColor(Color.parseColor("#f2f2f2"));
        d2.getPaint().setStrokeWidth(px);
        final Drawable[] array = { d1, d2 };
        final LayerDrawable layerDrawable = new LayerDrawable(array);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, px, px, px, 0);
        return layerDrawable;
    }

    /**
     * 排名資料列：每個儲存格含排名徽章（有類型時）及其文字欄。
     */
    public TableRow buildRankRow(int rank, List<String> rows) {
        // The 4dp value pads every side of each cell, and doubled to 8dp it is the text column's
        // left margin.
        final int px = this.dpToPx(4.0f);
        final TableRow row = new TableRow(this.context);
        row.setGravity(Gravity.CENTER);
        row.setMinimumHeight(this.dpToPx(50.0f));

        // k counts cells to alternate their backgrounds. The cells at even positions, the first
        // included, pass true and get a left border line, which matches the first header cell from
        // buildHeaderRow.
        int k = 0;

        // Weight of the text column within each cell, chosen by cell position: 1 for the first
        // cell and 5 for the second.
        int[] rates = new int[]{
            1, 5
        };

        // rid is the zero-based position of the current cell and indexes rates.
        int rid = -1;
        for (String item : rows) {
            rid++;
            final LinearLayout cell = new LinearLayout(this.context);
            final TableRow.LayoutParams clp = new TableRow.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
            cell.setLayoutParams(clp);
            cell.setPadding(px, px, px, px);
            cell.setGravity(Gravity.CENTER_VERTICAL);

            AndroidUtils.setViewBackground(cell, this.createRankCellBackground(k++ % 2 == 0));
            row.addView(cell);

            // Each entry is "text", "type,text" or ",text" for a text without a type. Only the
            // first comma separates the parts. "".split gives one empty string, so an empty
            // cell gets no badge. An empty part is dropped, so "A," yields just "A".
            String array[] = item.split(",", 2);
            if (array.length == 2 && ("".equals(array[0]) || "".equals(array[1]))) {
                array = new String[]{array[0] + array[1]};
            }

            // Rank No.
            if (array.length > 0 && !"".equals(array[0])) {
                cell.addView(this.createRankBadge(rank));
            }

            // Data
            final LinearLayout vert = new LinearLayout(context);
            // The index is incremented before each use. One part uses index 0 (14sp), and two
            // parts use 1 and 2 (12sp, then 14sp). The split therefore yields at most two parts.
            int textSizes[] = {14, 12, 14};
            // 單一元素用 14sp；否則類型用 12sp、文字用 14sp
            int i = array.length == 1 ? -1 : 0;
            // A width of 1 with a weight lets the text column take the cell's space left after the
            // badge.
            final LinearLayout.LayoutParams clp2 = new LinearLayout.LayoutParams(1, MATCH_PARENT);
            clp2.weight = rates[rid];
            clp2.leftMargin = px << 1;
            vert.setLayoutParams(clp2);
            vert.setOrientation(LinearLayout.VERTICAL);

            for (String s : array) {
                i++;
                TextView text = new TextView(this.context);
                text.setText(s);
                text.setTextSize(textSizes[i]);
                text.setTextColor(Color.parseColor("#333333"));
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setEllipsize(TextUtils.TruncateAt.END);

                // Each text line gets height 1 and weight 1, so one or two lines split the column
                // height equally.
                final LinearLayout.LayoutParams tr = new LinearLayoutCompat.LayoutParams(WRAP_CONTENT, 1);
                tr.weight = 1.0f;
                text.setLayoutParams(tr);
                vert.addView(text);
            }

            cell.addView(vert);

        }
        return row;
    }

    /**
     * Three layers over the full bounds: the border color at the bottom, white above it inset one
     * dp on the right (and on the left when isOdd), and the light fill on top with the same side
     * insets plus one dp at the bottom. This leaves border-colored lines on the right edge, and on
     * the left edge when isOdd, plus a white 1dp strip along the bottom.
     */
    public Drawable createRankCellBackground(boolean isOdd) {
        final int px = this.dpToPx(1.0f);
        final ShapeDrawable d1 = new ShapeDrawable();
        d1.getPaint().setColor(Color.parseColor("#d8dce6"));
        final ShapeDrawable d2 = new ShapeDrawable();
        d2.getPaint().setColor(Color.WHITE);
        d2.getPaint().setStrokeWidth(px);
        final ShapeDrawable d3 = new ShapeDrawable();
        d3.getPaint().setColor(Color.parseColor("#f5f7fa"));
        d3.getPaint().setStrokeWidth(px);
        final Drawable[] array = { d1, d2, d3 };
        final LayerDrawable layerDrawable = new LayerDrawable(array);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, isOdd ? px : 0, 0, px, 0);
        layerDrawable.setLayerInset(2, isOdd ? px : 0, 0, px, px);
        return layerDrawable;
    }

    /**
     * 40x40 排名徽章：排名數字，第 1 名時其上另顯示「TOP」。
     */
    public View createRankBadge(int rank) {

        // The lines are picked by index from the parallel textSizes and colors arrays. For other
        // ranks, i starts at 0 and the first increment picks index 1, so the number shows alone at
        // 14sp in #333333. Rank 1 sets i to -1, so "TOP" takes index 0 (12sp, #DF3F46) and the
        // number takes index 1.
        int textSizes[] = {12, 14};
        int i = 0;
        String array[] = new String[]{
            String.valueOf(rank)
        };
        String colors[] = {"#DF3F46", "#333333"};

        final LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(this.dpToPx(40), this.dpToPx(40));
        final LinearLayout badge = new LinearLayout(this.context);
        badge.setGravity(Gravity.CENTER);
        badge.setOrientation(LinearLayout.VERTICAL);
        badge.setLayoutParams(blp);
        badge.setBackgroundColor(Color.parseColor("#FFFFFF"));

        if (rank == 1) {
            array = new String[]{"TOP", String.valueOf(rank)};
            i = -1;
        }
        for (String s : array) {
            i++;
            final TextView text = new TextView(this.context);
            text.setText(s);
            text.setTextSize(textSizes[i]);
            text.setTextColor(Color.parseColor(colors[i]));
            text.setGravity(Gravity.CENTER_VERTICAL);
            final LinearLayout.LayoutParams clp = new LinearLayoutCompat.LayoutParams(WRAP_CONTENT, this.dpToPx(20));
            clp.weight = 1.0f;
            text.setLayoutParams(clp);
            badge.addView(text);
        }

        return badge;
    }

    /**
     * 表格底部「顯示更多」按鈕，依展開/收合狀態切換箭頭與文字。
     */
    public View createMoreButton(ExpandablePanel panel) {

        // Starts with the down arrow and 顯示更多, which match the collapsed state that setupList
        // gives each panel.
        final LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(this.fullWidthParams());
        container.setBackground(this.createBorderDrawable());
        container.setGravity(Gravity.CENTER);

        final TextView moreText = new TextView(this.context);
        moreText.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, this.dpToPx(40.0f)));
        moreText.setText("顯示更多");
        moreText.setTextSize(14.0f);
        moreText.setGravity(Gravity.CENTER);
        moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_red, 0);
        moreText.setCompoundDrawablePadding(this.dpToPx(4.0f));
        container.addView(moreText);

        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up_red, 0);
                String text;
                // The state is read before panel.toggle, so the label and arrow describe the state
                // after the click. A collapsed panel switches to the up arrow and 隱藏更多, and an
                // expanded one goes back to the down arrow and 顯示更多. The up arrow set above is
                // overwritten only in the expanded branch.
                if (panel.isExpanded()) {
                    moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_red, 0);
                    text = "顯示更多";
                } else {
                    text = "隱藏更多";
                }
                ((TextView)((ViewGroup) view).getChildAt(0)).setText(text);
                // Toggling also fires the panel's listener, which reports the change to the
                // callback through onMore.
                panel.toggle();
            }
        });

        return container;
    }

    public String getKey() {
        return this.key;
    }

    // 以 GradientDrawable 繪製的邊框背景。
    public Drawable createBorderDrawable() {
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(this.dpToPx(1.0f), Color.parseColor("#d8dce6"));
        return gradientDrawable;
    }

    /**
     * 欄位標題列：依序顯示各排行名稱，文字顏色交替。
     */
    public TableRow buildHeaderRow(List<String> names) {
        final TableRow row = new TableRow(this.context);
        row.setGravity(Gravity.CENTER);
        row.setMinimumHeight(this.dpToPx(36.0f));
        // i is read before its increment for the text color, so the first name is #095ba3 and the
        // second #e06c00. It is read after the increment for the background, so the first cell (i
        // now 1) gets isOdd true and a left border line.
        int i = 0;
        for (String name : names) {
            final TextView cell = new TextView(this.context);
            cell.setText(name);
            cell.setTextSize(14.0f);

            cell.setTextColor(Color.parseColor(i++ % 2 == 0 ? "#095ba3" : "#e06c00"));


            cell.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            cell.setLayoutParams(new TableRow.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
            cell.setBackground(this.createItemBackground(i % 2 == 1));
            row.addView(cell);
        }
        return row;
    }

    /**
     * Two layers: the border color below, and white on top inset one dp on the right and bottom,
     * and also on the left when isOdd. The border color shows on those edges.
     */
    public Drawable createItemBackground(boolean isOdd) {
        final int px = this.dpToPx(1.0f);
        final ShapeDrawable d1 = new ShapeDrawable();
        d1.getPaint().setColor(Color.parseColor("#d8dce6"));
        final ShapeDrawable d2 = new ShapeDrawable();
        d2.getPaint().setColor(Color.WHITE);
        d2.getPaint().setStrokeWidth(px);
        final Drawable[] array = { d1, d2 };
        final LayerDrawable layerDrawable = new LayerDrawable(array);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, isOdd ? px : 0, 0, px, px);
        return layerDrawable;
    }

    public int newViewId() {
        return AndroidUtils.generateUniqueViewId();
    }

    /**
     * The 16dp padding sits on an outer layout, so it survives when refresh empties only the inner
     * list. container must be assigned before setupList runs so that refresh can reuse it.
     */
    public void init() {
        final int pad = this.dpToPx(16);

        LinearLayout layout = new LinearLayout(this.context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        layout.setId(this.newViewId());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        this.addView(layout);

        // List
        final LinearLayout list = new LinearLayout(this.context);
        list.setOrientation(LinearLayout.VERTICAL);

        layout.addView(list);

        // Setup
        this.container = list;
        this.setupList(list);
    }

    public LinearLayout.LayoutParams fullWidthParams() {
        return new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    }

    /**
     * Rebuilds the list.
     */
    public void refresh() {

        // With no callback the current views stay as they are. Otherwise all panels, buttons and
        // the hint are removed and rebuilt from fresh callback data.
        if (this.callback == null) {
            return;
        }

        this.container.removeAllViews();
        this.setupList(this.container);

    }

    /**
     * data supplies the section for a key, and setupList treats null as nothing to show. onMore
     * receives the key, the ContentGroup type, and shrink true after a collapse or false after an
     * expand.
     */
    public interface RankCallback {
        MarketAreaAnalyzeView.DataSection data(String key);
        void onMore(String key, String type, boolean shrink);
    }

    /**
     * Asks the callback again for the section's emptyMsg and always appends a row with an icon and
     * that message, visible only when the message is non-empty. The return value tells setupList
     * to skip the tables. With no callback it returns true without adding anything.
     */
    public boolean addEmptyHint(ViewGroup container) {
        if (this.callback == null) {
            return true;
        }

        final String label = this.callback.data(this.key).emptyMsg;

        boolean empty = label != null && !"".equals(label);
        final int pad = this.dpToPx(16);
        final LinearLayout layout = new LinearLayout(this.context);
        layout.setPadding(pad, pad, pad, pad);
        layout.setLayoutParams(this.fullWidthParams());
        layout.setBackgroundColor(Color.parseColor("#f4f4f5"));
        container.addView(layout);
        layout.setVisibility(empty ? View.VISIBLE : View.GONE);

        final ImageView icon = new ImageView(this.context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        icon.setImageResource(R.mipmap.house_empty);
        layout.addView(icon);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, this.dpToPx(40.0f));
        lp.leftMargin = this.dpToPx(8.0f);
        final TextView item = new TextView(this.context);
        item.setLayoutParams(lp);
        item.setText(label);
        item.setTextSize(13.0f);
        item.setTextColor(Color.parseColor("#909399"));
        layout.addView(item);
        return empty;
    }

}
