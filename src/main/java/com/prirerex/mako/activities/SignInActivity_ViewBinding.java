/*
 * Binds the sign-in screen's views to fields of a SignInActivity and routes their events to it.
 * The constructor finds each required view under the source view and casts it into the matching
 * target field. Seven clickable views get debounced click listeners that forward to
 * target.OnClick, and the three text fields get TextWatchers that forward each edit to a per-field
 * handler. Every view that gets a listener, and every watcher, is also kept here so unbind can
 * detach exactly those listeners. unbind is meant to run once after construction: it clears the
 * target's fields, drops the listeners and forgets its own references.
 */
package com.prirerex.mako.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirerex.mako.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ButterKnife's Unbinder, so the activity holds this object and calls unbind when its
 * views should be released.
 */
public class SignInActivity_ViewBinding implements Unbinder {
    /**
     * Stays non-null until unbind runs; unbind uses a null value here to detect a second call.
     */
    private SignInActivity target;

    /**
     * Each view field keeps its own reference to a view that has a listener, so unbind can still
     * reach the view after the target's fields have been set to null.
     */
    private View view2131296369;

    private View view2131296370;

    private View view2131296371;

    private View view2131296837;

    private View view2131296836;

    private View view2131296839;

    private View view2131296367;

    /**
     * The watcher instance is kept because removeTextChangedListener removes only the same object
     * that was added.
     */
    private TextWatcher view2131296391TextWatcher;

    private View view2131296391;

    private TextWatcher view2131296394TextWatcher;

    private View view2131296394;

    private TextWatcher view2131296395TextWatcher;

    private View view2131296395;

