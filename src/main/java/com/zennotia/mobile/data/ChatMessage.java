/*
 * Carries one chat message both as an ORMLite row and as a view model. Annotated fields map to
 * columns, while roomType, fromName, hname, itemImgUrl and mute are unannotated and live only in
 * memory. The getters smooth over two nulls: sendedAt reads as 0 and fromName as an empty string.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * One chat message (ChatActivity2, the chat list). It was also kept in table "ChatMessage" until
 * version 14 dropped the table. thread is the chat room id; comming marks a message from the peer.
 */
public class ChatMessage {

    /**
     * Values for status; both are boxed Integers, like the status field itself.
     */
    public static final Integer NOT_READ = 0;
    public static final Integer IS_READ = 1;

    /**
     * With id = true the key is assigned by the caller, not generated, so setId must run before
     * the row is created.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private String messageId;

    @DatabaseField
    private String message;

    @DatabaseField
    private String messageType;

    @DatabaseField
    private Integer status;

    @DatabaseField
    private Date createdAt;

    @DatabaseField
    private Long sendedAt;

    /**
     * from and to are write-only here: only setters exist, and the explicit column names match the
     * field names.
     */
    @DatabaseField(columnName = "from")
    private String from;

    @DatabaseField(columnName = "to")
    private String to;

    /**
     * index = true has ORMLite build an index on the thread column when it creates the table.
     */
    @DatabaseField(index = true)
    private String thread;

    /**
     * Defaults to false until setComming runs.
     */
    @DatabaseField
    private boolean comming;

    private int roomType;

    private String fromName;

    private String hname;

    private String itemImgUrl;

    /**
     * A boxed Boolean, so it can be null as well as true or false; getMute returns it unchanged.
     */
    private Boolean mute;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public long getSendedAt() {
        // Returns 0 while sendedAt is null, which avoids a NullPointerException when it is unboxed
        // to long.
        return sendedAt == null ? 0 : sendedAt;
    }

    public void setSendedAt(long sendedAt) {
        this.sendedAt = sendedAt;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public boolean isComming() {
        return comming;
    }

    public void setComming(boolean comming) {
        this.comming = comming;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getFromName() {
        // Never returns null: an unset fromName reads as "".
        return fromName == null ? "" : fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getHname() {
        return hname;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

    public String getItemImgUrl() {
        return itemImgUrl;
    }

    public void setItemImgUrl(String itemImgUrl) {
        this.itemImgUrl = itemImgUrl;
    }

    public Boolean getMute() {
        return mute;
    }

    public void setMute(Boolean mute) {
        this.mute = mute;
    }
}
