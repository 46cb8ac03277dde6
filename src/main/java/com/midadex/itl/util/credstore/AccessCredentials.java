package com.midadex.itl.util.credstore;

/**
 * A user name and password pair read from the credential store.
 */
public class AccessCredentials {

    private final String mUserName;
    private final String mPassword;

    public AccessCredentials(String userName, String password) {
        mUserName = userName;
        mPassword = password;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }
}
