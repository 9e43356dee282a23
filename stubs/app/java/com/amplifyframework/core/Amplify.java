// Stand-in for Amplify (a sign-in service that can't be had here): the Auth category is served by
// an in-memory account store, AuthCategory.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;

public final class Amplify {
    public static final AuthCategory Auth = new AuthCategory();

    private Amplify() {
    }

    public static void addPlugin(AWSCognitoAuthPlugin plugin) throws AmplifyException {
        Auth.addPlugin(plugin);
    }

    /**
     * Fails when no auth plugin was added, as the real library does.
     */
    public static void configure(Context context) throws AmplifyException {
        Auth.configure();
    }
}
