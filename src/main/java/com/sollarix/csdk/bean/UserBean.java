/*
 * Immutable record of a logged-in user, which LoginController builds from the login reply and
 * DBHelper saves and reloads.
 */
package com.sollarix.csdk.bean;

/**
 * A logged-in user as the server gave it.
 */
public class UserBean {

    private final String account;
    private final String token;
    /**
     * The login listener reads it with optInt, so it is 0 when the reply has no age.
     */
    private final int age;

    public UserBean(String account, String token, int age) {
        this.account = account;
        this.token = token;
        this.age = age;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public int getAge() {
        return age;
    }
}
