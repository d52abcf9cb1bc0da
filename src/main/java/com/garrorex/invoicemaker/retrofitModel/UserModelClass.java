package com.garrorex.invoicemaker.retrofitModel;

/**
 * Plain positional constructor; all four values are required and non-null.
 * A Java bean, so callers can use both the property form (userName) and setUserName(...).
 */
public class UserModelClass {
    private String UserID;
    private String UserName;
    private String UserEmail;
    private String UserPass;

    public UserModelClass(String UserID, String UserName, String UserEmail, String UserPass) {
        this.UserID = UserID;
        this.UserName = UserName;
        this.UserEmail = UserEmail;
        this.UserPass = UserPass;
    }

    public String getUserID() { return UserID; }
    public void setUserID(String UserID) { this.UserID = UserID; }
    public String getUserName() { return UserName; }
    public void setUserName(String UserName) { this.UserName = UserName; }
    public String getUserEmail() { return UserEmail; }
    public void setUserEmail(String UserEmail) { this.UserEmail = UserEmail; }
    public String getUserPass() { return UserPass; }
    public void setUserPass(String UserPass) { this.UserPass = UserPass; }
}
