/*
 * Narrows the item-detail link handler to the two chat-room functions, points them at chat path
 * prefixes and adds the provider's login token to the built data. The parent constructor calls
 * setAppFunc, so this override already rejects other functions during construction.
 */
package com.zennotia.mobile.mgr;

import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.IAppLinkDataProvider;
import com.zennotia.mobile.data.ItemDetailAppLinkData;

import java.util.Arrays;

public class ChatRoomItemDetailAppLinkHandler extends ItemDetailAppLinkHandler {
    public ChatRoomItemDetailAppLinkHandler(IAppLinkDataProvider provider, AppFunc appFunc) {
        super(provider, appFunc);
    }

    @Override
    public void setAppFunc(AppFunc appFunc) {
        boolean bIllegal = true;

        if (Arrays.asList(AppFunc.sellItemdetailChatRoom, AppFunc.rentItemdetailChatRoom).contains(appFunc)) {
            bIllegal = false;
        }

        if (bIllegal) {
            // Any other function throws here, including the plain sell and rent detail functions
            // that the parent accepts.
            throw new RuntimeException("請先實作, appFunc: " + appFunc.name());
        }

        this.appFunc = appFunc;
    }

    @Override
    public ItemDetailAppLinkData createData() {
        ItemDetailAppLinkData data = super.createData();

        if (data != null) {
            data.setLoginToken(provider.loginToken());
        }

        return data;
    }

    @Override
    public String getPathPrefix() {
        if (appFunc == AppFunc.sellItemdetailChatRoom) {
            return "/item/sell-chat";
        }

        return "/item/rent-chat";
    }
}
