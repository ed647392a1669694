/*
 * Holds one platform user's account fields as plain mutable values, with one getter and one setter
 * per field and no checks in either. Until a setter runs, every string field reads as an empty
 * string and the session is a fresh XinydUserSession. So code that reads the uid and session of a
 * user never filled in, such as XinydLogin.openUrlWithLoginStatus, gets an empty uid and a session
 * object rather than null.
 */
package com.bravalio.platform.android.login.model;

/**
 * A platform user: the uid, when it was created and last logged in, its third-party account and
 * its login session. A new user has an empty session.
 */
public class XinydUser {
    /**
     * The "" defaults keep reads non-null only until a setter runs, because each setter stores
     * whatever it is given, null included.
     */
    private String userID = "";
    private String userCreateTime = "";
    private String userCreateCountryCode = "";
    private String userLastLogin = "";
    private String userTpID = "";
    private String userTpType = "";
    private String userTpData = "";
    /**
     * Each user starts with its own session object, and setUserSession replaces it outright. A
     * session fetched earlier through getUserSession is then no longer the one this user holds.
     */
    private XinydUserSession userSession = new XinydUserSession();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public String getUserCreateCountryCode() {
        return userCreateCountryCode;
    }

    public void setUserCreateCountryCode(String userCreateCountryCode) {
        this.userCreateCountryCode = userCreateCountryCode;
    }

    public String getUserLastLogin() {
        return userLastLogin;
    }

    public void setUserLastLogin(String userLastLogin) {
        this.userLastLogin = userLastLogin;
    }

    public String getUserTpID() {
        return userTpID;
    }

    public void setUserTpID(String userTpID) {
        this.userTpID = userTpID;
    }

    public String getUserTpType() {
        return userTpType;
    }

    public void setUserTpType(String userTpType) {
        this.userTpType = userTpType;
    }

    public String getUserTpData() {
        return userTpData;
    }

    public void setUserTpData(String userTpData) {
        this.userTpData = userTpData;
    }

    public XinydUserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(XinydUserSession userSession) {
        this.userSession = userSession;
    }
}
