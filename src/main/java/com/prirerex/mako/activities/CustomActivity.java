package com.prirerex.mako.activities;

/**
 * Base of the account screens (sign in, reset password, account). BaseActivity already holds every
 * member they use: the loading dialog and the navigation helpers.
 */
public class CustomActivity extends BaseActivity {
}
