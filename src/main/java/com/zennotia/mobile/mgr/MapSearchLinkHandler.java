/*
 * Accepts app links under "/mapsearch" whose remaining path contains "sell" and turns them into
 * MapSearchAppLinkData that carries that path.
 */
package com.zennotia.mobile.mgr;

import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.IAppLinkDataProvider;
import com.zennotia.mobile.data.MapSearchAppLinkData;

import org.apache.commons.lang3.StringUtils;

public class MapSearchLinkHandler extends AppLinkHandler<MapSearchAppLinkData> {
    public MapSearchLinkHandler(IAppLinkDataProvider linkDataProvider) {
        super(linkDataProvider);
    }
    @Override
    public AppFunc getFunc(){ return AppFunc.mapsearch; }


    private String searchPath(){ return "/mapsearch"; }

    public boolean isSellSearch;

    @Override
    public boolean isValid(){
        if(!consumePrefix(searchPath(), false)) return false;

        String str = getPath();
        // isValid must run before createData, which reads the flag set here; a path without "sell"
        // anywhere in it is rejected.
        isSellSearch = StringUtils.isNotEmpty(str) && str.indexOf("sell") != -1;

        return isSellSearch;
    }


    @Override
    public MapSearchAppLinkData createData(){
        return isSellSearch ? new MapSearchAppLinkData(getPath()) : null;
    }
}
