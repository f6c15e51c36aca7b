/*
 * Carries only a token string, read through its getter.
 */
package com.zennotia.mobile.data;

/**
 * The params of a CallAppNative call from a web page.
 */
public class WebCallAppNativeJsParams {

    private String token;

    public String getToken() {
        return token;
    }
}
