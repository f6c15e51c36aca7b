/*
 * Keeps just a generated id so the class still maps to an ORMLite table.
 */
package com.zennotia.mobile.sticker;

import com.j256.ormlite.field.DatabaseField;

/**
 * A set of chat stickers. Its table is created at version 3 and dropped at version 14; AppDatabaseHelper only names
 * it.
 */
public class ChatStickerType {

    @DatabaseField(generatedId = true)
    private Long id;
}
