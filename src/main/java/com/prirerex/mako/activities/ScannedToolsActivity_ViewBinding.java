/*
 * Binds the views of ScannedToolsActivity's layout into that activity's fields by resource id. It
 * gives the refresh image and the floating action button debounced click listeners that call the
 * activity's onClick. unbind reverses every binding and listener, and it may be called only once
 * per binder.
 */
package com.prirerex.mako.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirerex.mako.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScannedToolsActivity_ViewBinding implements Unbinder {
  private ScannedToolsActivity target;

  private View mImgRefreshView;

  private View floatingActionButtonView;

  public ScannedToolsActivity_ViewBinding(ScannedToolsActivity target) {
    // The one-argument form uses the window's decor view as the lookup root, so each id is
    // searched across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScannedToolsActivity_ViewBinding(final ScannedToolsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another class; the quoted
    // text names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mImgBack = Utils.findRequiredViewAsType(source, R.id.toolbar_img_back, "field 'mImgBack'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_img_refresh_download, "field 'mImgRefresh' and method 'onClick'");
    target.mImgRefresh = Utils.castView(view, R.id.toolbar_img_refresh_download, "field 'mImgRefresh'", ImageView.class);
    // The raw view is kept so that unbind can later remove its listener.
    mImgRefreshView = view;
    // Both clickable views send taps to the same target.onClick, which must tell them apart by
    // view id. The debouncing wrapper turns a rapid double tap into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerDevices = Utils.findRequiredViewAsType(source, R.id.activity_scanned_tools_recycler, "field 'mRecyclerDevices'", RecyclerView.class);
    target.mTxtNoTools = Utils.findRequiredViewAsType(source, R.id.activity_scanned_tools_txt_noTools, "field 'mTxtNoTools'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_scanned_tool_fb_account_details, "field 'floatingActionButton' and method 'onClick'");
    target.floatingActionButton = Utils.castView(view, R.id.activity_scanned_tool_fb_account_details, "field 'floatingActionButton'", FloatingActionButton.class);
    floatingActionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ScannedToolsActivity target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind call hits this guard
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mImgBack = null;
    target.mImgRefresh = null;
    target.mRecyclerDevices = null;
    target.mTxtNoTools = null;
    target.floatingActionButton = null;

    // Clearing the listeners lets go of the anonymous classes, which hold a reference to the
    // activity.
    mImgRefreshView.setOnClickListener(null);
    mImgRefreshView = null;
    floatingActionButtonView.setOnClickListener(null);
    floatingActionButtonView = null;
  }
}
