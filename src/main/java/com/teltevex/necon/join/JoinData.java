package com.teltevex.necon.join;

/**
 * What an identity check gave: the user code, name, birth ("yyyyMMdd") and, from a phone check,
 * the phone number.
 */
public class JoinData {
    private String userCode;
    private String userPhone;
    private String userName;
    private String userBirth;

    public JoinData(String userCode, String userPhone, String userName, String userBirth) {
        this.userCode = userCode;
        this.userPhone = userPhone;
        this.userName = userName;
        this.userBirth = userBirth;
    }

    public JoinData(String userCode, String userName, String userBirth) {
        this(userCode, "", userName, userBirth);
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserBirth() {
        return userBirth;
    }
}
