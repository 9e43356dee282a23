/*
 * Connects ToolInformationActivity's fields to the views of its layout and routes taps to its
 * onClick. The constructor looks up each view by id and assigns it to the matching field. For the
 * four tappable views, it also keeps the view and sets a listener. unbind undoes this once: it
 * nulls the fields, removes the listeners and drops the activity.
 */
package com.prirerex.mako.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirerex.mako.R;

public class ToolInformationActivity_ViewBinding implements Unbinder {
    /**
     * This is null after unbind, and a second unbind sees that and throws.
     */
    private ToolInformationActivity target;

    /**
     * The four clickable views are held only so that unbind can clear their listeners.
     */
    private View backView;

    private View calibrateView;

    private View confirmCalibrationView;

    private View firmwareUpdateView;

    public ToolInformationActivity_ViewBinding(ToolInformationActivity target) {
        // With no root given, views are searched from the window's decor view, so setContentView
        // must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public ToolInformationActivity_ViewBinding(final ToolInformationActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing or the view has another type, so the layout and the fields must agree.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.toolbar_img_back, "field 'mImgBack' and method 'onClick'");
        target.mImgBack = Utils.castView(view, R.id.toolbar_img_back, "field 'mImgBack'", ImageView.class);
        backView = view;
        // DebouncingOnClickListener drops a tap that follows another before the next frame, so a
        // double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four listeners call the same onClick, which tells them apart by view id.
                target.onClick(p0);
            }
        });
        target.mImgDownload = Utils.findRequiredViewAsType(source, R.id.toolbar_img_refresh_download, "field 'mImgDownload'", ImageView.class);
        target.mTxtModel = Utils.findRequiredViewAsType(source, R.id.activity_tool_information_txt_model, "field 'mTxtModel'", TextView.class);
        target.mTxtSerialNo = Utils.findRequiredViewAsType(source, R.id.activity_tool_information_txt_serial_no, "field 'mTxtSerialNo'", TextView.class);
        target.mTxtFirmware = Utils.findRequiredViewAsType(source, R.id.activity_tool_information_txt_firmware, "field 'mTxtFirmware'", TextView.class);
        view = Utils.findRequiredView(source, R.id.activity_tool_information_btn_calibrate, "field 'mBtnCalibrate' and method 'onClick'");
        target.mBtnCalibrate = Utils.castView(view, R.id.activity_tool_information_btn_calibrate, "field 'mBtnCalibrate'", Button.class);
        calibrateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_tool_information_btn_confirm_calibration, "field 'mBtnConfirmCalibration' and method 'onClick'");
        target.mBtnConfirmCalibration = Utils.castView(view, R.id.activity_tool_information_btn_confirm_calibration, "field 'mBtnConfirmCalibration'", Button.class);
        confirmCalibrationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_tool_information_btn_firmware_update, "field 'mBtnFirmwareUpdate' and method 'onClick'");
        target.mBtnFirmwareUpdate = Utils.castView(view, R.id.activity_tool_information_btn_firmware_update, "field 'mBtnFirmwareUpdate'", Button.class);
        firmwareUpdateView = view;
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
        ToolInformationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a repeated unbind fails at the check above before it touches
        // anything.
        this.target = null;

        target.mToolbar = null;
        target.mImgBack = null;
        target.mImgDownload = null;
        target.mTxtModel = null;
        target.mTxtSerialNo = null;
        target.mTxtFirmware = null;
        target.mBtnCalibrate = null;
        target.mBtnConfirmCalibration = null;
        target.mBtnFirmwareUpdate = null;
        target.mLayoutDisconnection = null;

        // Removing the listeners releases the anonymous classes that refer to the activity.
        backView.setOnClickListener(null);
        backView = null;
        calibrateView.setOnClickListener(null);
        calibrateView = null;
        confirmCalibrationView.setOnClickListener(null);
        confirmCalibrationView = null;
        firmwareUpdateView.setOnClickListener(null);
        firmwareUpdateView = null;
    }
}
