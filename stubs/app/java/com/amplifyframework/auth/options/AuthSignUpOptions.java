// Stand-in for Amplify (a sign-in service that can't be had here): sign-up takes no options here.
package com.amplifyframework.auth.options;

public final class AuthSignUpOptions {
    private AuthSignUpOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AuthSignUpOptions build() {
            return new AuthSignUpOptions();
        }
    }
}
