// Stand-in for Amplify (a sign-in service that can't be had here).
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {
    public AuthException(String message, String recoverySuggestion) {
        super(message, recoverySuggestion);
    }
}
