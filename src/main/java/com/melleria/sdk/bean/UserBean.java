/*
 * Mutable bean with one string field per login answer property, plus abTest held as any object.
 * Fourteen fields have both a getter and a setter; status, timestamp, age, priority,
 * thirdImageUrl, memo and abTest have setters only, so no member of the class returns them and
 * they show up only in the bean's JSON.
 */
package com.melleria.sdk.bean;

/**
 * The logged-in user. Its JSON is the login answer to the game and the stored login record.
 * userName and username are two properties; both hold the account name.
 */
public class UserBean {
    /**
     * LoginHelper.login auto-logs in only when userId and token are both non-blank.
     */
    private String userId;
    private String userName;
    private String username;
    /**
     * The account center shows this, falling back to userName when it is blank.
     */
    private String nickName;
    private String token;
    /**
     * CommonFilter.loginCallBackFilter removes the userpwd key from the login JSON before the game
     * gets it.
     */
    private String userpwd;
    private String bind;
    /**
     * The account center compares this with ACCOUNT_IS_GUEST to show the guest text.
     */
    private String isGuest;
    /**
     * Passed as the channel type of the saved user when auto-login is verified.
     */
    private String channelType;
    private String cmtBirth;
    private String cid;
    private String game;
    private String channelNo;
    private String media;
    private String status;
    private String timestamp;
    private String age;
    private String priority;
    private String thirdImageUrl;
    private String memo;
    /**
     * An Object rather than a String, so any JSON value can be stored.
     */
    private Object abTest;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getCmtBirth() {
        return cmtBirth;
    }

    public void setCmtBirth(String cmtBirth) {
        this.cmtBirth = cmtBirth;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setThirdImageUrl(String thirdImageUrl) {
        this.thirdImageUrl = thirdImageUrl;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setAbTest(Object abTest) {
        this.abTest = abTest;
    }
}
