/*
 * Handles home app links, accepting any path that begins with "/applink/". The data keeps the path
 * left after that prefix and the login token the provider returns at creation time.
 */
package com.zennotia.mobile.mgr;

import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.HomeAppLinkData;
import com.zennotia.mobile.data.IAppLinkDataProvider;

public class HomeAppLinkHandler extends AppLinkHandler<HomeAppLinkData> {

    public HomeAppLinkHandler(IAppLinkDataProvider provider) {
        super(provider);
    }

    @Override
    public boolean isValid() {
        // always valid
        return true;
    }

    @Override
    public HomeAppLinkData createData() {
        HomeAppLinkData data = new HomeAppLinkData(getPath());
        data.setLoginToken(provider.loginToken());
        return data;
    }

    @Override
    public AppFunc getFunc() {
        return AppFunc.home;
    }
}
