/*
 * ORMLite entity with one column, a database-generated Long id assigned on insert.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * A reservation made with an agent; the table is dropped at version 14. AppDatabaseHelper only names its table.
 */
public class AgentReservation {

    @DatabaseField(generatedId = true)
    private Long id;
}
