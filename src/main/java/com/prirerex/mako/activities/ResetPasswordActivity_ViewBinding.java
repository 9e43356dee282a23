/*
 * Attaches a ResetPasswordActivity to its layout. The constructor finds the submit button, the
 * three text fields and the remember-password link, stores the typed views in the activity's
 * fields and installs listeners. Both clickable views forward to the activity's OnClick. Each text
 * field has its own watcher that forwards onTextChanged to the matching activity callback. Every
 * view that got a listener, and each watcher, is kept here so unbind can remove the same listener
 * objects and null the activity's fields; unbind is allowed once.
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

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  private View submitView;

  private TextWatcher otpTextWatcher;

  private View otpView;

  private TextWatcher passwordTextWatcher;

  private View passwordView;

  private TextWatcher rePasswordTextWatcher;

  private View rePasswordView;

  private View rememberPasswordView;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    // Uses the decor view as the lookup root, so the ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_reset_password_btn_submit, "field 'mBtnSubmit' and method 'OnClick'");
    target.mBtnSubmit = Utils.castView(view, R.id.activity_reset_password_btn_submit, "field 'mBtnSubmit'", Button.class);
    submitView = view;
    // Debounced so that a fast double tap on submit calls OnClick once rather than starting two
    // reset requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_reset_password_et_otp, "field 'mEtOtp' and method 'onCodeTextChange'");
    target.mEtOtp = Utils.castView(view, R.id.activity_reset_password_et_otp, "field 'mEtOtp'", TextInputEditText.class);
    otpView = view;
    otpTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam converts the CharSequence to the Editable that the activity method declares,
        // and throws if it is not one; an EditText passes its Editable buffer here.
        target.onCodeTextChange(Utils.castParam(p0, "onTextChanged", 0, "onCodeTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(otpTextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_reset_password_et_password, "field 'mEtPassword' and method 'onPasswordTextChange'");
    target.mEtPassword = Utils.castView(view, R.id.activity_reset_password_et_password, "field 'mEtPassword'", TextInputEditText.class);
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Same pattern as the code watcher, kept in its own field because each removal needs its
        // own instance.
        target.onPasswordTextChange(Utils.castParam(p0, "onTextChanged", 0, "onPasswordTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_reset_password_et_repassword, "field 'mEtRePassword' and method 'onRepeatPasswordTextChange'");
    target.mEtRePassword = Utils.castView(view, R.id.activity_reset_password_et_repassword, "field 'mEtRePassword'", TextInputEditText.class);
    rePasswordView = view;
    rePasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Third watcher; all three callbacks re-run the same validation in the activity.
        target.onRepeatPasswordTextChange(Utils.castParam(p0, "onTextChanged", 0, "onRepeatPasswordTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(rePasswordTextWatcher);
    // The link has no activity field, so its view is held only here, letting unbind detach its
    // click listener.
    view = Utils.findRequiredView(source, R.id.activity_reset_password_tv_remember_password, "method 'OnClick'");
    rememberPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // Guards against a second call, which would otherwise fail on the already-nulled view
    // references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSubmit = null;
    target.mEtOtp = null;
    target.mEtPassword = null;
    target.mEtRePassword = null;

    // Listeners are removed through the views kept here, because the activity's fields were set to
    // null above.
    submitView.setOnClickListener(null);
    submitView = null;
    ((TextView) otpView).removeTextChangedListener(otpTextWatcher);
    otpTextWatcher = null;
    otpView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    ((TextView) rePasswordView).removeTextChangedListener(rePasswordTextWatcher);
    rePasswordTextWatcher = null;
    rePasswordView = null;
    rememberPasswordView.setOnClickListener(null);
    rememberPasswordView = null;
  }
}
