/*
 * Exposes a link's support flag, path, untyped parameter map and login token to the handlers.
 */
package com.zennotia.mobile.data;

import java.util.Map;

/**
 * The parts of an incoming app link that the AppLinkHandlers read.
 */
public interface IAppLinkDataProvider {

    boolean isSupported();

    String path();

    Map<String, Object> params();

    String loginToken();
}
