/*
 * Deprecated web page screen that shows the title bar and turns sharing off. urlDecode decodes as
 * UTF-8, and when decoding throws it logs a warning and returns null.
 */
package com.zennotia.mobile.activity;

import java.net.URLDecoder;

@Deprecated
public class ItemCommnActivity extends WvActivity {

    @Override
    public String getTitleText() {
        return "客需盤點";
    }

    @Override
    public String urlDecode(String val) {

        try {
            return URLDecoder.decode(val, "utf-8");
        } catch (Exception ex) {
            logger.warn(ex.getMessage());
        }

        return null;
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }
}
