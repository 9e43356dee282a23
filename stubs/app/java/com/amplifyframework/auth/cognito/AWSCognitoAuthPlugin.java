// Stand-in for Amplify (a sign-in service that can't be had here): the auth plugin, a marker.
package com.amplifyframework.auth.cognito;

public final class AWSCognitoAuthPlugin {
}
