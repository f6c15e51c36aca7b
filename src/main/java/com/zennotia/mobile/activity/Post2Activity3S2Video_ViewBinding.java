/*
 * Binds the six view fields of Post2Activity3S2Video from the given root view, checking each
 * widget's type, and nulls them in unbind. A missing id makes the constructor throw, so the layout
 * must contain every listed view, including blk_video even when the activity later hides it.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zennotia.mobile.R;

public class Post2Activity3S2Video_ViewBinding implements Unbinder {
  public Post2Activity3S2Video target;

  public Post2Activity3S2Video_ViewBinding(Post2Activity3S2Video target, View source) {
    this.target = target;

    target.mTxtErrMessageVideo = Utils.findRequiredViewAsType(source, R.id.txt_err_message_video, "field 'mTxtErrMessageVideo'", TextView.class);
    target.mTxtErrMessageYoutube = Utils.findRequiredViewAsType(source, R.id.txt_err_message_youtube, "field 'mTxtErrMessageYoutube'", TextView.class);
    target.mEditTxtYoutube = Utils.findRequiredViewAsType(source, R.id.edit_txt_youtube, "field 'mEditTxtYoutube'", EditText.class);
    target.mEditTxtVideo = Utils.findRequiredViewAsType(source, R.id.edit_txt_video, "field 'mEditTxtVideo'", EditText.class);
    target.mBtnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'mBtnNext'", TextView.class);
    // Bound as a plain View with no type check, since the activity only changes its visibility.
    target.mVideoBlock = Utils.findRequiredView(source, R.id.blk_video, "field 'mVideoBlock'");
  }

  @Override
  public void unbind() {
    Post2Activity3S2Video target = this.target;
    // Unbind works once; after target is cleared, any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtErrMessageVideo = null;
    target.mTxtErrMessageYoutube = null;
    target.mEditTxtYoutube = null;
    target.mEditTxtVideo = null;
    target.mBtnNext = null;
    target.mVideoBlock = null;
  }
}
