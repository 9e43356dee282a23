/*
 * Runs one screen with three modes: sign in, sign up and forgot password. The state string decides
 * both how typed text is validated and which views are shown. Text-change handlers cache the field
 * values and restyle the matching action button, and click handlers check that mode's enable flag
 * before acting. Sign-in and password reset go straight to Amplify Auth. Sign-up first posts the
 * email to a verification URL, and the IParseListener callbacks then call Amplify sign-up and sign
 * the user in. A completed sign-in opens ScannedToolsActivity in a cleared task and finishes this
 * one; failures show alert popups.
 */
package com.prirerex.mako.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.paris.Paris;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.core.Amplify;
import com.android.volley.VolleyError;
import com.prirerex.mako.R;
import com.prirerex.mako.interfaces.IParseListener;
import com.prirerex.mako.utils.Config;
import com.prirerex.mako.utils.EmailPasswordValidator;
import com.prirerex.mako.utils.KeyboardUtils;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.ServerResponse;
import com.prirerex.mako.utils.StaticUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends CustomActivity implements IParseListener {

    private static final String TAG = "SignInActivity";
    @BindView(R.id.activity_login_btn_signin)
    protected Button mBtnSignIn;

    @BindView(R.id.activity_login_til_email)
    protected TextInputLayout mTilEmail;
    @BindView(R.id.activity_login_til_password)
    protected TextInputLayout mTilPassword;
    @BindView(R.id.activity_login_til_repassword)
    protected TextInputLayout mTilRePassword;

    @BindView(R.id.activity_login_et_email)
    protected TextInputEditText mEtEMail;
    @BindView(R.id.activity_login_et_password)
    protected TextInputEditText mEtPassword;
    @BindView(R.id.activity_login_et_repassword)
    protected TextInputEditText mEtRePassword;

    @BindView(R.id.activity_login_tv_forgot_password)
    protected TextView mTvForgotPassword;
    @BindView(R.id.activity_login_tv_logo)
    protected TextView mTvLogo;
    @BindView(R.id.activity_login_tv_already_signup)
    protected TextView mTvAlreadySignup;
    @BindView(R.id.activity_login_tv_forgot_password_message)
    protected TextView mTvForgotPasswordMessage;

    @BindView(R.id.activity_login_tv_remember_password)
    protected TextView mTvRememberPassword;

    @BindView(R.id.activity_login_btn_signup_disable)
    protected Button mBtnSignUpDisable;

    @BindView(R.id.activity_login_btn_signup_enable)
    protected Button mBtnSignUpEnable;

    @BindView(R.id.activity_login_btn_send_code)
    protected Button mBtnSendCode;

    /**
     * Latest text of each field, or null right after a mode switch until the user types again.
     * Validation and the sign-up checks read these rather than the views.
     */
    private String strEmail, strPassword, strRePassword;

    /**
     * Loaded once in onCreate; every show and hide helper reuses these instances.
     */
    Animation topToBottomAnimation, bottomToTopAnimation, fadeInAnimation, fadeOutAnimation, signinAnimation;

    /**
     * Hold the last validation result for each mode. The enable and disable helpers only restyle
     * the buttons, so a "disabled" button still receives taps, and these flags are what make such
     * taps do nothing.
     */
    protected Boolean boolBtnLoginEnable = false, boolBtnSignUpEnable = false, boolBtnSendCodeEnable = false;

    // "signin", "signup" or "passcode" (forgot password)
    private String state = "signin";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // ButterKnife.bind must come after setContentView, because it looks up the bound ids in
        // the inflated layout and wires the @OnClick method.
        ButterKnife.bind(this);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        bottomToTopAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        topToBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        signinAnimation = AnimationUtils.loadAnimation(this, R.anim.signin_animation);

    }

    /**
     * Each text handler caches its own field and then revalidates with all three cached values, so
     * the button state always reflects every field, not only the one that changed.
     */
    public void onEmailTextChange(Editable editable) {
        strEmail = editable.toString();
        validateTextInputEditText(strEmail, strPassword, strRePassword);
    }

    public void onPasswordTextChange(Editable editable) {
        strPassword = editable.toString();
        validateTextInputEditText(strEmail, strPassword, strRePassword);
    }

    public void onRepeatPasswordTextChange(Editable editable) {
        strRePassword = editable.toString();
        validateTextInputEditText(strEmail, strPassword, strRePassword);
    }


    /**
     * The rules differ by mode. Sign in needs a valid email and password. Sign up only needs all
     * three fields non-empty and leaves the format and match checks to the tap. Any other mode
     * (forgot password) needs just a valid email. For example, in sign-up mode the values "a", "b"
     * and "c" enable the button, and the tap then fails with the invalid-email popup.
     */
    void validateTextInputEditText(String email, String password, String rePassword) {

        if (state.equals("signin")) {
            // Values are trimmed before validation, so surrounding spaces do not count against an
            // email or password.
            if (email != null && password != null && EmailPasswordValidator.isValidEmail(email.trim()) && EmailPasswordValidator.isValidPassword(password.trim())) {
                boolBtnLoginEnable = true;
                enableButton(mBtnSignIn);
            } else {
                boolBtnLoginEnable = false;
                disableButton(mBtnSignIn);
            }
        } else if (state.equals("signup")) {
            disableButton(mBtnSignUpEnable);
            if (email != null && password != null && rePassword != null && (!email.isEmpty() && !password.isEmpty() && !rePassword.isEmpty())) {
                boolBtnSignUpEnable = true;
                enableButton(mBtnSignUpEnable);
            } else {
                boolBtnSignUpEnable = false;
                disableButton(mBtnSignUpEnable);
            }
        } else {
            if (email != null && EmailPasswordValidator.isValidEmail(email.trim())) {
                boolBtnSendCodeEnable = true;
                sendCodeEnableButton(mBtnSendCode);
            } else {
                boolBtnSendCodeEnable = false;
                sendCodeDisableButton(mBtnSendCode);
            }

        }
    }

    @OnClick({R.id.activity_login_tv_already_signup, R.id.activity_login_btn_signin, R.id.activity_login_btn_signup_disable,
            R.id.activity_login_tv_forgot_password, R.id.activity_login_btn_signup_enable, R.id.activity_login_btn_send_code, R.id.activity_login_tv_remember_password
    })
    public void OnClick(View view) {
        switch (view.getId()) {

            case R.id.activity_login_btn_signin:
                onSignInClick();
                break;

            case R.id.activity_login_btn_signup_disable:
                onSignUpDisableClick();
                break;

            case R.id.activity_login_tv_already_signup:
                onAlreadySignUpClick();
                break;

            case R.id.activity_login_tv_forgot_password:
                onForgotPasswordClick();
                break;

            case R.id.activity_login_tv_remember_password:
                onRememberPasswordClick();

                break;

            case R.id.activity_login_btn_signup_enable:
                onSignupEnableClick();
                break;
            case R.id.activity_login_btn_send_code:
                onSendCodeClick();
                break;
        }
    }


    /**
     * Does nothing unless the email passed the forgot-password check. The trimmed email goes to
     * Amplify's resetPassword. On success a popup leads to ResetPasswordActivity; on error a reset
     * error popup appears.
     */
    private void onSendCodeClick() {
        if (boolBtnSendCodeEnable) {
            if (StaticUtils.checkInternetConnection(this)) {
                showLoadingDialog(getResources().getString(R.string.please_wait), false);
                Amplify.Auth.resetPassword(
                        Objects.requireNonNull(mEtEMail.getText()).toString().trim(),
                        result -> {
                            hideLoadingDialog();
                            Log.i(TAG, result.toString());
                            Logger.addRecordToLog(TAG, result.toString());
                            // Popups are posted through runOnUiThread so that they are built on
                            // the main thread from inside the Amplify callback.
                            runOnUiThread(this::showEmailRecoveryMessage);

                        },
                        error -> {
                            runOnUiThread(() -> {
                                hideLoadingDialog();
                                showAuthenticationError(error);
                            });

                            Log.e(TAG, error.toString());
                            Logger.addRecordToLog(TAG, error.toString());
                        }
                );

            } else {
                internetError();
            }

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: email format, then the format of
     * both passwords, then exact equality, then connectivity. Only when all of them pass does the
     * loading dialog appear and the verification request go out; the response callbacks close the
     * dialog later.
     */
    private void onSignupEnableClick() {
        if (boolBtnSignUpEnable) {

            if (!EmailPasswordValidator.isValidEmail(strEmail.trim())) {
                invalidEmailMessage();
            } else {

                // Format is checked on trimmed values but equality on the raw ones. Two otherwise
                // valid passwords that differ only in surrounding spaces therefore get the
                // mismatch popup.
                if (!EmailPasswordValidator.isValidPassword(strPassword.trim()) || !EmailPasswordValidator.isValidPassword(strRePassword.trim())) {
                    invalidPasswordMessage();

                } else if (!strPassword.equals(strRePassword)) {
                    invalidPasswordMatchMessage();
                } else {
                    if (!StaticUtils.checkInternetConnection(this)) {
                        internetError();
                    } else {
                        showLoadingDialog(getResources().getString(R.string.please_wait), false);
                        callAPI();
                    }

                }
            }
        }
    }

    /**
     * The email is trimmed but the password is passed as typed, which matches how sign-up
     * registers it.
     */
    void onSignInClick() {
        if (boolBtnLoginEnable) {

            if (StaticUtils.checkInternetConnection(this)) {
                showLoadingDialog(getResources().getString(R.string.please_wait), false);

                signInUser(Objects.requireNonNull(mEtEMail.getText()).toString().trim(), Objects.requireNonNull(mEtPassword.getText()).toString());
            } else {
                internetError();
            }
        }
    }

    /**
     * Shared by the sign-in button and the path after sign-up. Any Amplify error, and any result
     * where sign-in is not complete, ends in the same unrecognised-credentials popup.
     */
    void signInUser(String username, String password) {
        Amplify.Auth.signIn(
                username,
                password,
                result -> {
                    hideLoadingDialog();
                    runOnUiThread(() -> {
                        if (result.isSignInComplete()) {
                            setSignInAnimation(mTvLogo);
                            Intent intentTools = new Intent(SignInActivity.this, ScannedToolsActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the task before
                            // ScannedToolsActivity starts, so Back cannot return here; finish
                            // closes this instance as well.
                            intentTools.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentTools.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intentTools);
                            finish();
                        } else {
                            showUnAuthorizedUser();
                        }
                    });
                    Log.i(TAG, result.isSignInComplete() ? "Sign in succeeded" : "Sign in not complete");
                    Logger.addRecordToLog(TAG, result.isSignInComplete() ? "Sign in succeeded" : "Sign in not complete");
                },
                error -> {
                    hideLoadingDialog();
                    runOnUiThread(this::showUnAuthorizedUser);
                    Log.e(TAG, error.toString());
                }
        );
    }

    /**
     * Switches to sign-up mode. Like the other three mode switches, it first hides the keyboard
     * and clears every field and cached value, so text never carries over between modes. It then
     * shows the repeat-password field and the sign-up button and hides the sign-in controls.
     */
    void onSignUpDisableClick() {
        state = "signup";
        KeyboardUtils.hideKeyboard(this);
        mEtEMail.setText(null);
        mEtPassword.setText(null);
        mEtRePassword.setText(null);
        strRePassword = null;
        strPassword = null;
        strEmail = null;
        fadeInAnimation(mTilRePassword);
        setBottomToTopAnimation(mBtnSignUpEnable);
        fadeInAnimation(mTvAlreadySignup);
        fadeOutAnimation(mBtnSignIn);
        mBtnSignUpDisable.setVisibility(View.GONE);
        fadeOutAnimation(mTvForgotPassword);
    }

    /**
     * Returns from sign-up to sign-in mode by reversing the view changes made in
     * onSignUpDisableClick.
     */
    void onAlreadySignUpClick() {
        state = "signin";
        KeyboardUtils.hideKeyboard(this);
        mEtEMail.setText(null);
        mEtPassword.setText(null);
        mEtRePassword.setText(null);
        strRePassword = null;
        strPassword = null;
        strEmail = null;
        fadeInAnimation(mBtnSignIn);
        fadeInAnimation(mBtnSignUpDisable);
        fadeInAnimation(mTvForgotPassword);
        fadeOutAnimation(mTilRePassword);
        setTopToBottomAnimation(mBtnSignUpEnable);
        fadeOutAnimation(mTvAlreadySignup);
    }

    /**
     * Forgot-password mode hides the password field, and validation then looks only at the email.
     */
    void onForgotPasswordClick() {
        state = "passcode";
        KeyboardUtils.hideKeyboard(this);
        mEtEMail.setText(null);
        mEtPassword.setText(null);
        mEtRePassword.setText(null);
        strRePassword = null;
        strPassword = null;
        strEmail = null;
        fadeInAnimation(mTvRememberPassword);
        fadeInAnimation(mBtnSendCode);
        fadeInAnimation(mTvForgotPasswordMessage);
        fadeOutAnimation(mTilPassword);
        fadeOutAnimation(mBtnSignIn);
        fadeOutAnimation(mBtnSignUpDisable);
        fadeOutAnimation(mTvForgotPassword);

    }

    /**
     * Returns from forgot-password mode to sign in by undoing the visibility changes made in
     * onForgotPasswordClick.
     */
    void onRememberPasswordClick() {
        state = "signin";
        KeyboardUtils.hideKeyboard(this);
        mEtEMail.setText(null);
        mEtPassword.setText(null);
        mEtRePassword.setText(null);
        strRePassword = null;
        strPassword = null;
        strEmail = null;
        fadeInAnimation(mTilPassword);
        fadeInAnimation(mBtnSignIn);
        fadeInAnimation(mBtnSignUpDisable);
        fadeInAnimation(mTvForgotPassword);

        fadeOutAnimation(mBtnSendCode);
        fadeOutAnimation(mTvRememberPassword);
        fadeOutAnimation(mTvForgotPasswordMessage);
    }

    /**
     * Sends the trimmed email as the "email" parameter to the verification URL. This activity is
     * passed as the listener, so the reply lands in successResponse or errorResponse. Connectivity
     * is checked again here, and if it has gone, the caller's loading dialog is closed before the
     * error popup.
     */
    private void callAPI() {
        Logger.addRecordToLog(TAG, "callAPI");
        if (StaticUtils.checkInternetConnection(SignInActivity.this)) {
            //server call
            ServerResponse server = new ServerResponse();
            //make parameters
            Map<String, String> param = new HashMap<>();
            param.put("email", Objects.requireNonNull(mEtEMail.getText()).toString().trim());

            //call server for request
            server.serviceRequestPost(this, Config.EMAIL_VERIFICATION_URL, param, this);
        } else {
            hideLoadingDialog();
            internetError();
        }
    }


    /**
     * The animation starts before the visibility change. Fade-in ends VISIBLE, and fade-out ends
     * GONE, so the view no longer takes up layout space.
     */
    void fadeInAnimation(View view) {
        view.startAnimation(fadeInAnimation);
        view.setVisibility(View.VISIBLE);
    }

    void fadeOutAnimation(View view) {
        view.startAnimation(fadeOutAnimation);
        view.setVisibility(View.GONE);
    }


    /**
     * The slide helpers follow the same pattern: bottom-to-top ends VISIBLE and top-to-bottom ends
     * GONE.
     */
    void setBottomToTopAnimation(View view) {

        view.startAnimation(bottomToTopAnimation);
        view.setVisibility(View.VISIBLE);

    }

    void setTopToBottomAnimation(View view) {

        view.startAnimation(topToBottomAnimation);
        view.setVisibility(View.GONE);

    }

    /**
     * Only plays the animation and leaves visibility unchanged.
     */
    void setSignInAnimation(View view) {
        view.startAnimation(signinAnimation);

    }


    /**
     * Applies a Paris style resource only; whether the button can be clicked is not changed.
     */
    void enableButton(Button btn) {

        Paris.style(btn).apply(R.style.btn_enable_style);

    }

    void disableButton(Button btn) {
        Paris.style(btn).apply(R.style.btn_disable_style);
    }

    void sendCodeEnableButton(Button btn) {

        Paris.style(btn).apply(R.style.send_code_btn_enable_style);

    }

    void sendCodeDisableButton(Button btn) {
        Paris.style(btn).apply(R.style.send_code_btn_disable_style);
    }

    /**
     * Handles network failures, and through successResponse also replies that cannot be parsed;
     * the user sees a short generic toast either way.
     */
    @Override
    public void errorResponse(VolleyError error) {
        hideLoadingDialog();
        Log.e(TAG, "errorResponse:::::: " + error.toString());
        Logger.addRecordToLog(TAG, "errorResponse: " + error.toString());
        hideLoadingDialog();
        Toast.makeText(SignInActivity.this, "Some error occurred...", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Only the status "APPROVED" goes on to an Amplify sign-up; any other status shows the blocked
     * popup. A reply that is not JSON, or has no "status" key, is handled as a server error.
     */
    @Override
    public void successResponse(String response) {

        Logger.addRecordToLog(TAG, "successResponse: " + response);
        Log.d(TAG, "successResponse: " + response);
        try {
            JSONObject responseObj = new JSONObject(response);
            String status = responseObj.getString("status");
            if (status.equals("APPROVED")) {

                // Built with no extra user attributes, so only the email as username and the
                // password are registered.
                AuthSignUpOptions options = AuthSignUpOptions.builder()
                        .build();

                Amplify.Auth.signUp(
                        Objects.requireNonNull(mEtEMail.getText()).toString().trim(),
                        Objects.requireNonNull(mEtPassword.getText()).toString(),
                        options,
                        result -> {
                            hideLoadingDialog();

                            // A successful sign-up signs the user in at once with the same email
                            // and password. That leads to ScannedToolsActivity or to the
                            // unrecognised-credentials popup.
                            signInUser(mEtEMail.getText().toString().trim(), mEtPassword.getText().toString());
                            Log.i(TAG, "Result: " + result.toString());
                        },
                        error -> {
                            hideLoadingDialog();
                            runOnUiThread(() -> showSignUpFailedMessage(error));
                            Log.e(TAG, "Sign up failed", error);
                        }
                );
            } else {
                hideLoadingDialog();
                showSignUpBlockMessage();
            }
        } catch (JSONException e) {
            errorResponse(new VolleyError(e));
        }
    }

    /**
     * Each popup here closes through closeContextMenu in its button callback.
     */
    public void showUnAuthorizedUser() {
        PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                , "Sign In Error", "We don't recognize that email or password. \n" + "Check your entries and try again.", view -> closeContextMenu());
    }

    public void internetError() {
        PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.mipmap.alert),
                getResources().getString(R.string.internet_error_header), getResources().getString(R.string.internet_error_body), view -> closeContextMenu());
    }

    public void showAuthenticationError(AuthException error) {
        // "User Not Found" appears when the message contains "triggering", "password" and
        // "recovery", ignoring case. Any other reset error shows the library's localized message.
        // A null message throws.
        if (Objects.requireNonNull(error.getMessage()).toLowerCase().contains("triggering") && error.getMessage().toLowerCase().contains("password") && error.getMessage().toLowerCase().contains("recovery")) {
            PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                    , "User Not Found", "The email entered is not registered", view -> closeContextMenu());
        } else {
            PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                    , "Reset Error", error.getLocalizedMessage(), view -> closeContextMenu());
        }
    }

    public void showEmailRecoveryMessage() {
        // The address appears untrimmed, wrapped in bold tags, and the popup's button opens
        // ResetPasswordActivity.
        String message = "Check the inbox and spam folder of <b>" + Objects.requireNonNull(mEtEMail.getText()).toString() + "</b> for the verification code.";
        PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.drawable.ic_send)
                , "Email Sent!", message, view -> {
                    Intent intent = new Intent(SignInActivity.this, ResetPasswordActivity.class);
                    navigateActivity(intent, true);
                });
    }


    public void showSignUpBlockMessage() {
        PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                , "Sign Up Blocked", "Check your entries and try again. \n OR \n Contact Example Corp to become an approved calibrator.", view -> closeContextMenu());

    }

    public void showSignUpFailedMessage(AuthException e) {
        // The Account Exists popup appears only when the message contains both "already" and
        // "username", ignoring case. Otherwise the library's localized message is shown, and a
        // null message throws.
        if (Objects.requireNonNull(e.getMessage()).toLowerCase().contains("already") && e.getMessage().toLowerCase().contains("username")) {
            PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                    , "Account Exists!", "The email entered is already signed up. ", view -> closeContextMenu());
        } else {
            PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                    , "Signup Error", e.getLocalizedMessage(), view -> closeContextMenu());

        }

    }


    public void invalidEmailMessage() {
        PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                , getResources().getString(R.string.pop_up_email_valid_error_header), getResources().getString(R.string.pop_up_email_valid_error_body), view -> {
                    closeContextMenu();

                });
    }

    public void invalidPasswordMessage() {
        // Uses the dedicated invalid-password dialog variant instead of the generic alert.
        PopUtils.customAlertDialogForInvalidPassword(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                , getResources().getString(R.string.pop_up_password_valid_error_header), getResources().getString(R.string.activity_account_password_validation_message), view -> closeContextMenu());
    }

    public void invalidPasswordMatchMessage() {
        PopUtils.customAlertDialog(SignInActivity.this, ContextCompat.getDrawable(SignInActivity.this, R.mipmap.alert)
                , getResources().getString(R.string.pop_up_password_match_valid_error_header), getResources().getString(R.string.pop_up_password_match_valid_error_body), view -> closeContextMenu());
    }
}
