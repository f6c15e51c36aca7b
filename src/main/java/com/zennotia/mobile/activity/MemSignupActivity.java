/*
 * Hosts the signup web page and turns the page's navigation into a result for the login screen. A
 * Google or Facebook login link finishes the screen with an "auth" key, and a URL ending in
 * "/complete" finishes it with "zennotia" and the decoded t token. The toolbar shows the page's
 * modal title as HTML arrives.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemSignupActivity extends WvActivity {
    public boolean viaFinish;

    @Override
    public void resetQuery() {
        // Once the complete page has been seen, leaving returns RESULT_OK without extras; before
        // that, the screen just finishes.
        logger.debug("onBack: " + " + viaFin: " + viaFinish);

        if (viaFinish)
            finishOk();
        else
            cancelSignup();
    }

    @Override
    public String getTitleText() {
        return org.apache.commons.lang3.StringUtils.isEmpty(title) ? "選擇會員身分" : title;
    }

    @Override
    public boolean isJsBridgeEnabled() {
        return true;
    }

    @Override
    public void onHtmlReceived(String html) {
        // Captures the text between the end of the tag and the next "</" after
        // class="modal-title"; when there is no match, the current title stays.
        String title = matchGroup("class=\"modal-title\"[\\r\\n\\s]*?>(.*?)</", html);
        if (title == null) return;

        this.title = title;

        updateTitle();
    }

    @Override
    public void onPageLoaded(String url) {
        hideNavbar();

        // "…/complete" matches with a null group; "…/complete?t=abc" captures "abc", which goes
        // through urlDecode. "$" anchors the match, so "…/complete/x" does not match.
        Pattern p = Pattern.compile("/complete\\??(?:t=(.+))?$");
        Matcher m = p.matcher(url);
        if (!m.find()) return;

        viaFinish = true;

        String rawId = m.group(1);

        String id = urlDecode(rawId);
        logger.debug(String.format("t: %s", id == null ? null : "***"));

        finishWithResult("zennotia", id);

    }

    @Override
    public boolean shouldLoadUrl(String url) {
        // -- google oauth, redirect to google auth activity
        if (isGoogleOauthUrl(url)) {
            finishWithAuth("google");
            return false;
        }

        // -- fb login, redirect to fb auth activity
        if (isFacebookLoginUrl(url)) {
            finishWithAuth("fb");
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        clearAdapterState();
    }

    public void hideNavbar() {
        loadPage("javascript:(function() { document.getElementsByClassName('navbar')[0].style.visibility=\"hidden\"; })()");
    }

    public boolean isFacebookLoginUrl(String url) {
        return url.matches(".+facebook.*?login.+");
    }

    public boolean isGoogleOauthUrl(String url) {
        return url.matches(".+google.*?oauth.+");
    }

    public void finishWithAuth(String key) {
        finishWithResult(key, null);
    }

    public void finishWithResult(String key, String token) {
        logger.debug(String.format("onAuth callback: %s", key));

        Intent data = new Intent();
        // Extras are added only when non-null, so handleAuthResult's hasExtra checks tell the
        // cases apart.
        if (key != null) data.putExtra("auth", key);
        if (token !=null) data.putExtra("t", token);

        setResult(RESULT_OK, data);
        finish();
    }

    public void cancelSignup() {
        finish();
    }

    public void finishOk() {
        setResult(RESULT_OK);
        finish();
    }
}
