/*
 * Builds an error record stamped with its creation time and stores it as a database row awaiting
 * upload.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * An error report kept in table "errlog" until NotifyManager uploads it (server.fault.save).
 */
public class ErrLog {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String content;

    @DatabaseField
    private String data;

    @DatabaseField
    private Long createdAt;

    public ErrLog() {
    }

    /**
     * createdAt is epoch milliseconds taken at construction, not when the row is saved.
     */
    public ErrLog(String title, String content, String data) {
        this.title = title;
        this.content = content;
        this.data = data;
        this.createdAt = System.currentTimeMillis();
    }

    public void setId(Long id) {
        this.id = id;
    }
}
