/*
 * Wires a MyHolder's four row views from an inflated item layout and later releases them. The
 * constructor looks each view up by id, failing at once if one is missing or of the wrong type.
 * unbind nulls those fields, and it can run only once per binding.
 */
package com.prirerex.mako.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirerex.mako.R;

public class ScannedDevicesAdapter$MyHolder_ViewBinding implements Unbinder {
  private ScannedDevicesAdapter.MyHolder target;

  public ScannedDevicesAdapter$MyHolder_ViewBinding(ScannedDevicesAdapter.MyHolder target,
      View source) {
    this.target = target;

    target.mTxtRssi = Utils.findRequiredViewAsType(source, R.id.item_scanned_tools_txt_rssi, "field 'mTxtRssi'", TextView.class);
    target.mTxtModel = Utils.findRequiredViewAsType(source, R.id.item_scanned_tools_txt_model, "field 'mTxtModel'", TextView.class);
    target.mTxtSerialNo = Utils.findRequiredViewAsType(source, R.id.item_scanned_tools_txt_serial_no, "field 'mTxtSerialNo'", TextView.class);
    target.mImgRssi = Utils.findRequiredViewAsType(source, R.id.item_scanned_tools_img_rssi, "field 'mImgRssi'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScannedDevicesAdapter.MyHolder target = this.target;
    // A second unbind throws instead of quietly clearing the fields again, since the target
    // reference was already dropped by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtRssi = null;
    target.mTxtModel = null;
    target.mTxtSerialNo = null;
    target.mImgRssi = null;
  }
}
