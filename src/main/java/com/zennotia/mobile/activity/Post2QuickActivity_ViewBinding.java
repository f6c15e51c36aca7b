/*
 * Butter Knife view binding for Post2QuickActivity: the constructor finds five views under the
 * given root view and stores them in the activity's fields, and unbind sets those fields back to
 * null.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.zennotia.mobile.R;

public class Post2QuickActivity_ViewBinding implements Unbinder {
    public Post2QuickActivity target;

    public Post2QuickActivity_ViewBinding(Post2QuickActivity target, View view) {
        this.target = target;
        // The required lookups throw if the id is missing from the view tree, and the AsType
        // variants also check the view's class.
        target.mQuickPostUrl = Utils.findRequiredViewAsType(view, R.id.quick_post_url_txt, "field 'mQuickPostUrl'", TextInputEditText.class);
        target.mQuickPostBtn = Utils.findRequiredViewAsType(view, R.id.quick_post_btn, "field 'mQuickPostBtn'", Button.class);
        target.mPostBySelf = Utils.findRequiredView(view, R.id.quick_post_self_btn, "field 'mPostBySelf'");
        target.mQuickPostErrMsg = Utils.findRequiredView(view, R.id.quick_post_err_msg, "field 'mQuickPostErrMsg'");
        target.mQuickPostBlock = Utils.findRequiredView(view, R.id.quick_post_block, "field 'mQuickPostBlock'");
    }

    @Override
    public void unbind() {
        Post2QuickActivity target = this.target;
        // Unbinding works only once, because target is cleared next and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQuickPostUrl = null;
        target.mQuickPostBtn = null;
        target.mPostBySelf = null;
        target.mQuickPostErrMsg = null;
        target.mQuickPostBlock = null;
    }
}
