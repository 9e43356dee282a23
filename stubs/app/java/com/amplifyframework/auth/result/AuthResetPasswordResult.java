// Stand-in for Amplify (a sign-in service that can't be had here).
package com.amplifyframework.auth.result;

public final class AuthResetPasswordResult {
    private final String destination;

    public AuthResetPasswordResult(String destination) {
        this.destination = destination;
    }

    @Override
    public String toString() {
        return "AuthResetPasswordResult{codeSentTo=" + destination + "}";
    }
}
