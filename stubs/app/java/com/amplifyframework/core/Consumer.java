// Stand-in for Amplify (a sign-in service that can't be had here): a callback with a value.
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
