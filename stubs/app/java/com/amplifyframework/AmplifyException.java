// Stand-in for Amplify (a sign-in service that can't be had here): only the members the app calls.
package com.amplifyframework;

public class AmplifyException extends Exception {
    public AmplifyException(String message, String recoverySuggestion) {
        super(message);
    }
}
