/*
 * Handles favorite-list app links: after "/applink" is stripped, isValid requires
 * "/favorite/list/" followed by one of four list types and records the provider's login token, and
 * createData builds data named after that type.
 */
package com.zennotia.mobile.mgr;

import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.FavListAppLinkData;
import com.zennotia.mobile.data.IAppLinkDataProvider;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavListAppLinkHandler extends AppLinkHandler<FavListAppLinkData> {

    public final Logger logger = LoggerFactory.getLogger(FavListAppLinkHandler.class);
    public String listType;
    public String loginToken;

    public FavListAppLinkHandler(IAppLinkDataProvider provider) {
        super(provider);
    }

    @Override
    public AppFunc getFunc() {
        return AppFunc.favls;
    }

    @Override
    public boolean isValid() {
        if (!matchesPrefix("/favorite/list")) {
            return false;
        }
        // For "/applink/favorite/list/rent" the path is now "/rent", giving "rent" and the name
        // "favorite_list_rent"; a deeper path such as "/rent/x" yields "rent/x" and is rejected.
        listType = getPath().replaceFirst("/", "");
        if (!Arrays.asList("sell", "rent", "nc", "community").contains(listType)) {
            return false;
        }
        loginToken = provider.loginToken();
        return true;
    }

    @Override
    public FavListAppLinkData createData() {
        // Guards calls made before isValid has set listType.
        if (StringUtils.isEmpty(listType)) return null;
        FavListAppLinkData data = new FavListAppLinkData(getPath(), String.format("favorite_list_%s", listType));
        data.setLoginToken(loginToken);
        return data;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
