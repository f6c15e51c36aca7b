/*
 * Maps a notification row for ORMLite, indexed on type, value, message id, status and both chat
 * ids. The two-argument constructor sets only messageType and createdAt. Every other field starts
 * null until its setter runs.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One received notification in table "notiflog" (NotifLogManager, FcmMsgService). Status 0 marks
 * it unread. Chat messages (type 9) carry the message and chat room ids in rmsgMsgId and
 * rmsgMsgGrpId.
 */
public class NotifLog {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String message;

    @DatabaseField(index = true)
    private Integer messageType;

    @DatabaseField(index = true)
    private String messageValue;

    @DatabaseField(index = true)
    private String messageId;

    @DatabaseField(index = true)
    private Integer status;

    /**
     * createdAt is a Long given by the caller; the class never reads the clock.
     */
    @DatabaseField
    private Long createdAt;

    @DatabaseField(index = true)
    private Long rmsgMsgId;

    @DatabaseField(index = true)
    private Long rmsgMsgGrpId;

    /**
     * The table schema gives this column -1 as its default.
     */
    @DatabaseField(defaultValue = "-1")
    private Integer notifyId;

    @DatabaseField
    private String notifyTag;

    public NotifLog() {
    }

    public NotifLog(Integer messageType, Long createdAt) {
        this.messageType = messageType;
        this.createdAt = createdAt;
    }

    public int getMessageType() {
        return messageType;
    }

    public Long getRmsgMsgId() {
        return rmsgMsgId;
    }

    public Long getRmsgMsgGrpId() {
        return rmsgMsgGrpId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageValue(String messageValue) {
        this.messageValue = messageValue;
    }

    public void setNotifyId(Integer notifyId) {
        this.notifyId = notifyId;
    }

    public void setNotifyTag(String notifyTag) {
        this.notifyTag = notifyTag;
    }

    public void setRmsgMsgGrpId(Long rmsgMsgGrpId) {
        this.rmsgMsgGrpId = rmsgMsgGrpId;
    }

    public void setRmsgMsgId(Long rmsgMsgId) {
        this.rmsgMsgId = rmsgMsgId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("messageType", messageType).append("messageId", messageId)
                .append("status", status).append("rmsgMsgId", rmsgMsgId).append("rmsgMsgGrpId", rmsgMsgGrpId).toString();
    }
}
