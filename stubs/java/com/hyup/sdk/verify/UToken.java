package com.hyup.sdk.verify;

/**
 * Part of the HYUP stand-in: a signed-in user and the token that the platform server verifies.
 */
public class UToken {

    private final long userID;
    private final String token;

    public UToken(long userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public long getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
