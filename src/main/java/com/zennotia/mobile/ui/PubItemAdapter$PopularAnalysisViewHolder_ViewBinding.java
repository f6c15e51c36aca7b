/*
 * Binds the five extra views of the popular-analysis row holder onto its fields. The base binding
 * fills the shared row views first, then the same inflated row is searched again; each lookup is
 * required, so the row layout must contain every one of these views or construction throws.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

public class PubItemAdapter$PopularAnalysisViewHolder_ViewBinding extends PubItemAdapter$ViewHolder_ViewBinding {
    public PubItemAdapter.PopularAnalysisViewHolder target;

    public PubItemAdapter$PopularAnalysisViewHolder_ViewBinding(PubItemAdapter.PopularAnalysisViewHolder target, View source) {
        // Runs first, so the shared row views are already set when the lookups below run.
        super(target, source);

        this.target = target;

        target.popular = Utils.findRequiredViewAsType(source, 2131363286, "field 'popular'", TextView.class);
        target.popularBlock = Utils.findRequiredView(source, 2131362888, "field 'popularBlock'");
        target.popularPeople = Utils.findRequiredViewAsType(source, 2131363287, "field 'popularPeople'", TextView.class);
        target.popularDetail = Utils.findRequiredViewAsType(source, 2131361969, "field 'popularDetail'", ImageView.class);
        target.popularDetailBlock = Utils.findRequiredView(source, 2131361801, "field 'popularDetailBlock'");
    }
}
