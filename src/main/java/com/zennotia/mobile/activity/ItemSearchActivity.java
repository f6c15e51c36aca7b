package com.zennotia.mobile.activity;

import android.content.Intent;

/**
 * The base of the item search form (SellSearchActivity3): the option grid base with the few
 * helpers the form calls by its own names.
 */
public abstract class ItemSearchActivity extends BaseActivity3 {

    public void showLoading() {
        showLoadingDialog("搜尋物件中");
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void showToast(String message) {
        showShortToast(message);
    }

    public boolean isClosing() {
        return isFinishing();
    }

    public void launchForResult(Intent intent, int requestCode, IActivityInfoProvider provider, boolean isForResult) {
        startActivityResultInner(intent, requestCode, provider, isForResult);
    }

    /** The page this form was opened from. */
    public IActivityInfoProvider.ActivityPageInfo getDefaultPageInfo() {
        return getLastPageInfo();
    }
}
