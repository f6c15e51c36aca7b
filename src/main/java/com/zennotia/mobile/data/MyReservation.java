/*
 * An ORMLite entity whose only column is a generated Long id.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * A reservation the member made; the table is dropped at version 14. AppDatabaseHelper only names its table.
 */
public class MyReservation {

    @DatabaseField(generatedId = true)
    private Long id;
}
