/*
 * Wraps the incoming Uri in a UriProvider and offers it to a fixed list of handlers in order,
 * stopping at the first one whose getData is non-null. That handler's AppFunc becomes func, and
 * its data fills params. The order of the list is the routing rule, so a new handler must go
 * before any handler whose path also matches its links.
 */
package com.zennotia.mobile.mgr;

import android.net.Uri;

import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.AppLinkData;
import com.zennotia.mobile.data.FavListAppLinkData;
import com.zennotia.mobile.data.IAppLinkDataProvider;
import com.zennotia.mobile.data.ItemDetailAppLinkData;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands an "/applink/..." link to the first AppLinkHandler that takes it and turns the handler's
 * data into the app function's name and params (favls: act; item links: ehid; any: loginToken).
 * The chat links are tried before the item links ("/item/sell" also starts "/item/sell-chat"), and
 * the home handler, which takes any "/applink/" path, comes last: a link with a bad ehid opens home.
 */
public class AppLinkRouter {

    /**
     * Both fields are set only by route, and a returned route always has a non-null params map,
     * which may be empty.
     */
    public AppFunc func;
    public Map<String, Object> params;

    /** The link's function and params, or null when the link is no app link. */
    public static AppLinkRouter route(Uri uri) {
        if (uri == null) {
            return null;
        }
        IAppLinkDataProvider provider = new UriProvider(uri);
        // A fresh list is built on every call. All handlers share one provider, so they read the
        // same path and params.
        List<AppLinkHandler<?>> handlers = Arrays.<AppLinkHandler<?>>asList(
                new FavListAppLinkHandler(provider),
                new MapSearchLinkHandler(provider),
                new ChatRoomItemDetailAppLinkHandler(provider, AppFunc.sellItemdetailChatRoom),
                new ChatRoomItemDetailAppLinkHandler(provider, AppFunc.rentItemdetailChatRoom),
                new ItemDetailAppLinkHandler(provider, AppFunc.sellItemdetail),
                new ItemDetailAppLinkHandler(provider, AppFunc.rentItemdetail),
                new HomeAppLinkHandler(provider));
        for (AppLinkHandler<?> handler : handlers) {
            AppLinkData data = handler.getData();
            if (data == null) {
                continue;
            }
            AppLinkRouter route = new AppLinkRouter();
            route.func = handler.getAppFunc();
            route.params = new HashMap<>();
            // Only these data types add their own keys; e.g. favourites-list data whose name is
            // "x" gives {act: "x"}, and other data adds nothing here.
            if (data instanceof FavListAppLinkData) {
                route.params.put("act", ((FavListAppLinkData) data).getName());
            }
            if (data instanceof ItemDetailAppLinkData) {
                route.params.put("ehid", ((ItemDetailAppLinkData) data).getEhid());
            }
            // A null or empty token is left out, so the key exists only when the link carried a
            // value.
            if (StringUtils.isNotEmpty(data.getLoginToken())) {
                route.params.put("loginToken", data.getLoginToken());
            }
            return route;
        }
        // Reached only when no handler took the link.
        return null;
    }

    /** An incoming link's path, query params and loginToken param. */
    public static class UriProvider implements IAppLinkDataProvider {
        public final Uri uri;

        public UriProvider(Uri uri) {
            this.uri = uri;
        }

        @Override
        public boolean isSupported() {
            // Opaque URIs such as mailto:x are not hierarchical, and Uri's query getters throw on
            // them; params and loginToken can be used only when this returns true.
            return uri.isHierarchical();
        }

        @Override
        public String path() {
            return uri.getPath();
        }

        @Override
        public Map<String, Object> params() {
            // getQueryParameterNames gives each name once and getQueryParameter returns its first
            // value; e.g. ?a=1&a=2 gives {a: "1"}.
            Map<String, Object> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            return params;
        }

        @Override
        public String loginToken() {
            // Null when the link has no loginToken parameter.
            return uri.getQueryParameter("loginToken");
        }
    }
}
