/*
 * Accepts app links to a sell or rent item detail page. isValid checks the path prefix for the
 * configured function and then reads the "ehid" parameter into ehId, accepting it only when it
 * parses to a non-zero integer. createData wraps the path and ehId; because only isValid sets
 * ehId, createData returns null if it is called first. setAppFunc runs from the constructor and is
 * the point where subclasses allow other functions.
 */
package com.zennotia.mobile.mgr;

import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.IAppLinkDataProvider;
import com.zennotia.mobile.data.ItemDetailAppLinkData;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class ItemDetailAppLinkHandler extends AppLinkHandler<ItemDetailAppLinkData> {
    public AppFunc appFunc;
    public String ehId;

    public final Logger logger = LoggerFactory.getLogger(ItemDetailAppLinkHandler.class);

    public ItemDetailAppLinkHandler(IAppLinkDataProvider provider, AppFunc appFunc) {
        super(provider);

        setAppFunc(appFunc);
    }

    @Override
    public AppFunc getFunc() {
        return appFunc;
    }

    @Override
    public boolean isValid() {
        // detect prefix
        if (! consumePrefix(getPathPrefix(), false)) {
            return false;
        }

        Map<String, Object> params = provider.params();

        if (params != null && (! params.isEmpty()) && params.keySet().contains("ehid")) {
            ehId = (String)params.get("ehid");
        }
        else {
            // A missing ehid, or no params at all, falls back to "0" so the checks below reject
            // it. For example, "0" or an empty value returns false before parsing, and a value
            // parseInteger rejects or turns into 0 returns false after.
            ehId = "0";
        }

        if (StringUtils.isEmpty(ehId) || "0".equals(ehId)) {
            return false;
        }

        int id = 0;

        try {
            id = ActivityAdapter.parseInteger(ehId);
        }
        catch (Exception ex) {
            // no need action
            return false;
        }

        if (id == 0) {
            return false;
        }

        return true;
    }

    public void setAppFunc(AppFunc appFunc) {
        boolean bIllegal = true;

        if (Arrays.asList(AppFunc.sellItemdetail, AppFunc.rentItemdetail)
                .contains(appFunc)) {
            bIllegal = false;
        }

        if (bIllegal) {
            throw new RuntimeException("請先實作, appFunc: " + appFunc.name());
        }

        this.appFunc = appFunc;
    }

    @Override
    public ItemDetailAppLinkData createData() {
        if (StringUtils.isEmpty(ehId)) {
            return null;
        }

        return new ItemDetailAppLinkData(getPath(), ehId);
    }

    /**
     * Every function except sellItemdetail maps to the rent prefix.
     */
    public String getPathPrefix() {
        if (appFunc == AppFunc.sellItemdetail) {
            return "/item/sell";
        }

        return "/item/rent";
    }
}
