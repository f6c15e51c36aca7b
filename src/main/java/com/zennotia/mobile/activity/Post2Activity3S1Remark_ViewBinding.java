/*
 * Binds the ten view fields of Post2Activity3S1Remark from the given root view and nulls them
 * again in unbind. Fields declared with a widget type are looked up with a type check, while
 * fields needing only View are looked up without one. A missing id makes the constructor throw, so
 * the layout must contain every listed view.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.TagLayout;

import butterknife.internal.Utils;

public class Post2Activity3S1Remark_ViewBinding implements Unbinder {
  public Post2Activity3S1Remark target;

  public Post2Activity3S1Remark_ViewBinding(Post2Activity3S1Remark target, View source) {
    this.target = target;

    target.mEditTextRemark = Utils.findRequiredViewAsType(source, R.id.edit_text_remark, "field 'mEditTextRemark'", EditText.class);
    // Bound as a plain View with no type check, as are mBtnRemarkEditAction, mOuterRootBlock and
    // mScrollView.
    target.mTagSummaryBlock = Utils.findRequiredView(source, R.id.tag_summary_block, "field 'mTagSummaryBlock'");
    target.mTagSummaryInfo = Utils.findRequiredViewAsType(source, R.id.tag_summary_info, "field 'mTagSummaryInfo'", TextView.class);
    target.mTagTitle = Utils.findRequiredViewAsType(source, R.id.tag_title, "field 'mTagTitle'", TextView.class);
    target.mBtnTagAction = Utils.findRequiredViewAsType(source, R.id.btnTagAction, "field 'mBtnTagAction'", Button.class);
    target.mBtnRemarkEditAction = Utils.findRequiredView(source, R.id.btnRemarkEditAction, "field 'mBtnRemarkEditAction'");
    target.mBtnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'mBtnNext'", TextView.class);
    // Requires the view with id ll_tag to be a TagLayout.
    target.tagLayout = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'tagLayout'", TagLayout.class);
    target.mOuterRootBlock = Utils.findRequiredView(source, R.id.outer_root_block, "field 'mOuterRootBlock'");
    target.mScrollView = Utils.findRequiredView(source, R.id.sv_remark_remark, "field 'mScrollView'");
  }

  @Override
  public void unbind() {
    Post2Activity3S1Remark target = this.target;
    // Clearing target first means a second unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextRemark = null;
    target.mTagSummaryBlock = null;
    target.mTagSummaryInfo = null;
    target.mTagTitle = null;
    target.mBtnTagAction = null;
    target.mBtnRemarkEditAction = null;
    target.mBtnNext = null;
    target.tagLayout = null;
    target.mOuterRootBlock = null;
    target.mScrollView = null;
  }
}
