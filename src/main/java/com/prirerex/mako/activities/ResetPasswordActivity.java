/*
 * Lets a user finish a password reset by entering a six-character verification code and a new
 * password twice, then submitting them to Amplify Auth. Text-change callbacks bound by ButterKnife
 * store each field's text and re-run validateTextInputEditText, which restyles the submit button
 * and sets boolBtnSave. onSubmitButtonClick acts only while that flag is true. It checks the
 * password rules, equality and connectivity before calling confirmResetPassword, whose success and
 * error callbacks show dialogs on the UI thread. Both a successful reset and the remember-password
 * link lead to SignInActivity.
 */
package com.prirerex.mako.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.airbnb.paris.Paris;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.core.Amplify;
import com.prirerex.mako.R;
import com.prirerex.mako.utils.EmailPasswordValidator;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.StaticUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class ResetPasswordActivity extends CustomActivity {
    private static final String TAG = "ResetPasswordActivity";
    /**
     * Latest text of each field, copied in by the change callbacks; each stays null until its
     * field first changes.
     */
    private String strPassword, strRePassword, strCode;
    @BindView(R.id.activity_reset_password_et_otp)
    protected TextInputEditText mEtOtp;
    @BindView(R.id.activity_reset_password_et_password)
    protected TextInputEditText mEtPassword;
    @BindView(R.id.activity_reset_password_et_repassword)
    protected TextInputEditText mEtRePassword;
    @BindView(R.id.activity_reset_password_btn_submit)
    protected Button mBtnSubmit;
    /**
     * True only while the last validation passed; it guards onSubmitButtonClick, so a click while
     * it is false does nothing.
     */
    private boolean boolBtnSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Must follow setContentView so the bound views exist; binding also attaches the click and
        // text callbacks declared below.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.activity_reset_password_btn_submit, R.id.activity_reset_password_tv_remember_password})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.activity_reset_password_btn_submit:
                onSubmitButtonClick();
                break;
            case R.id.activity_reset_password_tv_remember_password:
                // Opens sign-in without finishing this activity, unlike nothing else here that
                // would close it.
                startActivity(new Intent(this, SignInActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @OnTextChanged(value = R.id.activity_reset_password_et_otp, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onCodeTextChange(Editable editable) {
        strCode = editable.toString();
        // All three callbacks pass all three stored values, so each re-check uses the other
        // fields' most recent text.
        validateTextInputEditText(strCode, strPassword, strRePassword);
    }

    @OnTextChanged(value = R.id.activity_reset_password_et_password, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onPasswordTextChange(Editable editable) {
        strPassword = editable.toString();
        validateTextInputEditText(strCode, strPassword, strRePassword);
    }

    @OnTextChanged(value = R.id.activity_reset_password_et_repassword, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onRepeatPasswordTextChange(Editable editable) {
        strRePassword = editable.toString();
        validateTextInputEditText(strCode, strPassword, strRePassword);
    }

    private void validateTextInputEditText(String code, String password, String rePassword) {
        // Needs exactly six characters of code and both passwords non-null, which means each
        // password field has changed at least once. An emptied password field is still non-null
        // and passes here, so strength checks happen at submit. For example, code "12345" disables
        // the button, while "123456" with both passwords typed enables it.
        if (code != null && code.length() == 6 && password != null && rePassword != null) {
            enableButton(mBtnSubmit);
            boolBtnSave = true;
        } else {
            disableButton(mBtnSubmit);
            boolBtnSave = false;
        }
    }

    private void onSubmitButtonClick() {
        if (boolBtnSave) {
            // Both entries must pass the password rules before equality is checked, so a weak but
            // matching pair shows the rules dialog rather than the mismatch one.
            if (EmailPasswordValidator.isValidPassword(strPassword) && EmailPasswordValidator.isValidPassword(strRePassword)) {
                if (!strRePassword.equals(strPassword)) {
                    invalidPasswordMatchMessage();

                } else {
                    if (StaticUtils.checkInternetConnection(this)) {
                        showLoadingDialog(getResources().getString(R.string.please_wait), false);
                        // The request reads the password and code straight from the EditTexts, not
                        // from the stored strings, and requireNonNull throws if either has no
                        // text. Amplify may call back off the main thread, which is why the
                        // dialogs are posted with runOnUiThread.
                        Amplify.Auth.confirmResetPassword(Objects.requireNonNull(mEtPassword.getText()).toString(), Objects.requireNonNull(mEtOtp.getText()).toString(), () -> {
                            hideLoadingDialog();
                            runOnUiThread(this::showSuccessMessage);
                            Log.i(TAG, "New password confirmed");
                            Logger.addRecordToLog(TAG, "New password confirmed");
                        }, error -> {
                            hideLoadingDialog();
                            Log.e(TAG, error.toString());
                            Logger.addRecordToLog(TAG, error.toString());
                            runOnUiThread(() -> showFailedMessage(error));
                        });

                    } else {
                        internetError();
                    }

                }
            } else {
                invalidPasswordMessage();
            }
        }
    }

    private void showSuccessMessage() {
        // Tapping the dialog's button opens sign-in with a fade.
        PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.drawable.ic_success), "Success!", "Password updated. ", v -> {
            startActivity(new Intent(this, SignInActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
    }

    void enableButton(Button button) {
        // Only the button's look follows validation here; whether a click submits is decided by
        // boolBtnSave.
        Paris.style(button).apply(R.style.btn_enable_style);
    }

    void disableButton(Button button) {
        Paris.style(button).apply(R.style.btn_disable_style);
    }

    public void showFailedMessage(AuthException error) {
        Log.e(TAG, "showFailedMessage: " + error);
        // Chooses the dialog from the message text, and both words must appear in any case. For
        // example, "Invalid recovery Code" shows the invalid-code dialog, while "Network error"
        // shows the generic dialog with the localized message. A null message throws from
        // requireNonNull.
        if (Objects.requireNonNull(error.getMessage()).toLowerCase().contains("recovery") && error.getMessage().toLowerCase().contains("code")) {
            showInvalidCodeMessage();
        } else {
            PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.mipmap.alert), "Error", error.getLocalizedMessage(), view -> {
                closeContextMenu();
            });
        }
    }

    public void showInvalidCodeMessage() {
        PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.mipmap.alert), "Invalid Code", "Check verification code provided and try again. ", view -> {
            closeContextMenu();
        });
    }

    public void invalidPasswordMessage() {
        // Shown when either entry fails EmailPasswordValidator.isValidPassword.
        PopUtils.customAlertDialogForInvalidPassword(this, ContextCompat.getDrawable(this, R.mipmap.alert), getResources().getString(R.string.pop_up_password_valid_error_header), getResources().getString(R.string.activity_account_password_validation_message), view -> {
            closeContextMenu();
        });
    }

    public void invalidPasswordMatchMessage() {
        // Shown when both entries pass the rules but differ.
        PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.mipmap.alert), getResources().getString(R.string.pop_up_password_match_valid_error_header), getResources().getString(R.string.pop_up_password_match_valid_error_body), view -> {
            closeContextMenu();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the default back handling first, then navigates to sign-in through
        // navigateActivityBack.
        navigateActivityBack(new Intent(this, SignInActivity.class), true);
    }

    public void internetError() {
        // Shown when submit finds no connection; nothing is sent to Amplify in that case.
        PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.mipmap.alert), getResources().getString(R.string.internet_error_header), getResources().getString(R.string.internet_error_body), view -> {
            closeContextMenu();
        });
    }
}
