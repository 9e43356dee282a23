/*
 * Binds the annotated fields of FirmwareUpdateActivity to views found under a source view, and
 * sends clicks on the back image, Begin and patch-notes views to its onClick method. The
 * one-argument constructor uses the activity's window decor view as that source. unbind clears the
 * fields and removes the click listeners, and it throws if it is called a second time.
 */
package com.prirerex.mako.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirerex.mako.R;

/**
 * Firmware update activity binding
 */

public class FirmwareUpdateActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a null value here is how a repeated unbind is detected.
     */
    private FirmwareUpdateActivity target;

    /**
     * These view references are kept only so unbind can detach the click listeners set here.
     */
    private View imgBackView;
    private View btnBeginView;
    private View patchNotesView;

    public FirmwareUpdateActivity_ViewBinding(FirmwareUpdateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FirmwareUpdateActivity_ViewBinding(final FirmwareUpdateActivity target, View source) {
        this.target = target;

        // The quoted description names the field in the error raised when the required view is
        // missing or has another type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        View view = Utils.findRequiredView(source, R.id.toolbar_img_back, "field 'mImgBack' and method 'onClick'");
        target.mImgBack = Utils.castView(view, R.id.toolbar_img_back, "field 'mImgBack'", ImageView.class);
        this.imgBackView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap does not send two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
             target.onClick(clicked);
            }
        });
        target.mImgDownload = Utils.findRequiredViewAsType(source, R.id.toolbar_img_refresh_download, "field 'mImgDownload'", ImageView.class);
        target.mTxtUpdateLabel = Utils.findRequiredViewAsType(source, R.id.activity_firmware_update_txt_firmware_update, "field 'mTxtUpdateLabel'", TextView.class);
        target.mTxtUpdatedVersion = Utils.findRequiredViewAsType(source, R.id.activity_firmware_update_txt_updated_version, "field 'mTxtUpdatedVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.activity_firmware_update_btn_begin, "field 'mBtnBegin' and method 'onClick'");
        target.mBtnBegin = Utils.castView(view, R.id.activity_firmware_update_btn_begin, "field 'mBtnBegin'", Button.class);
        this.btnBeginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mTxtFirmwareStatus = Utils.findRequiredViewAsType(source, R.id.activity_firmware_update_txt_hit_begin, "field 'mTxtFirmwareStatus'", TextView.class);
        target.mRelativeUpdate = Utils.findRequiredViewAsType(source, R.id.activity_firmware_update_relative_update, "field 'mRelativeUpdate'", RelativeLayout.class);
        target.mLayoutDisconnection = Utils.findRequiredViewAsType(source, R.id.view_disconnection_layout, "field 'mLayoutDisconnection'", LinearLayout.class);
        // Patch notes has no field, only a click handler, so only the view reference is stored.
        view = Utils.findRequiredView(source, R.id.activity_firmware_update_btn_patch_notes, "method 'onClick'");
        this.patchNotesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        FirmwareUpdateActivity target = this.target;
        // A second call fails at once instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mImgBack = null;
        target.mImgDownload = null;
        target.mTxtUpdateLabel = null;
        target.mTxtUpdatedVersion = null;
        target.mBtnBegin = null;
        target.mTxtFirmwareStatus = null;
        target.mRelativeUpdate = null;
        target.mLayoutDisconnection = null;

        // Removing the listeners means the views no longer reach the activity through these click
        // handlers after unbinding.
        this.imgBackView.setOnClickListener(null);
        this.imgBackView = null;
        this.btnBeginView.setOnClickListener(null);
        this.btnBeginView = null;
        this.patchNotesView.setOnClickListener(null);
        this.patchNotesView = null;
    }
}
