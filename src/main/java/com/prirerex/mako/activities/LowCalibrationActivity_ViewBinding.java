/*
 * Connects a LowCalibrationActivity to the views in its layout and later disconnects it. The
 * constructor looks up each required view under the source view and stores typed references in the
 * activity's fields. It also attaches listeners: clicks on the back image and the set button go to
 * the activity's onClick, and text changes in the target point box go to its onTextChanged. The
 * views that carry listeners, and the text watcher, are kept in this object's own fields so unbind
 * can detach exactly those listeners. unbind may run only once per binding.
 */
package com.prirerex.mako.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirerex.mako.R;

public class LowCalibrationActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private LowCalibrationActivity target;

  private View imgBackView;

  private TextWatcher targetPointValueTextWatcher;

  private View targetPointValueView;

  private View btnSetView;

  public LowCalibrationActivity_ViewBinding(LowCalibrationActivity target) {
    // Uses the window's decor view as the lookup root, so every id below must exist somewhere in
    // the activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  public LowCalibrationActivity_ViewBinding(final LowCalibrationActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Each required lookup throws if the id is missing, so the layout must contain every view
    // named here; the quoted text is used in that error.
    view = Utils.findRequiredView(source, R.id.toolbar_img_back, "field 'mImgBack' and method 'onClick'");
    target.mImgBack = Utils.castView(view, R.id.toolbar_img_back, "field 'mImgBack'", ImageView.class);
    imgBackView = view;
    // The debouncing listener ignores further clicks until the main thread has processed pending
    // work, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mImgDownload = Utils.findRequiredViewAsType(source, R.id.toolbar_img_refresh_download, "field 'mImgDownload'", ImageView.class);
    target.mTxtStep = Utils.findRequiredViewAsType(source, R.id.activity_calibration_txt_step, "field 'mTxtStep'", TextView.class);
    target.mTxtSetTarget = Utils.findRequiredViewAsType(source, R.id.activity_calibration_txt_set_target, "field 'mTxtSetTarget'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_calibration_edt_target_point_value, "field 'mEdtTargetPointValue' and method 'onTextChanged'");
    target.mEdtTargetPointValue = Utils.castView(view, R.id.activity_calibration_edt_target_point_value, "field 'mEdtTargetPointValue'", EditText.class);
    targetPointValueView = view;
    // Only onTextChanged is forwarded, and it passes the raw CharSequence; the before and after
    // callbacks do nothing. The watcher is kept in a field because removeTextChangedListener needs
    // the same instance.
    targetPointValueTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(targetPointValueTextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_calibration_btn_set, "field 'mBtnSetLowValue' and method 'onClick'");
    target.mBtnSetLowValue = Utils.castView(view, R.id.activity_calibration_btn_set, "field 'mBtnSetLowValue'", Button.class);
    btnSetView = view;
    // Shares target.onClick with the back image, so the activity must tell the two apart by the
    // clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLayoutDisconnection = Utils.findRequiredViewAsType(source, R.id.view_disconnection_layout, "field 'mLayoutDisconnection'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LowCalibrationActivity target = this.target;
    // A second unbind fails here instead of reaching the view references that were already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mImgBack = null;
    target.mImgDownload = null;
    target.mTxtStep = null;
    target.mTxtSetTarget = null;
    target.mEdtTargetPointValue = null;
    target.mBtnSetLowValue = null;
    target.mLayoutDisconnection = null;

    // Listeners are detached through the views stored in this object, because the activity's
    // fields were nulled just above.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    ((TextView) targetPointValueView).removeTextChangedListener(targetPointValueTextWatcher);
    targetPointValueTextWatcher = null;
    targetPointValueView = null;
    btnSetView.setOnClickListener(null);
    btnSetView = null;
  }
}
