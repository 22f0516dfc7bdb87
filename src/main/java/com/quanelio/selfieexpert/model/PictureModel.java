/*
 * Carries one picture record as twelve plain strings: whatever parses the backend reply calls the
 * setters, and screens read the values back through the getters. Nothing is checked, converted or
 * defaulted on the way, so a field that was never set reads as null and a malformed value passes
 * through untouched. Each field has one setter and one getter, and the object holds no other
 * state.
 */
package com.quanelio.selfieexpert.model;

/**
 * One picture of the backend: the fields come from its JSON keys; the contest fields (owner, account type "0"/"1", social id, like status "0"/"1", report count) only from the contest list.
 */
public class PictureModel {

    /**
     * Counts and flags stay text, so likedCounter holds "12" rather than 12 and likeStatus is
     * compared as "0" or "1". Callers parse counts themselves and must allow null for the
     * contest-only fields when a record came from another list.
     */
    private String pictureId, pictureUrl, pictureThumbUrl, likedCounter, noOfComments, dateTimePosted, ownerId, userName, accountType, socialId, likeStatus, inappropriateCount;

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureThumbUrl(String pictureThumbUrl) {
        this.pictureThumbUrl = pictureThumbUrl;
    }

    public String getPictureThumbUrl() {
        return pictureThumbUrl;
    }

    public void setLikedCounter(String likedCounter) {
        this.likedCounter = likedCounter;
    }

    public String getLikedCounter() {
        return likedCounter;
    }

    public void setNoOfComments(String noOfComments) {
        this.noOfComments = noOfComments;
    }

    public String getNoOfComments() {
        return noOfComments;
    }

    public void setDateTimePosted(String dateTimePosted) {
        this.dateTimePosted = dateTimePosted;
    }

    public String getDateTimePosted() {
        return dateTimePosted;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public void setInappropriateCount(String inappropriateCount) {
        this.inappropriateCount = inappropriateCount;
    }

    public String getInappropriateCount() {
        return inappropriateCount;
    }
}
