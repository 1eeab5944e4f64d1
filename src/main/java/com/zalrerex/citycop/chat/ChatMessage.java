package com.zalrerex.citycop.chat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ChatMessage {

    /**
     * Item Id
     */
    @com.google.gson.annotations.SerializedName("id")
    private String mId;

    /**
     * Item text
     */
    @com.google.gson.annotations.SerializedName("text")
    private String mText;

    /**
     * User Id
     */
    @com.google.gson.annotations.SerializedName("user_id")
    private int mUserId;

    /**
     * Zone Id
     */
    @com.google.gson.annotations.SerializedName("zone_id")
    private int mZoneId;

    /**
     * Avatar Id
     */
    @com.google.gson.annotations.SerializedName("avatar_id")
    private int mAvatarId;

    /**
     * User name
     */
    @com.google.gson.annotations.SerializedName("username")
    private String mUsername;

    /*
    Creation date
     */
    @com.google.gson.annotations.SerializedName("createdAt")
    private Date date;

    /**
     * Set on the client when the message is sent; the chat list is ordered by this field.
     */
    @com.google.gson.annotations.SerializedName("date_msg")
    private Date mDateMsg;

    /**
     * Sent with every insert under "authentication_token".
     */
    @SerializedName("authentication_token")
    private String token;

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * Item Complete
     */
    @com.google.gson.annotations.SerializedName("complete")
    private boolean mComplete;

    /**
     * ChatMessage constructor
     */
    public ChatMessage() {

    }

    /**
     * Returns the text, which may be null before setText is called.
     */
    @Override
    public String toString() {

        return getText();
    }

    /**
     * Returns the item text
     */
    public String getText() {
        return mText;
    }

    /**
     * Sets the item text
     *
     * @param text
     *            text to set
     */
    public final void setText(String text) {
        mText = text;
    }

    /**
     * Returns the item id
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the item id
     *
     * @param id
     *            id to set
     */
    public final void setId(String id) {
        mId = id;
    }

    /**
     * Indicates if the item is completed
     */
    public boolean isComplete() {
        return mComplete;
    }

    /**
     * Returns the item user id
     */
    public int getmUserId() {
        return mUserId;
    }

    /**
     * Sets the item user id
     *
     * @param mUserId
     *            userId to set
     */
    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * Returns the item zone id
     */
    public int getmZoneId() {
        return mZoneId;
    }

    /**
     * Sets the item zone_id
     *
     * @param mZoneId
     *            zoneId to set
     */
    public void setmZoneId(int mZoneId) {
        this.mZoneId = mZoneId;
    }

    /**
     * Returns the item Avatar
     */
    public int getmAvatarId() {
        return mAvatarId;
    }

    /**
     * Sets the item Avatar_id
     *
     * @param mAvatarId
     *            avatar id to set
     */
    public void setmAvatarId(int mAvatarId) {
        this.mAvatarId = mAvatarId;
    }

    /**
     * Returns the item username
     */
    public String getmUsername() {
        return mUsername;
    }

    /**
     * Sets the item username
     *
     * @param mUsername
     *            username to set
     */
    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getmDateMsg() {
        return mDateMsg;
    }

    public void setmDateMsg(Date mDateMsg) {
        this.mDateMsg = mDateMsg;
    }
    /**
     * Sets the item as completed
     *
     * @param complete
     *            complete value to set
     */
    public void setComplete(boolean complete) {
        mComplete = complete;
    }

    //  verificacion de de que mensaje es igual otro
    @Override
    public boolean equals(Object o) {
        if ((o instanceof ChatMessage)) {
            String otherId = ((ChatMessage) o).mId;
            if (mId == null ? otherId == null : mId.equals(otherId))
                return true;
        }
        return false;
    }

    // Equal messages (same id) give the same hash, as equals asks.
    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
