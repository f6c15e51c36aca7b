/*
 * Static fields act as state shared between screens; they last until overwritten or the process
 * ends.
 */
package com.zennotia.mobile.data;

/**
 * What the publishing screens pass between them: the listing being published and whether the
 * publisher's lists must be reloaded.
 */
public class EditItem {

    public static SimpleItem sellItemTemp;

    public static boolean listUpdate;

    public static boolean stockListUpdate;
}
