package com.zennotia.mobile.ui;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class SpinnerGlideLoader {

    /**
     * The spinner is started before it goes into the options, so it animates. The options are
     * applied to the returned manager, so loads through it share them.
     */
    public static RequestManager createSpinnerRequest(final Context context) {
        CircularProgressDrawable spinner = new CircularProgressDrawable(context);
        spinner.setStrokeWidth(7f);
        spinner.setCenterRadius(33f);
        spinner.start();
        RequestOptions options = new RequestOptions()
                .placeholder(spinner)
                .centerCrop()
                .error(2131231041);
        RequestManager requestManager = Glide.with(context);
        requestManager.applyDefaultRequestOptions(options);
        return requestManager;
    }

}
