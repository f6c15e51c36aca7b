/*
 * Maps a row keyed by a generated id, holding an indexed thread string and a hid.
 */
package com.zennotia.mobile.im;

import com.j256.ormlite.field.DatabaseField;

/**
 * An item talked about in a chat room of the old chat; AppDatabaseHelper drops its table at
 * version 14.
 */
public class ChatItem {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(index = true)
    private String thread;

    @DatabaseField
    private Long hid;
}
