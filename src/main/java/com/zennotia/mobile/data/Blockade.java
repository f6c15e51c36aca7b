/*
 * ORMLite entity holding only a generated Long id as its primary key.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * A blocked chat user; the table is dropped at version 14. AppDatabaseHelper only names its table.
 */
public class Blockade {

    @DatabaseField(generatedId = true)
    private Long id;
}
