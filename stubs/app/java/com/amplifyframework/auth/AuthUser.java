// Stand-in for Amplify (a sign-in service that can't be had here): the signed-in user.
package com.amplifyframework.auth;

public final class AuthUser {
    private final String username;

    public AuthUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "AuthUser{username=" + username + "}";
    }
}
