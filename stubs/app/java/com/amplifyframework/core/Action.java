// Stand-in for Amplify (a sign-in service that can't be had here): a callback with no value.
package com.amplifyframework.core;

public interface Action {
    void call();
}
