// Stand-in for Amplify (a sign-in service that can't be had here).
package com.amplifyframework.auth.result;

public final class AuthSignInResult {
    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }

    @Override
    public String toString() {
        return "AuthSignInResult{isSignInComplete=" + signInComplete + "}";
    }
}
