/*
 * Binds AccountActivity's annotated fields and handlers to the views in its layout. The
 * constructor looks up each view by id, casts it into the matching protected field of the
 * activity, and attaches a click listener or text watcher that calls back into the activity; the
 * views that carry listeners are also kept here. unbind reverses this and may run only once per
 * binding, after which the activity's view fields are null again.
 */
package com.prirerex.mako.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirerex.mako.R;
import com.google.android.material.textfield.TextInputEditText;

public class AccountActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; set to null by unbind, which uses that null to refuse a second call.
   */
  private AccountActivity target;

  /**
   * The field 'view' keeps the change-password button for unbinding; in the constructor a local
   * variable of the same name hides it, so the assignment there must go through this.view.
   */
  private View view;

  private View view2;

  private View view3;

  /**
   * Each watcher is kept beside its view because removeTextChangedListener needs the same instance
   * that was added.
   */
  private TextWatcher view3TextWatcher;

  private View view4;

  private TextWatcher view4TextWatcher;

  private View view5;

  private TextWatcher view5TextWatcher;

  private View view6;

  private View view7;

  private View view8;

  /**
   * Uses the window's decor view as the lookup root, so setContentView must have run before this
   * constructor, or the required views will not be found.
   */
  public AccountActivity_ViewBinding(AccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the description string if the id is missing from the layout, so
    // every id listed here must exist in activity_account.
    view = Utils.findRequiredView(source, R.id.activity_account_btn_change_password, "field 'mBtnChangePassword' and method 'OnClick'");
    target.mBtnChangePassword = Utils.castView(view, R.id.activity_account_btn_change_password, "field 'mBtnChangePassword'", Button.class);
    this.view = view;
    // All five clickable views route to the single OnClick method, which picks the action by view
    // id; the debouncing listener ignores rapid repeat clicks, so a double tap on save does not
    // start two password updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_account_btn_log_out, "field 'mBtnLogout' and method 'OnClick'");
    target.mBtnLogout = Utils.castView(view, R.id.activity_account_btn_log_out, "field 'mBtnLogout'", Button.class);
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Views without handlers only need a typed lookup, so no reference is kept for unbinding.
    target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.activity_account_tv_email, "field 'mTvEmail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_account_et_old_password, "field 'mEtOldPassword' and method 'onOldPasswordTextChange'");
    target.mEtOldPassword = Utils.castView(view, R.id.activity_account_et_old_password, "field 'mEtOldPassword'", TextInputEditText.class);
    view3 = view;
    // Only onTextChanged forwards; the activity reads the whole text from the Editable, so the
    // start, before and count arguments are dropped.
    view3TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam turns the CharSequence into an Editable, which is what an EditText passes
        // here; each change re-runs the activity's password check with the latest text of all
        // three fields.
        target.onOldPasswordTextChange(Utils.castParam(p0, "onTextChanged", 0, "onOldPasswordTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view3TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_account_et_repassword, "field 'mEtRepeatPassword' and method 'onRepeatPasswordTextChange'");
    target.mEtRepeatPassword = Utils.castView(view, R.id.activity_account_et_repassword, "field 'mEtRepeatPassword'", TextInputEditText.class);
    view4 = view;
    view4TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The repeat-password field is wired the same way, so typing in any of the three fields
        // re-evaluates whether save is enabled.
        target.onRepeatPasswordTextChange(Utils.castParam(p0, "onTextChanged", 0, "onRepeatPasswordTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view4TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_account_et_password, "field 'mEtPassword' and method 'onPasswordTextChange'");
    target.mEtPassword = Utils.castView(view, R.id.activity_account_et_password, "field 'mEtPassword'", TextInputEditText.class);
    view5 = view;
    view5TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordTextChange(Utils.castParam(p0, "onTextChanged", 0, "onPasswordTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view5TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_account_btn_cancel, "field 'mBtnCancel' and method 'OnClick'");
    target.mBtnCancel = Utils.castView(view, R.id.activity_account_btn_cancel, "field 'mBtnCancel'", Button.class);
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The save button's click goes through OnClick like the others, but OnSaveClick then does
    // nothing unless the activity's btnSaveEnable flag is true.
    view = Utils.findRequiredView(source, R.id.activity_account_btn_save, "field 'mBtnSave' and method 'OnClick'");
    target.mBtnSave = Utils.castView(view, R.id.activity_account_btn_save, "field 'mBtnSave'", Button.class);
    view7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_Account_ib_close, "field 'mIbClose' and method 'OnClick'");
    target.mIbClose = Utils.castView(view, R.id.activity_Account_ib_close, "field 'mIbClose'", ImageButton.class);
    view8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.activity_account_ll_layout2, "field 'mLayout'", LinearLayout.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.activity_account_cl_layout1, "field 'mConstraintLayout'", ConstraintLayout.class);
    target.mPasswordValidationMsg = Utils.findRequiredViewAsType(source, R.id.activity_account_ll_password_validation, "field 'mPasswordValidationMsg'", LinearLayout.class);
    target.mButtonList = Utils.findRequiredViewAsType(source, R.id.activity_account_ll_button_list, "field 'mButtonList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    // A second unbind throws instead of reaching the cleared view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields stops the binding from holding views after the activity is
    // destroyed.
    target.mBtnChangePassword = null;
    target.mBtnLogout = null;
    target.mTvEmail = null;
    target.mEtOldPassword = null;
    target.mEtRepeatPassword = null;
    target.mEtPassword = null;
    target.mBtnCancel = null;
    target.mBtnSave = null;
    target.mIbClose = null;
    target.mLayout = null;
    target.mConstraintLayout = null;
    target.mPasswordValidationMsg = null;
    target.mButtonList = null;

    // Removing listeners matters because each anonymous listener holds the activity; leaving them
    // attached would keep the activity reachable through its views.
    view.setOnClickListener(null);
    view = null;
    view2.setOnClickListener(null);
    view2 = null;
    ((TextView) view3).removeTextChangedListener(view3TextWatcher);
    view3TextWatcher = null;
    view3 = null;
    ((TextView) view4).removeTextChangedListener(view4TextWatcher);
    view4TextWatcher = null;
    view4 = null;
    ((TextView) view5).removeTextChangedListener(view5TextWatcher);
    view5TextWatcher = null;
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
    view7.setOnClickListener(null);
    view7 = null;
    view8.setOnClickListener(null);
    view8 = null;
  }
}
