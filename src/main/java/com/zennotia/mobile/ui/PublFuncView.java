/*
 * Shows the actions available for one listing as a grid of buttons, each with an icon above its
 * label. buildFuncItems rebuilds funcItems from the item's state flags and whether the user owns
 * it, then installs a new FuncAdapter over that list; FuncAdapter builds each cell in code. Each
 * button forwards its tap to the matching FuncHandler method and looks the handler up at tap time.
 * setHandle may therefore be called before or after buildFuncItems, and taps are ignored while no
 * handler is set.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AndroidUtils;

import com.zennotia.mobile.data.Item;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublFuncView extends GridView {

    /**
     * 副標題項目業商
     */
    public static class FuncViewHolder {
        /**
         * The cell's only label, kept so getView can refill a reused cell without searching its
         * children.
         */
        public TextView textView;
    }

    /**
     * 副標題列表物件
     */
    public class FuncAdapter extends ArrayAdapter<FuncItem> {

        /**
         * 建構物件
         *
         * @param context 環境物件
         * @param list 副標題項目清單
         */
        public FuncAdapter(Context context, List<FuncItem> list) {
            // Resource 0 is passed because getView builds every cell in code and never inflates
            // one.
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            FuncViewHolder vh;
            FuncItem funcItem = getItem(position);

            // A new cell is a centred vertical LinearLayout holding one full-width white TextView
            // with 10dp of padding above and below. The holder is stored in the tag, so a reused
            // cell skips this construction.
            if (convertView == null) {
                vh = new FuncViewHolder();
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(context);
                int padding = dpToPx(10);

                textView.setLayoutParams(layoutParams);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setPadding(0, padding, 0, padding);
                vh.textView = textView;
                linearLayout.addView(textView);
                convertView = linearLayout;
                convertView.setTag(vh);
            } else {
                vh = (FuncViewHolder) convertView.getTag();
            }
            vh.textView.setText(funcItem.label);
            // Places the icon above the text; 0 for the other sides means no drawable there.
            vh.textView.setCompoundDrawablesWithIntrinsicBounds(0, funcItem.iconRes, 0, 0);
            // Rebound on every call, so a reused cell always triggers the action of the item now
            // at its position.
            vh.textView.setOnClickListener(funcItem.listener);
            return convertView;
        }

    }

    /**
     * 副標題項目
     */
    public static class FuncItem {
        public int iconRes;
        public String label;
        public OnClickListener listener;

        /**
         * 建構物件
         *
         * @param label 標題
         * @param iconRes icon resource ID
         * @param listener 事件處理
         */
        public FuncItem(String label, int iconRes, OnClickListener listener) {
            this.label = label;
            this.iconRes = iconRes;
            this.listener = listener;
        }

    }

    //region Data member
    public final Logger logger = LoggerFactory.getLogger(PublFuncView.class);

    /**
     * Read at tap time by every button; while it is null, taps do nothing.
     */
    public FuncHandler handler;
    public FuncAdapter funcAdapter;
    /**
     * Empty until buildFuncItems runs, which clears and refills it.
     */
    public List<FuncItem> funcItems;
    //endregion

    //region Instantiation

    /**
     * 建構公開物件
     */
    public PublFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        funcItems = new ArrayList<>();
    }

    //endregion

    //region Internal method

    /**
     * 轉換單位
     */
    public int dpToPx(float size) {
        // Used for the 10dp vertical padding of each cell.
        return AndroidUtils.dpToPxSize(getContext(), size);
    }
    
    //endregion
    
    //region External event handling

    public boolean hasNoItems() {
        // True before the first buildFuncItems call, and after any build where the item's flags
        // and ownership allow no action.
        return this.funcItems.isEmpty();
    }

    /**
     * Grid order follows the checks below: manual update, auto update, highlight, close, open,
     * deal report, share, delete, edit, to stock. The first three need the item for sale and
     * owned; deal report and delete need ownership plus their own flag; the rest depend only on
     * their flag. For example, an owned item that is for sale and shareable, with no other flag
     * set, yields four buttons.
     */
    public void buildFuncItems(Item item, boolean isOwn) {
        // Cleared first, so repeated calls replace the buttons instead of appending to them.
        funcItems.clear();

        boolean funcEnabled = item.isForSale();
        // 能否使用功能
        if (funcEnabled && isOwn) {
            funcItems.add(new FuncItem("手動更新", 2131231304, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onManualUpdate();
                }
            }));
            funcItems.add(new FuncItem("自動更新", 2131231197, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onAutoUpdate();
                }
            }));
        }

        if (funcEnabled && isOwn ) {
            funcItems.add(new FuncItem("加強曝光", 2131231194, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onHighlight();
                }
            }));
        }

        if (item.isDownable()) {
            funcItems.add(new FuncItem("關閉物件", 2131231308, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onClose();
                }
            }));
        }

        if (item.isOpenable()) {
            funcItems.add(new FuncItem("開啟物件", 2131231270, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onOpen();
                }
            }));
        }

        if (item.isReturnable() && isOwn ) {
            funcItems.add(new FuncItem("成交回報", 2131231298, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onDealReport();
                }
            }));
        }

        if (item.isShareable()) {
            funcItems.add(new FuncItem("分享物件", 2131231297, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onShare();
                }
            }));
        }

        if (item.isDeletable() && isOwn ) {
            funcItems.add(new FuncItem("刪除物件", 2131231208, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onDelete();
                }
            }));
        }

        if (item.isEdiable()) {
            funcItems.add(new FuncItem("編輯物件", 2131231256, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onEdit();
                }
            }));
        }

        if (item.isOnSale() ) {
            funcItems.add(new FuncItem("轉為庫存", 2131231145, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler == null) return;
                    handler.onToStock();
                }
            }));
        }

        // A new adapter on each build makes the grid redraw from the rebuilt list.
        funcAdapter = new FuncAdapter(getContext(), funcItems);
        this.setAdapter(funcAdapter);
    }

    public void setHandle(FuncHandler handle) {
        this.handler = handle;
    }

    public interface FuncHandler {
        void onManualUpdate();
        void onAutoUpdate();
        void onHighlight();
        void onClose();
        void onOpen();
        void onDealReport();
        void onShare();
        void onDelete();
        void onEdit();
        void onToStock();
    }

    //endregion
}
