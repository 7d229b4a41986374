/*
 * A plain data holder for a push message or message-centre entry. It has no logic of its own, and
 * each of its six fields has a default value until a setter or a JSON reader fills it.
 */
package com.solvarix.model;

/**
 * A push message or message-centre entry, as PushMessageUtil reads it from its JSON.
 */
public class PushMessageBean {
    /**
     * A numeric code for the kind of message; FeedbackHistoryActivity's comment names 300 for
     * feedback replies.
     */
    private int pushType;
    private String deeplink;
    private String msg;
    private int count;
    private int messageID;
    /**
     * The entry's read state, which is false until set.
     */
    private boolean read;

    public PushMessageBean(){}

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
