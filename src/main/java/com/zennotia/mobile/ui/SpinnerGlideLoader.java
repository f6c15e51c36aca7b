package com.zennotia.mobile.ui;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class SpinnerGlideLoader {

    /**
     * The spinner is started before it goes into the options, so it animates. The options are
     * applied to the returned manager, so loads through it share them.
     */
    public static RequestManager createSpinnerRequest(final Context context) {
        CircularProgressDrawable spinner = new CircularProgressDrawable(context);
        spinner.l(7f);
        spinner.f(33f);
        spinner.start();
        q4.g_2 options = new q4.g_2()
                .b0(spinner)
                .j()
                .m(2131231041);
        RequestManager requestManager = Glide.with(context);
        requestManager.a(options);
        return requestManager;
    }

}
