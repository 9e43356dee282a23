/*
 * Connects HighCalibrationActivity to its layout. The constructor looks up each required view by
 * id and stores it in the activity's fields. It also attaches a TextWatcher to the target field
 * and a click listener to the Set button, which forward to the activity's onTextChanged and
 * onClick. unbind reverses this: it clears the activity's fields and detaches both listeners, and
 * a second call throws.
 */
package com.prirerex.mako.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirerex.mako.R;

public class HighCalibrationActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  private HighCalibrationActivity target;

  /**
   * These view references are kept so unbind can remove the listeners from the same views after
   * the activity's fields are nulled.
   */
  private View view7f0a004a;

  private TextWatcher view7f0a004aTextWatcher;

  private View view7f0a0047;

  /**
   * Uses the window's decor view as the root, so setContentView must already have run, as
   * HighCalibrationActivity.onCreate does before binding.
   */
  public HighCalibrationActivity_ViewBinding(HighCalibrationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HighCalibrationActivity_ViewBinding(final HighCalibrationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required. The quoted text names the field in the error raised when a view is
    // missing or has another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mImgBack = Utils.findRequiredViewAsType(source, R.id.toolbar_img_back, "field 'mImgBack'", ImageView.class);
    target.mImgDownload = Utils.findRequiredViewAsType(source, R.id.toolbar_img_refresh_download, "field 'mImgDownload'", ImageView.class);
    target.mTxtStep = Utils.findRequiredViewAsType(source, R.id.activity_calibration_txt_step, "field 'mTxtStep'", TextView.class);
    target.mTxtSetTarget = Utils.findRequiredViewAsType(source, R.id.activity_calibration_txt_set_target, "field 'mTxtSetTarget'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_calibration_edt_target_point_value, "field 'mEdtTargetPointValue' and method 'onTextChanged'");
    target.mEdtTargetPointValue = Utils.castView(view, R.id.activity_calibration_edt_target_point_value, "field 'mEdtTargetPointValue'", EditText.class);
    view7f0a004a = view;
    // Only onTextChanged forwards, and it passes just the current text. beforeTextChanged and
    // afterTextChanged do nothing.
    view7f0a004aTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a004aTextWatcher);
    target.mLayoutDisconnection = Utils.findRequiredViewAsType(source, R.id.view_disconnection_layout, "field 'mLayoutDisconnection'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_calibration_btn_set, "method 'onClick'");
    view7f0a0047 = view;
    // DebouncingOnClickListener drops clicks that follow closely on one it has just handled, so
    // rapid taps on Set reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HighCalibrationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mImgBack = null;
    target.mImgDownload = null;
    target.mTxtStep = null;
    target.mTxtSetTarget = null;
    target.mEdtTargetPointValue = null;
    target.mLayoutDisconnection = null;

    ((TextView) view7f0a004a).removeTextChangedListener(view7f0a004aTextWatcher);
    view7f0a004aTextWatcher = null;
    view7f0a004a = null;

    view7f0a0047.setOnClickListener(null);
    view7f0a0047 = null;
  }
}
