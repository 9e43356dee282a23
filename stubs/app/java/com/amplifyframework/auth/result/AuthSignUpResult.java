// Stand-in for Amplify (a sign-in service that can't be had here).
package com.amplifyframework.auth.result;

public final class AuthSignUpResult {
    private final String username;

    public AuthSignUpResult(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "AuthSignUpResult{isSignUpComplete=true, username=" + username + "}";
    }
}
