/*
 * A plain holder filled through its setters, one per backend field, with every value kept as a
 * string.
 */
package com.quanelio.selfieexpert.model;

/**
 * One comment on a picture, as the backend lists it; mode is the author's login type ("0" Facebook, "1" Google).
 */
public class Comment {

    /**
     * Values are stored as given with no checks or conversion; a field whose setter was never
     * called reads back as null.
     */
    private String userId, userLoginId, name, mode, commentId, comment, commentDateTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setCommentDateTime(String commentDateTime) {
        this.commentDateTime = commentDateTime;
    }

    /**
     * Returned as the backend's text; no date parsing happens here.
     */
    public String getCommentDateTime() {
        return commentDateTime;
    }
}
