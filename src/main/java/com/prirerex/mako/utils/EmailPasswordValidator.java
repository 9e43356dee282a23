package com.prirerex.mako.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The rules for emails and passwords. The password rule is the one that the string
 * activity_account_password_validation_message states.
 */
public class EmailPasswordValidator {

    // at least 8 characters, with an uppercase letter, a lowercase letter, a digit and a special character
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{8,}$");

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
