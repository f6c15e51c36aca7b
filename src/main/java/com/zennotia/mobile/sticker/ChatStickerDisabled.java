/*
 * Only a generated id is mapped, which is all ORMLite needs to treat the class as a table.
 */
package com.zennotia.mobile.sticker;

import com.j256.ormlite.field.DatabaseField;

/**
 * A sticker set the member turned off. Its table is created at version 3 and dropped at version 14; AppDatabaseHelper only names
 * it.
 */
public class ChatStickerDisabled {

    @DatabaseField(generatedId = true)
    private Long id;
}