    /**
     * Uses the window's decor view as the search root, so the layout must already be set on the
     * activity before this runs, or the required-view lookups below fail.
     */
    public SignInActivity_ViewBinding(SignInActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each block follows the same order: find the view, cast it into the target field, remember
     * it, then attach the listener.
     */
    public SignInActivity_ViewBinding(final SignInActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method; ButterKnife uses it in the error it
        // raises when the view is missing or has the wrong type.
        view = Utils.findRequiredView(source, R.id.activity_login_btn_signin, "field 'mBtnSignIn' and method 'OnClick'");
        target.mBtnSignIn = Utils.castView(view, R.id.activity_login_btn_signin, "field 'mBtnSignIn'", Button.class);
        view2131296369 = view;
        // The debouncing listener ignores a second click that arrives before the first one has
        // been handled, so a fast double tap reaches OnClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All seven click views call the same OnClick with the clicked view as p0, so the
                // activity has to tell them apart by the view's id.
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_btn_signup_disable, "field 'mBtnSignUpDisable' and method 'OnClick'");
        target.mBtnSignUpDisable = Utils.castView(view, R.id.activity_login_btn_signup_disable, "field 'mBtnSignUpDisable'", Button.class);
        view2131296370 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_btn_signup_enable, "field 'mBtnSignUpEnable' and method 'OnClick'");
        target.mBtnSignUpEnable = Utils.castView(view, R.id.activity_login_btn_signup_enable, "field 'mBtnSignUpEnable'", Button.class);
        view2131296371 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_tv_forgot_password, "field 'mTvForgotPassword' and method 'OnClick'");
        target.mTvForgotPassword = Utils.castView(view, R.id.activity_login_tv_forgot_password, "field 'mTvForgotPassword'", TextView.class);
        view2131296837 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_tv_already_signup, "field 'mTvAlreadySignup' and method 'OnClick'");
        target.mTvAlreadySignup = Utils.castView(view, R.id.activity_login_tv_already_signup, "field 'mTvAlreadySignup'", TextView.class);
        view2131296836 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_tv_remember_password, "field 'mTvRememberPassword' and method 'OnClick'");
        target.mTvRememberPassword = Utils.castView(view, R.id.activity_login_tv_remember_password, "field 'mTvRememberPassword'", TextView.class);
        view2131296839 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_btn_send_code, "field 'mBtnSendCode' and method 'OnClick'");
        target.mBtnSendCode = Utils.castView(view, R.id.activity_login_btn_send_code, "field 'mBtnSendCode'", Button.class);
        view2131296367 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // The three edit fields forward only onTextChanged; beforeTextChanged and afterTextChanged
        // are left empty.
        view = Utils.findRequiredView(source, R.id.activity_login_et_email, "field 'mEtEMail' and method 'onEmailTextChange'");
        target.mEtEMail = Utils.castView(view, R.id.activity_login_et_email, "field 'mEtEMail'", TextInputEditText.class);
        view2131296391 = view;
        view2131296391TextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable p0) {
            }

            @Override
            public void beforeTextChanged(CharSequence p0,int p1,int p2,int p3) {
            }

            @Override
            public void onTextChanged(CharSequence p0,int p1,int p2,int p3) {
                // castParam converts the CharSequence to the Editable that onEmailTextChange
                // expects and reports both method names if the cast fails.
                target.onEmailTextChange(Utils.castParam(p0, "onTextChanged", 0, "onEmailTextChange", 0, Editable.class));
            }
        };
        ((TextView) view).addTextChangedListener(view2131296391TextWatcher);
        view = Utils.findRequiredView(source, R.id.activity_login_et_password, "field 'mEtPassword' and method 'onPasswordTextChange'");
        target.mEtPassword = Utils.castView(view, R.id.activity_login_et_password, "field 'mEtPassword'", TextInputEditText.class);
        view2131296394 = view;
        view2131296394TextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable p0) {
            }

            @Override
            public void beforeTextChanged(CharSequence p0,int p1,int p2,int p3) {
            }

            @Override
            public void onTextChanged(CharSequence p0,int p1,int p2,int p3) {
                target.onPasswordTextChange(Utils.castParam(p0, "onTextChanged", 0, "onPasswordTextChange", 0, Editable.class));
            }
        };
        ((TextView) view).addTextChangedListener(view2131296394TextWatcher);
        view = Utils.findRequiredView(source, R.id.activity_login_et_repassword, "field 'mEtRePassword' and method 'onRepeatPasswordTextChange'");
        target.mEtRePassword = Utils.castView(view, R.id.activity_login_et_repassword, "field 'mEtRePassword'", TextInputEditText.class);
        view2131296395 = view;
        view2131296395TextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable p0) {
            }

            @Override
            public void beforeTextChanged(CharSequence p0,int p1,int p2,int p3) {
            }

            @Override
            public void onTextChanged(CharSequence p0,int p1,int p2,int p3) {
                target.onRepeatPasswordTextChange(Utils.castParam(p0, "onTextChanged", 0, "onRepeatPasswordTextChange", 0, Editable.class));
            }
        };
        ((TextView) view).addTextChangedListener(view2131296395TextWatcher);
        // These five views are only looked up and stored; they get no listeners, so unbind just
        // nulls their fields.
        target.mTilEmail = Utils.findRequiredViewAsType(source, R.id.activity_login_til_email, "field 'mTilEmail'", TextInputLayout.class);
        target.mTilPassword = Utils.findRequiredViewAsType(source, R.id.activity_login_til_password, "field 'mTilPassword'", TextInputLayout.class);
        target.mTilRePassword = Utils.findRequiredViewAsType(source, R.id.activity_login_til_repassword, "field 'mTilRePassword'", TextInputLayout.class);
        target.mTvForgotPasswordMessage = Utils.findRequiredViewAsType(source, R.id.activity_login_tv_forgot_password_message, "field 'mTvForgotPasswordMessage'", TextView.class);
        target.mTvLogo = Utils.findRequiredViewAsType(source, R.id.activity_login_tv_logo, "field 'mTvLogo'", TextView.class);
    }

    @Override
    public void unbind() {
        SignInActivity target = this.target;
        // A second unbind call, or one made after the target is cleared, fails here instead of
        // touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the work below, so any later call reaches the check above.
        this.target = null;

        // Nulling the target's fields stops the activity from keeping references to views after
        // unbinding.
        target.mBtnSignIn = null;
        target.mBtnSignUpDisable = null;
        target.mBtnSignUpEnable = null;
        target.mTvForgotPassword = null;
        target.mTvAlreadySignup = null;
        target.mTvRememberPassword = null;
        target.mBtnSendCode = null;
        target.mEtEMail = null;
        target.mEtPassword = null;
        target.mEtRePassword = null;
        target.mTilEmail = null;
        target.mTilPassword = null;
        target.mTilRePassword = null;
        target.mTvForgotPasswordMessage = null;
        target.mTvLogo = null;

        // The listeners are removed through the stored view references, because the target fields
        // were set to null just above.
        view2131296369.setOnClickListener(null);
        view2131296369 = null;
        view2131296370.setOnClickListener(null);
        view2131296370 = null;
        view2131296371.setOnClickListener(null);
        view2131296371 = null;
        view2131296837.setOnClickListener(null);
        view2131296837 = null;
        view2131296836.setOnClickListener(null);
        view2131296836 = null;
        view2131296839.setOnClickListener(null);
        view2131296839 = null;
        view2131296367.setOnClickListener(null);
        view2131296367 = null;
        ((TextView) view2131296391).removeTextChangedListener(view2131296391TextWatcher);
        view2131296391TextWatcher = null;
        view2131296391 = null;
        ((TextView) view2131296394).removeTextChangedListener(view2131296394TextWatcher);
        view2131296394TextWatcher = null;
        view2131296394 = null;
        ((TextView) view2131296395).removeTextChangedListener(view2131296395TextWatcher);
        view2131296395TextWatcher = null;
        view2131296395 = null;
    }
}
