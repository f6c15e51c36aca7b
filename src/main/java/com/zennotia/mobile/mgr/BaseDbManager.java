/*
 * Base for managers that need a Context and the app's shared AppDatabaseHelper. It implements
 * RequestTask.RequestCallback with empty success and failure handlers, so subclasses override only
 * what they use.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import db.AppDatabaseHelper;

public class BaseDbManager implements RequestTask.RequestCallback {

    public Context context;

    public BaseDbManager(Context context) {
        this.context = context;
    }

    /**
     * Resolves the singleton helper for the given context.
     */
    public static AppDatabaseHelper dbOf(Context context) {
        return AppDatabaseHelper.getInstance(context);
    }

    public AppDatabaseHelper getDbHelper() {
        return dbOf(context);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onRequestSuccess(ApiResult result) {}

    @Override
    public void onRequestFailed(ApiResult result) {}
}
