package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public class SpinnerGlideLoader {

    /**
     * The spinner is started before it goes into the options, so it animates. The options go on
     * the returned request alone, so other loads through the context's manager don't take them.
     */
    public static RequestBuilder<Drawable> createSpinnerRequest(final Context context) {
        CircularProgressDrawable spinner = new CircularProgressDrawable(context);
        spinner.setStrokeWidth(7f);
        spinner.setCenterRadius(33f);
        spinner.start();
        RequestOptions options = new RequestOptions()
                .placeholder(spinner)
                .centerCrop()
                .error(2131231041);
        return Glide.with(context).asDrawable().apply(options);
    }

}
