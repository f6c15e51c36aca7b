/*
 * Maps nothing but a generated Long id, enough for ORMLite to name and handle its table.
 */
package com.zennotia.mobile.sticker;

import com.j256.ormlite.field.DatabaseField;

/**
 * One chat sticker. Its table is created at version 3 and dropped at version 14; AppDatabaseHelper only names
 * it.
 */
public class ChatStickerItem {

    @DatabaseField(generatedId = true)
    private Long id;
}
