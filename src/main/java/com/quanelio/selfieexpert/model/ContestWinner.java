/*
 * A plain holder for one row of the previous-winners list, filled through setters with the
 * backend's string values.
 */
package com.quanelio.selfieexpert.model;

/**
 * The winner of one previous contest; mode is the winner's login type ("0" Facebook, "1" Google).
 */
public class ContestWinner {

    /**
     * Nothing here checks or converts values, and unset fields read back as null. contestId can be
     * set, but this class has no getter for it.
     */
    private String contestId, contestName, contestDate, userName, userLoginId, mode, pictureUrl;

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }

    public void setContestName(String contestName) {
        this.contestName = contestName;
    }

    public String getContestName() {
        return contestName;
    }

    public void setContestDate(String contestDate) {
        this.contestDate = contestDate;
    }

    public String getContestDate() {
        return contestDate;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Kept as text; loading the image is left to whoever reads it.
     */
    public String getPictureUrl() {
        return pictureUrl;
    }
}
