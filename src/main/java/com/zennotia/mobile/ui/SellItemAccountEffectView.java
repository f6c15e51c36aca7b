/*
 * Scrolling panel that shows an account's listing-effect figures from a ReportData. When there are
 * unlisted items, it also shows a block with a button that forwards taps to
 * OnInstockClickListener. The constructor inflates the layout into itself, binds the views with
 * ButterKnife and only then attaches click handlers, because bindListeners needs the bound fields.
 * bindReport can then be called any number of times to refresh the numbers.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.ItemEffectActivity;
import com.zennotia.mobile.data.ReportData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SellItemAccountEffectView extends ScrollView {

    /**
     * Static, so each construction overwrites it and every instance shares the most recent
     * Activity.
     */
    public static Activity activity;
    public Logger logger = LoggerFactory.getLogger(getClass());
    @BindView(R.id.sellItemAdvance)
    TextView sellItemAdvance;
    @BindView(R.id.sellItemBrowse)
    TextView sellItemBrowse;
    @BindView(R.id.sellItemPhoneCallBack)
    TextView sellItemPhoneCallBack;
    @BindView(R.id.itemCount)
    TextView itemCount;
    @BindView(R.id.itemCountBlock)
    View itemCountBlock;
    @BindView(R.id.itemCountBlockBottomDivider)
    View itemCountBlockBottomDivider;
    @BindView(R.id.sellItemAdvancePhonecall)
    TextView sellItemAdvancePhonecall;
    @BindView(R.id.browseCountTotal)
    TextView browseCountTotal;
    @BindView(R.id.contactTotal)
    TextView contactTotal;
    @BindView(R.id.btnGotoInstockActivity)
    View mBtnGotoInstockActivity;
    @BindView(R.id.btnCloseQueryRuleComment)
    View btnCloseQueryRuleComment;
    @BindView(R.id.btnCloseQueryRuleCommentBlock)
    View btnCloseQueryRuleCommentBlock;

    public final OnInstockClickListener listener;

    public SellItemAccountEffectView(Activity activity, OnInstockClickListener listener) {
        super(activity);
        SellItemAccountEffectView.activity = activity;

        this.listener = listener;

        // Inflating into this must come before ButterKnife.bind, since binding looks the ids up
        // among the inflated children.
        inflate(activity, R.layout.fragment_sell_account_effect, this);

        setNestedScrollingEnabled(true);
        ButterKnife.bind(this);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        bindListeners();
    }

    public final void bindListeners() {
        mBtnGotoInstockActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInstockClick();
            }
        });

        btnCloseQueryRuleComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the rule note for the life of this view; nothing here shows it again.
                btnCloseQueryRuleCommentBlock.setVisibility(View.GONE);
            }
        });
    }

    public void bindReport(ReportData report, int activePublicObjectUp) {
        // A negative count means no data: every figure shows a dash and report is never read, so
        // it may be null here. The unlisted-items block keeps whatever visibility it already had.
        if(activePublicObjectUp < 0) {
            sellItemBrowse.setText("-");
            sellItemAdvance.setText("-");
            sellItemPhoneCallBack.setText("-");
            sellItemAdvancePhonecall.setText("-");

            itemCount.setText(Html.fromHtml(String.format("可售庫存上有 <font color='#FF7D0A'>%s</font> 筆優勢物件未上架", "-")));

            browseCountTotal.setText("-");
            contactTotal.setText("-");
            return;
        }

        // These labels go through ItemEffectActivity.formatTimes, while the two totals below show
        // the raw numbers.
        sellItemBrowse.setText(ItemEffectActivity.formatTimes(report.getView()));
        sellItemAdvance.setText(ItemEffectActivity.formatTimes(report.getAdvance()));
        sellItemPhoneCallBack.setText(ItemEffectActivity.formatTimes(report.getAdvanceCall()));
        sellItemAdvancePhonecall.setText(ItemEffectActivity.formatTimes(report.getPhoneCall()));

        // Zero hides the unlisted-items block, its divider and its button. A positive count, e.g.
        // 3, is inserted into the orange font tag and shows them.
        if(activePublicObjectUp > 0) {
            itemCount.setText(Html.fromHtml(String.format("可售庫存上有 <font color='#FF7D0A'>%s</font> 筆優勢物件未上架", activePublicObjectUp)));

            itemCountBlock.setVisibility(VISIBLE);
            itemCountBlockBottomDivider.setVisibility(VISIBLE);
            mBtnGotoInstockActivity.setVisibility(VISIBLE);
        } else {
            itemCountBlock.setVisibility(GONE);
            itemCountBlockBottomDivider.setVisibility(GONE);
            mBtnGotoInstockActivity.setVisibility(GONE);
        }

        browseCountTotal.setText(String.valueOf(report.getView()));
        // Contacts are the sum of the three contact kinds, e.g. advance 3, advanceCall 2 and
        // phoneCall 5 give 10.
        contactTotal.setText(String.valueOf(report.getAdvance() + report.getAdvanceCall() + report.getPhoneCall()));
    }

    public interface OnInstockClickListener {
        void onInstockClick();
    }
}
