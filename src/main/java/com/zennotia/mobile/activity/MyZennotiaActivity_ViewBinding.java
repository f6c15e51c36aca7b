/*
 * Binds MyZennotiaActivity's annotated fields to views found under a source root and attaches its
 * two click handlers. The avatar and btn views each get a debounced listener that calls setAvator
 * or submit, and those views are kept so unbind can detach them. unbind nulls every bound field
 * and listener, and a second call throws because target is already cleared.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import com.zennotia.mobile.R;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyZennotiaActivity_ViewBinding implements Unbinder {
  public MyZennotiaActivity target;

  public View submitClickView;

  public View avatarClickView;

  /**
   * Each lookup fails with the quoted field description if the id is missing or the view has the
   * wrong type, so the layout must contain all seven ids.
   */
  public MyZennotiaActivity_ViewBinding(MyZennotiaActivity target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.userPoint = Utils.findRequiredViewAsType(source, R.id.userPoint, "field 'userPoint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'setAvator'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    // Kept only so unbind can remove the listener later.
    avatarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setAvator();
      }
    });
    target.intro = Utils.findRequiredViewAsType(source, R.id.intro, "field 'intro'", EditText.class);
    target.containerProds = Utils.findRequiredViewAsType(source, R.id.containerProds, "field 'containerProds'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'submit'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submit();
      }
    });
    target.avatarEditView = Utils.findRequiredViewAsType(source, R.id.avatarEditView, "field 'avatarEditView'", TextView.class);
  }

  @Override
  public void unbind() {
    MyZennotiaActivity target = this.target;
    // Guards against a double unbind; target is nulled before the fields so a second call always
    // hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.userPoint = null;
    target.avatar = null;
    target.intro = null;
    target.containerProds = null;
    target.btn = null;
    target.avatarEditView = null;

    // Detaching the listeners keeps the views from calling back into an unbound activity.
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;

  }
}
