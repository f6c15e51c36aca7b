/*
 * Web page screen that watches loaded URLs to decide when to close and whether payment went
 * through. onPageLoaded sets paySucceeded on the payment success URL and calls resetQuery on a
 * finish or login URL. resetQuery then returns RESULT_OK, adding "succ" true only after a success.
 * onHtmlReceived takes the title from the page's HTML.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.content.Intent;

import org.apache.commons.lang3.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemAdActivity extends WvActivity {

    public boolean paySucceeded;

    @Override
    public void resetQuery() {
        if (paySucceeded) {
            finishSuccess();
        } else {
            finishCancelled();
        }
    }

    @Override
    public String getTitleText() {
        return StringUtils.isEmpty(title) ? "加購加值廣告" : title;
    }

    @Override
    public boolean isJsBridgeEnabled() {
        return true;
    }

    @Override
    public void onHtmlReceived(String html) {

        String content = matchGroup("block-title.+>[\\n\\r\\s]+((?![<\\r\\n]+).+)|title-sub02\">(.+?)</", html);

        // No match keeps the current title and skips updateTitle; an empty match leaves the title
        // unchanged but still refreshes it.
        if (content == null) {
            return;
        }

        if (!StringUtils.isEmpty(content)) {
            title = content;
        }

        updateTitle();
    }

    @Override
    public void onPageLoaded(String url) {

        if (url.matches(".+/pay/deduct_confirm/success\\?.+?")) {
            paySucceeded = true;
        }

        Pattern pt = Pattern.compile("(?:/pay/(?:deduct_confirm)|/item/status)/finish|mfunc/login");
        Matcher m = pt.matcher(url);

        if (!m.find()) {
            return;
        }

        logger.debug("completed");

        resetQuery();
    }

    public void finishCancelled() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void finishSuccess() {
        Intent intent = new Intent();
        intent.putExtra("succ", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
