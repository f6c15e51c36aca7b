/*
 * Serializable holder pairing a path fixed at construction with a login token that stays null
 * until setLoginToken is called.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;

/**
 * What an AppLinkHandler took from an app link: the rest of the link's path and the login token
 * that came with it.
 */
public class AppLinkData implements Serializable {

    private final String path;

    /**
     * The token is mutable, unlike path, so it can be attached after the object is built.
     */
    private String loginToken;

    public AppLinkData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
}
