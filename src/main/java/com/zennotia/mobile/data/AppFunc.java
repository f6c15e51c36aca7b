/*
 * Resolves function names to constants by an exact, case-sensitive match against each constant's
 * name, scanning in declaration order.
 */
package com.zennotia.mobile.data;

/**
 * The app functions an app link or a push message can open; the constant names are the function
 * names that travel in links and intents.
 */
public enum AppFunc {
    favls,
    home,
    mapsearch,
    rentItemdetail,
    rentItemdetailChatRoom,
    sellItemdetail,
    sellItemdetailChatRoom;

    /** The function of that name, or null for an unknown one. */
    public static AppFunc getByName(String name) {
        // Null or unmatched input falls through to null, so "Home" yields null while "home" yields
        // home.
        for (AppFunc func : values()) {
            if (func.name().equals(name)) {
                return func;
            }
        }
        return null;
    }
}
