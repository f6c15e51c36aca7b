/*
 * Binds Post2Activity3S1RemarkTag's two view fields by id, failing if a view is missing or has the
 * wrong type, and nulls those fields again in unbind.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zennotia.mobile.R;

public class Post2Activity3S1RemarkTag_ViewBinding implements Unbinder {
  public Post2Activity3S1RemarkTag target;

  public Post2Activity3S1RemarkTag_ViewBinding(Post2Activity3S1RemarkTag target, View source) {
    this.target = target;

    target.parentRecyclerView = Utils.findRequiredViewAsType(source, R.id.parent_recycler_view, "field 'parentRecyclerView'", RecyclerView.class);
    target.btnFinish = Utils.findRequiredViewAsType(source, R.id.btnFinish, "field 'btnFinish'", TextView.class);
  }

  @Override
  public void unbind() {
    Post2Activity3S1RemarkTag target = this.target;
    // Only the first unbind succeeds; it clears target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentRecyclerView = null;
    target.btnFinish = null;
  }
}
