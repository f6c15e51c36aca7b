/*
 * Maps a chat room row whose primary key is the thread string. id is a plain column here rather
 * than the key, and the class exposes only getThread.
 */
package com.zennotia.mobile.im;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat room of the old chat (table "chatroom", rebuilt at versions 3 and 4, dropped at 14);
 * thread is its key.
 */
@DatabaseTable(tableName = "chatroom")
public class ChatRoom {

    @DatabaseField(id = true)
    private String thread;

    @DatabaseField
    private String avatar;

    @DatabaseField
    private String createdAt;

    @DatabaseField
    private String updatedAt;

    /**
     * from and to are SQL keywords, so these two column names are set explicitly.
     */
    @DatabaseField(columnName = "from")
    private String from;

    @DatabaseField(columnName = "to")
    private String to;

    @DatabaseField
    private String nameOfFrom;

    @DatabaseField
    private Integer id;

    public String getThread() {
        return thread;
    }
}
