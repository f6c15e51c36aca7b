/*
 * Turns an app link path from an IAppLinkDataProvider into typed link data. The constructor copies
 * the provider's path. getData strips a leading "/applink" segment with consumePrefix, asks the
 * subclass's isValid (which may strip more and set fields), then builds and caches the result of
 * createData. Prefix matching rewrites path, so each successful match leaves only the remainder
 * for the next check.
 */
package com.zennotia.mobile.mgr;

import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.AppLinkData;
import com.zennotia.mobile.data.IAppLinkDataProvider;

import org.apache.commons.lang3.StringUtils;

public abstract class AppLinkHandler<T extends AppLinkData> {

    public IAppLinkDataProvider provider;
    /**
     * Null when the provider is unsupported; consumePrefix then rejects every prefix.
     */
    public String path;
    public T cachedData;

    public AppLinkHandler(IAppLinkDataProvider provider) {
        this.provider = provider;
        if (provider.isSupported()) {
            this.path = provider.path();
        }
    }

    public abstract boolean isValid();
    public abstract T createData();
    public abstract AppFunc getFunc();

    public T getData() {
        if (cachedData != null) {
            return cachedData;
        }
        // Returns null without caching when the path lacks "/applink/" or the subclass rejects it,
        // so a later call evaluates again.
        if (!matchesPrefix("/applink") || !isValid()) {
            return null;
        }
        cachedData = createData();
        return cachedData;
    }

    public boolean matchesPrefix(String prefix) {
        return consumePrefix(prefix, true);
    }

    /**
     * With requireSlash the prefix must be followed by "/". For example, "/applink/home" matches
     * "/applink" and becomes "/home", but "/applinkx" does not match. replaceFirst reads the
     * prefix as a regex.
     */
    public boolean consumePrefix(String prefix, boolean requireSlash) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        if (!path.startsWith(requireSlash ? buildPrefix(prefix) : prefix)) {
            return false;
        }
        setPath(path.replaceFirst(prefix, ""));
        return true;
    }

    public String buildPrefix(String prefix) {
        return String.format("%s%s", prefix, "/");
    }

    public AppFunc getAppFunc() {
        return getFunc();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
