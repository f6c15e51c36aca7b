/*
 * A link whose only data is the path held by AppLinkData.
 */
package com.zennotia.mobile.data;

/**
 * A link to the home page.
 */
public class HomeAppLinkData extends AppLinkData {

    public HomeAppLinkData(String path) {
        super(path);
    }
}
