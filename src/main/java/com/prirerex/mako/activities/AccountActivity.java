package com.prirerex.mako.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.airbnb.paris.Paris;
import com.amplifyframework.core.Amplify;
import com.prirerex.mako.R;
import com.prirerex.mako.utils.EmailPasswordValidator;
import com.prirerex.mako.utils.KeyboardUtils;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.StaticUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

/**
 * The Activity class for Account Page.
 * This activity is about managing and updating the cognito user credential
 */

public class AccountActivity extends CustomActivity {
    /**
     * These fields are null until ButterKnife.bind in onCreate fills them through
     * AccountActivity_ViewBinding.
     */
    @BindView(R.id.activity_account_btn_change_password)
    protected Button mBtnChangePassword; //button to show text fields for updating credential
    @BindView(R.id.activity_account_btn_log_out)
    protected Button mBtnLogout; //Button for logout purpose
    @BindView(R.id.activity_account_tv_email)
    protected TextView mTvEmail; //textview to show the logged in email address
    @BindView(R.id.activity_account_et_old_password)
    protected TextInputEditText mEtOldPassword; //Edittext for taking old password
    @BindView(R.id.activity_account_et_repassword)
    protected TextInputEditText mEtRepeatPassword; //Edittext for re enter new password
    @BindView(R.id.activity_account_et_password)
    protected TextInputEditText mEtPassword; //Edittext for enter new password
    @BindView(R.id.activity_account_btn_cancel)
    protected Button mBtnCancel;
    @BindView(R.id.activity_account_btn_save)
    protected Button mBtnSave;
    @BindView(R.id.activity_Account_ib_close)
    protected ImageButton mIbClose;
    @BindView(R.id.activity_account_ll_layout2)
    protected LinearLayout mLayout; //linearlayout for showing password updating fields
    @BindView(R.id.activity_account_cl_layout1)
    protected ConstraintLayout mConstraintLayout;
    @BindView(R.id.activity_account_ll_password_validation)
    protected LinearLayout mPasswordValidationMsg;
    @BindView(R.id.activity_account_ll_button_list)
    protected LinearLayout mButtonList;
    private static final String TAG = "AccountActivity";//To show log
    /**
     * Each of these stays null until its field's first text change. checkPasswordMatch keeps save
     * disabled until all three fields have been edited at least once.
     */
    protected String oldPasswordString, newPasswordString, repeatNewPasswordString;
    /**
     * OnSaveClick checks this flag, not the button's state. enableButton and disableButton only
     * restyle the button, so save clicks still arrive while it looks disabled.
     */
    protected Boolean btnSaveEnable = false; //boolean to enable disable the save button
    Animation fadeInAnimation, //animation view for fade in animation
            fadeOutAnimation; //animation view for fade out animation

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);

        // Shows the signed-in user's username. The field is left empty when there is no current
        // user.
        if (Amplify.Auth.getCurrentUser() != null)//gets the logged in user
            mTvEmail.setText(Amplify.Auth.getCurrentUser().getUsername());//sets the user name to mTvEmail
        else
            mTvEmail.setText("");//if user did not loged in set the mTvEmail to empty

        // Each animation is loaded once and reused for every view. The fade methods reset its
        // duration on every call, so the last duration passed applies to all views using it.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);//load the fade_in animation from resource
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);//load the fade_out animation from resource
    }

    /*
    method for Edittext password text change listener
     */
    @OnTextChanged(R.id.activity_account_et_password)
    public void onPasswordTextChange(Editable s) {
        newPasswordString = s.toString();
        // Every listener re-checks all three values, so the order in which the fields are filled
        // does not matter.
        checkPasswordMatch(newPasswordString, repeatNewPasswordString, oldPasswordString);//checking whether entered password matched or not
    }

    /*
    method for Edittext repassword text change listener
     */
    @OnTextChanged(R.id.activity_account_et_repassword)
    public void onRepeatPasswordTextChange(Editable s) {
        repeatNewPasswordString = s.toString();
        checkPasswordMatch(newPasswordString, repeatNewPasswordString, oldPasswordString);//checking whether entered password matched or not

    }

    /*
    method for Edittext old password text change listener
     */
    @OnTextChanged(R.id.activity_account_et_old_password)
    public void onOldPasswordTextChange(Editable s) {
        oldPasswordString = s.toString();
        checkPasswordMatch(newPasswordString, repeatNewPasswordString, oldPasswordString);//checking whether entered password matched or not
    }

    /*
    method for handling button click .
     */
    @OnClick({R.id.activity_Account_ib_close,                    //Close page
            R.id.activity_account_btn_cancel,                    //Go back to credential updatig page
            R.id.activity_account_btn_change_password,           //Button for showing the credential updating fields
            R.id.activity_account_btn_save,                      //Button enabled only when the repeat password and password matches
            R.id.activity_account_btn_log_out})                  //logout button for signing the user out
    public void OnClick(View view) {
        // Only the five ids bound in the @OnClick annotation arrive here.
        switch (view.getId()) {
            case R.id.activity_account_btn_change_password: //button for showing the credential updatig fields
                onChangePasswordBtnClick();
                break;
            case R.id.activity_account_btn_cancel: //button for going back to credential updating page
                onCancelBtnClick();
                break;
            case R.id.activity_account_btn_save: //button for saving the updated password
                OnSaveClick();
                break;
            case R.id.activity_account_btn_log_out: //button for loging oug
                onLogoutBtnClick();
                break;
            case R.id.activity_Account_ib_close: //button for closeing the page
                // Finishing here keeps back navigation from returning to this page.
                startActivity(new Intent(this, ScannedToolsActivity.class));
                overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
                finish();
                break;
        }
    }

    /*
       Method for logging out.
        */
    private void onLogoutBtnClick() {
        // Sign-out runs only from the confirm action. The second listener, for dismissing, does
        // nothing.
        PopUtils.customLogOutDialog(AccountActivity.this, v -> {
            //Get confirmation for sign out
            showLoadingDialog(getResources().getString(R.string.please_wait), false);
            Amplify.Auth.signOut(() -> {
                hideLoadingDialog();
                Log.i(TAG, "Signed out successfully");
                Logger.addRecordToLog(TAG, "Signed out successfully");
                Intent intent = new Intent(AccountActivity.this, SignInActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so back from the
                // sign-in screen cannot reach signed-in pages.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Activity start is posted with runOnUiThread so it runs on the main thread,
                // whatever thread Amplify calls back on.
                runOnUiThread(() ->{
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                });
            }, error -> {
                //show error message
                hideLoadingDialog();
                // On sign-out failure the sign-in screen still opens, but without the clear-task
                // flags, so this activity stays on the back stack.
                runOnUiThread(()->{
                    startActivity(new Intent(AccountActivity.this, SignInActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                });
                Log.e(TAG, error.toString());
                Logger.addRecordToLog(TAG, error.toString());
            });

        }, v ->
                {
                }
        );
    }

    /*
        Method for displaying credential updatig fields.
         */
    private void onChangePasswordBtnClick() {
        //Animate the layout to fade out the page close button
        fadeOutAnimation(mIbClose, 100);
        // Started before the margin changes below so the next layout pass animates them. Margins
        // go to 20 here and back to 80 in onCancelBtnClick.
        TransitionManager.beginDelayedTransition(mConstraintLayout);
        //Animate the layout to fade in credential upgating fields
        fadeInAnimation(mLayout, 100);
        //Animate the layout to fade out sign out and change password button
        fadeOutAnimation(mButtonList, 100);
        //Animate the layout to fade in password matching validation message
        fadeInAnimation(mPasswordValidationMsg, 100);
        //Animate the layout to show or hide
        //animating an app's growing, shrinking, and positioning
        //replace sign out , change password and close button with credential upgating field
        ((ViewGroup.MarginLayoutParams) mTvEmail.getLayoutParams()).topMargin = 20;
        ((ViewGroup.MarginLayoutParams) mTvEmail.getLayoutParams()).bottomMargin = 20;
    }

    /*
        Method for going back to credential updatig page.
         */
    private void onCancelBtnClick() {
        // Each setText("") fires the text-change listeners, so the cached strings become "" rather
        // than null. Once all three are empty, the new password equals the old one, and save ends
        // disabled whatever the validator says.
        mEtPassword.setText("");//clear mEtPassword
        mEtRepeatPassword.setText("");//clear mEtRepeatPassword
        mEtOldPassword.setText("");//clear mEtOldPassword
        KeyboardUtils.hideKeyboard(this);//hide the keybord
        //Animate the layout to fade in page close button
        fadeInAnimation(mIbClose, 100);
        //Animate the layout to fade out credential upgating fields
        fadeOutAnimation(mLayout, 100);
        //Animate the layout to fade in sign out and change password button
        fadeInAnimation(mButtonList, 100);
        //Animate the layout to fade out password matching validation message
        fadeOutAnimation(mPasswordValidationMsg, 100);
        // Still called before the margin changes, which is what gets them animated.
        TransitionManager.beginDelayedTransition(mConstraintLayout);
        //Animate the layout to show or hide
        //animating an app's growing, shrinking, and positioning
        //replace credential update fields with  sign out , change password and close button
        ((ViewGroup.MarginLayoutParams) mTvEmail.getLayoutParams()).topMargin = 80;
        ((ViewGroup.MarginLayoutParams) mTvEmail.getLayoutParams()).bottomMargin = 80;
    }

    /*
    Method to check whether password matches
     */
    private void checkPasswordMatch(String password, String repeatPassword, String oldPassword) {
        //All three passwords must be valid, the new ones must match and differ from the old one
        if (password != null && repeatPassword != null && oldPassword != null) {
            //checking the password validation
            if (EmailPasswordValidator.isValidPassword(password) && EmailPasswordValidator.isValidPassword(repeatPassword)
                    && EmailPasswordValidator.isValidPassword(oldPassword) && password.equals(repeatPassword) && !password.equals(oldPassword))

            {
                // Save is enabled only when all three values pass the validator, new equals
                // repeat, and new differs from old. For example, new "a" with repeat "a" and old
                // "a" stays disabled.
                btnSaveEnable = true;
                enableButton(mBtnSave);
            } else {
                btnSaveEnable = false;
                disableButton(mBtnSave);
            }
        } else {
            btnSaveEnable = false;
            disableButton(mBtnSave);
        }
    }

    /*
     *
     * Methode for updating the user password*/
    void OnSaveClick() {
        // Ignored unless the last check enabled save. Without a connection only the error dialog
        // is shown and no request is sent.
        if (btnSaveEnable) {
            if (StaticUtils.checkInternetConnection(this)) {
                showLoadingDialog(getResources().getString(R.string.please_wait), false);
                //update the user credential
                Amplify.Auth.updatePassword(Objects.requireNonNull(mEtOldPassword.getText()).toString(),
                        Objects.requireNonNull(mEtPassword.getText()).toString(),
                        () -> {
                            // Both callbacks hide the loading dialog. Dialogs and the keyboard are
                            // handled inside runOnUiThread.
                            hideLoadingDialog();
                            Log.i(TAG, "Updated password successfully");
                            Logger.addRecordToLog(TAG, "Updated password successfully");
                            runOnUiThread(()-> {
                                //show pop saying the password update has been done
                                showPasswordSuccessMessage();
                                KeyboardUtils.hideKeyboard(this);
                            });
                        },
                        error ->
                        {
                            //show error message
                            hideLoadingDialog();
                            runOnUiThread(()-> PopUtils.customAlertDialog(AccountActivity.this, ContextCompat.getDrawable(AccountActivity.this, R.mipmap.alert), "Change Password Error",
                                    error.getLocalizedMessage(), view -> closeContextMenu()));
                            Log.e(TAG, error.toString());
                            Logger.addRecordToLog(TAG, error.toString());
                        });
            } else
                internetError();
        }
    }

    /*
        Method for diplay pop up message when the password change is succeeded.
         */
    public void showPasswordSuccessMessage() {
        // Dismissing this dialog runs onCancelBtnClick, which clears the fields and restores the
        // initial layout.
        PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.drawable.ic_success),
                "Success!", "Password updated.",
                view -> onCancelBtnClick());
    }

    /**
     * Style only: the button stays clickable, which is why the btnSaveEnable flag is needed.
     */
    void enableButton(Button button) {
        Paris.style(button).apply(R.style.btn_enable_style);
    }

    void disableButton(Button button) {
        Paris.style(button).apply(R.style.btn_disable_style);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        navigateActivityBack(new Intent(this, ScannedToolsActivity.class), true);
    }

    /**
     * Visibility changes right away. The animation only changes how the view is drawn while it
     * runs.
     */
    void fadeInAnimation(View view, int duration) {
        fadeInAnimation.setDuration(duration);
        view.startAnimation(fadeInAnimation);
        view.setVisibility(View.VISIBLE);
    }

    void fadeOutAnimation(View view, int duration) {
        fadeOutAnimation.setDuration(duration);
        view.startAnimation(fadeOutAnimation);
        view.setVisibility(View.GONE);
    }

    public void internetError() {
        //show error message
        PopUtils.customAlertDialog(this, ContextCompat.getDrawable(this, R.mipmap.alert),
                getResources().getString(R.string.internet_error_header),
                getResources().getString(R.string.internet_error_body),
                view -> closeContextMenu());
    }
}
