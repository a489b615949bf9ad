/*
 * Mutable bean with what IMHelper needs for one chat: login credentials, the sender's and the
 * target's avatar and display name, a message tag, and two flags.
 */
package com.prirotia.im.utils;

public class IMParams {
    /**
     * Both username and password are required by loginIMServer. The username is also compared with
     * the stored logged-in name to decide on a new login, and it is formatted into the robot
     * history URL.
     */
    private String username;
    private String password;
    private String userAvatar;
    private String displayname;

    /**
     * Target user id; null or empty makes startIMChat fail and makes sendAutoIMMessage return
     * without sending.
     */
    private String touser;
    private String touserAvatar;
    private String touserDisplayname;

    /**
     * Formatted into the history URL and copied onto sent messages and the chat intent.
     */
    private String messageTagId;

    private boolean showLoginProgress;
    /**
     * When true, onPreStartChat skips the history check and the chat intent carries robot_mode
     * true.
     */
    private boolean robotInterview;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getTouserAvatar() {
        return touserAvatar;
    }

    public void setTouserAvatar(String touserAvatar) {
        this.touserAvatar = touserAvatar;
    }

    public String getTouserDisplayname() {
        return touserDisplayname;
    }

    public void setTouserDisplayname(String touserDisplayname) {
        this.touserDisplayname = touserDisplayname;
    }

    public String getMessageTagId() {
        return messageTagId;
    }

    public void setMessageTagId(String messageTagId) {
        this.messageTagId = messageTagId;
    }

    public boolean isShowLoginProgress() {
        return showLoginProgress;
    }

    public void setShowLoginProgress(boolean showLoginProgress) {
        this.showLoginProgress = showLoginProgress;
    }

    public boolean isRobotInterview() {
        return robotInterview;
    }

    public void setRobotInterview(boolean robotInterview) {
        this.robotInterview = robotInterview;
    }
}
