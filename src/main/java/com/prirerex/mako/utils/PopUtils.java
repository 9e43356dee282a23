/*
 * Builds and shows the app's custom dialogs: a message alert, a yes/no confirmation, a progress
 * panel, image alerts with a header, and a logout prompt. Every public method follows the same
 * path: inflate a layout, find its views, wire buttons that dismiss the dialog and then call the
 * optional listener, block cancelling, size the window to 90% of the screen width and show it. The
 * context must be an Activity, since each public method casts it for ButterKnife. The newest
 * dialog is also stored in a shared static field.
 */
package com.prirerex.mako.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirerex.mako.R;

public class PopUtils {

    /**
     * Holds only the most recently created dialog; each method overwrites it. Each dialog's
     * buttons dismiss that dialog, whatever this field holds at click time.
     */
    public static Dialog dialog;

    /**
     * Chooses decorations by comparing message with string resources. The header shows only for
     * adjustment_complete_msg, and bold text only for last_calibrated_date_updated. The alert icon
     * shows for update_interrupted, for the three retry messages (with an update_error header) and
     * for contact_arbiter_for_support (with a connection_error header). Some checks use equals and
     * some equalsIgnoreCase, so case matters where equals is used.
     */
    public static void alertDialog(Context context, String message, View.OnClickListener okClick) {

        Log.i("PopUtils", "alertDialog " + okClick);
        // Both log lines include the listener's toString, which shows whether a callback was
        // passed.
        Logger.addRecordToLog("PopUtils", "alertDialog "+message+" " + okClick);
        // The cast throws ClassCastException when context is not an Activity, for example an
        // application context.
        ButterKnife.bind((Activity) context);
        final Dialog dialog = PopUtils.dialog = new Dialog(context, R.style.custom_dialog_style);
        // Must come before setContentView, since the platform rejects window features requested
        // after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        Button okButton = viewDialog.findViewById(R.id.custom_dialog_btn_ok);
        ImageView imgAlert = viewDialog.findViewById(R.id.custom_dialog_img_alert);
        TextView msgTextView = viewDialog.findViewById(R.id.custom_dialog_txt_message);
        TextView headerValue = viewDialog.findViewById(R.id.custom_dialog_txt_header);
        // Header visibility starts from an exact match with adjustment_complete_msg; later
        // branches may switch it on for error messages.
        headerValue.setVisibility(message.equals(context.getString(R.string.adjustment_complete_msg)) ? View.VISIBLE : View.GONE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_style;
        // Only wmlp.height (WRAP_CONTENT) is used later; the width passed to setLayout is computed
        // from the screen instead.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Case-insensitive match; bold text is the only change for this message.
        if (message.equalsIgnoreCase(context.getResources().getString(R.string.last_calibrated_date_updated))) {
            msgTextView.setTypeface(null, Typeface.BOLD);
        }

        if (message.equalsIgnoreCase(context.getResources().getString(R.string.update_interrupted))) {
            imgAlert.setVisibility(View.VISIBLE);
        } else {
            imgAlert.setVisibility(View.GONE);
        }
        // Runs after the update_interrupted check; its else branch hides the icon for every other
        // message.
        if (message.equals(context.getResources().getString(R.string.lets_try_again))||
                message.equals(context.getResources().getString(R.string.third_times_the_charm))||
                message.equals(context.getResources().getString(R.string.time_to_ask_for_help_to_arbiter))){
            imgAlert.setVisibility(View.VISIBLE);
            headerValue.setVisibility(View.VISIBLE);
            headerValue.setText(context.getResources().getString(R.string.update_error));
        }else if (!message.equalsIgnoreCase(context.getResources().getString(R.string.update_interrupted))) {
            imgAlert.setVisibility(View.GONE);
        }
        if (message.equalsIgnoreCase(context.getResources().getString(R.string.contact_arbiter_for_support))) {
            imgAlert.setVisibility(View.VISIBLE);
            headerValue.setVisibility(View.VISIBLE);
            headerValue.setText(context.getResources().getString(R.string.connection_error));
            msgTextView.setText(message);
        }
        msgTextView.setText(message);
        // Dismisses first, then calls okClick if one was given; with a null listener the button
        // just closes the dialog.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("PopUtils", "onClick " + okClick);
                dialog.dismiss();
                if (okClick != null) {
                    okClick.onClick(v);
                }
            }
        });

        dialog.setContentView(viewDialog);
        // Non-cancelable: a back press or an outside touch does not close it, so only the OK
        // button does.
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // For example, a 1080-pixel-wide screen gives (int)(1080*0.9) = 972 pixels; the cast
        // truncates any fraction.
        int dialogWidth = (int) (screenWidth * 0.9);

        // Sets the width to the computed pixels and the height to WRAP_CONTENT, so the height
        // follows the content.
        dialog.getWindow().setLayout(dialogWidth, wmlp.height);

        Logger.addRecordToLog("PopUtils", "showing alertDialog "+message);
        dialog.show();
    }

    /**
     * Same inflate and sizing steps as alertDialog, but with a yes/no layout. Only
     * update_interrupted shows the alert icon, and no header or bold styling is applied.
     */
    public static void alertConfirmationDialog(Context context, String message, View.OnClickListener okClick) {

        Logger.addRecordToLog("PopUtils", "alertConfirmationDialog "+message+" " + okClick);

        ButterKnife.bind((Activity) context);
        final Dialog dialog = PopUtils.dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.custom_dialog_confirm, null);
        Button btnYes = viewDialog.findViewById(R.id.custom_dialog_btn_yes);
        Button btnNo = viewDialog.findViewById(R.id.custom_dialog_btn_no);
        ImageView imgAlert = viewDialog.findViewById(R.id.custom_dialog_img_alert);
        TextView msgTextView = viewDialog.findViewById(R.id.custom_dialog_txt_message);
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_style;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (message.equalsIgnoreCase(context.getResources().getString(R.string.update_interrupted))) {
            imgAlert.setVisibility(View.VISIBLE);
        } else {
            imgAlert.setVisibility(View.GONE);
        }
        msgTextView.setText(message);
        // Yes dismisses and then runs okClick. No, below, only dismisses, so a caller learns of a
        // refusal only because okClick never runs.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okClick != null) {
                    okClick.onClick(v);
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.setContentView(viewDialog);
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int dialogWidth = (int) (screenWidth * 0.9);

        dialog.getWindow().setLayout(dialogWidth, wmlp.height);

        dialog.show();
    }


    /**
     * Shows a progress layout and returns its root view so the caller can reach the views inside
     * it. A progressStatus below 100 shows the updating text with OK hidden; 100 or more shows
     * complete with OK visible. For example, 99 gives updating without OK and 100 gives complete
     * with OK. This method sets the text only once, at creation.
     */
    public static View alertDialogProgressBar(Context context, int progressStatus, View.OnClickListener okClick) {
        ButterKnife.bind((Activity) context);
        final Dialog dialog = PopUtils.dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.custom_dialog_progress_bar, null);
        TextView txtUpdating = viewDialog.findViewById(R.id.custom_dialog_progress_bar_txt_updating);
        TextView txtOk = viewDialog.findViewById(R.id.custom_dialog_progress_bar_txt_ok);
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_style;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (progressStatus < 100) {
            txtUpdating.setText(context.getResources().getString(R.string.updating));
            txtOk.setVisibility(View.GONE);
        } else {
            txtUpdating.setText(context.getResources().getString(R.string.complete));
            txtOk.setVisibility(View.VISIBLE);
        }


        // OK is a TextView acting as the button; it dismisses the dialog and then calls okClick if
        // one was given.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okClick != null) {
                    okClick.onClick(v);
                }
            }
        });

        dialog.setContentView(viewDialog);
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int dialogWidth = (int) (screenWidth * 0.9);

        dialog.getWindow().setLayout(dialogWidth, wmlp.height);

        dialog.show();

        return viewDialog;
    }

    /**
     * Private instance method: puts a default-themed dialog with the plain alert layout into the
     * shared field, without sizing or showing it.
     */
    private void errorDialogs(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);

    }
    /**
     * Like alertDialog but with no choices based on the message: the caller supplies the icon,
     * header and message, and all three are shown.
     */
    public static void customAlertDialog(Context context, Drawable image,String header,String message, View.OnClickListener okClick) {
        Log.i("PopUtils", "alertDialog " + okClick);
        Logger.addRecordToLog("PopUtils", "alertDialog "+message+" " + okClick);
        ButterKnife.bind((Activity) context);
        final Dialog dialog = PopUtils.dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        Button okButton = viewDialog.findViewById(R.id.custom_dialog_btn_ok);
        ImageView imgAlert = viewDialog.findViewById(R.id.custom_dialog_img_alert);
        imgAlert.setVisibility(View.VISIBLE);
        // The minimum icon size is 150 pixels in each direction, since View minimums are given in
        // pixels.
        imgAlert.setMinimumWidth(150);
        imgAlert.setMinimumHeight(150);
        TextView msgTextView = viewDialog.findViewById(R.id.custom_dialog_txt_message);
        TextView headerValue = viewDialog.findViewById(R.id.custom_dialog_txt_header);
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_style;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            headerValue.setVisibility(View.VISIBLE);
            headerValue.setText(header);
            headerValue.setTextSize(25F);
            // The message is parsed as HTML, so tags in it render as styling and literal angle
            // brackets must be escaped; text sizes are in sp, the default unit of setTextSize.
            msgTextView.setText(Html.fromHtml(message));
            msgTextView.setTextSize(15F);
            imgAlert.setImageDrawable(image);


        okButton.setOnClickListener(v -> {
            Log.i("PopUtils", "onClick " + okClick);
            dialog.dismiss();
            if (okClick!=null)  {
                okClick.onClick(v);
            }
        });

        dialog.setContentView(viewDialog);
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int dialogWidth = (int) (screenWidth * 0.9);

        dialog.getWindow().setLayout(dialogWidth, wmlp.height);

        Logger.addRecordToLog("PopUtils", "showing alertDialog "+message);
        dialog.show();
    }
    /**
     * Same as customAlertDialog, except the message is plain text, start-aligned, with padding of
     * 140 pixels on the left, 50 on the top and bottom, and 40 on the right.
     */
    public static void customAlertDialogForInvalidPassword(Context context, Drawable image,String header,String message, View.OnClickListener okClick) {
        Log.i("PopUtils", "alertDialog " + okClick);
        Logger.addRecordToLog("PopUtils", "alertDialog "+message+" " + okClick);
        ButterKnife.bind((Activity) context);
        final Dialog dialog = PopUtils.dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        Button okButton = viewDialog.findViewById(R.id.custom_dialog_btn_ok);
        ImageView imgAlert = viewDialog.findViewById(R.id.custom_dialog_img_alert);
        imgAlert.setVisibility(View.VISIBLE);
        imgAlert.setMinimumWidth(150);
        imgAlert.setMinimumHeight(150);
        TextView msgTextView = viewDialog.findViewById(R.id.custom_dialog_txt_message);
        TextView headerValue = viewDialog.findViewById(R.id.custom_dialog_txt_header);
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_style;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        headerValue.setVisibility(View.VISIBLE);
        headerValue.setText(header);
        headerValue.setTextSize(25F);
        msgTextView.setText(message);
        msgTextView.setTextSize(15F);
        msgTextView.setPadding(140,50,40,50);
        msgTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        imgAlert.setImageDrawable(image);


        okButton.setOnClickListener(v -> {
            Log.i("PopUtils", "onClick " + okClick);
            dialog.dismiss();
            if (okClick!=null)  {
                okClick.onClick(v);
            }
        });

        dialog.setContentView(viewDialog);
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int dialogWidth = (int) (screenWidth * 0.9);

        dialog.getWindow().setLayout(dialogWidth, wmlp.height);

        Logger.addRecordToLog("PopUtils", "showing alertDialog "+message);
        dialog.show();
    }
    /**
     * Two-button logout prompt with no logic based on a message; Logout and Cancel each dismiss
     * the dialog before calling their own optional listener.
     */
    public static void customLogOutDialog(Context context, View.OnClickListener okLogoutClick, View.OnClickListener cancelClick) {
        Log.i("PopUtils", "customLogOutDialog " + okLogoutClick+"   " + cancelClick);
        Logger.addRecordToLog("PopUtils", "customLogOutDialog "+okLogoutClick+"   " + cancelClick);
        ButterKnife.bind((Activity) context);
        final Dialog dialog = PopUtils.dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.custome_logout_dialog, null);

        Button okButton = viewDialog.findViewById(R.id.custom_logout_dialog_btn_logout);
        // Cancel is a TextView rather than a Button, but it takes a click listener the same way.
        TextView txtCancel = viewDialog.findViewById(R.id.custom_logout_dialog_btn_cancel);
        
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_style;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Both listeners receive the dialog's root view rather than the clicked control, so
        // callers cannot tell the button apart from the argument.
        okButton.setOnClickListener(v -> {
            Log.i("PopUtils", "logoutClick " + okLogoutClick);
            dialog.dismiss();
            if (okLogoutClick !=null)  {
                okLogoutClick.onClick(viewDialog);
            }
        });

        txtCancel.setOnClickListener(v -> {
            Log.i("PopUtils", "cancelClick " + cancelClick);
            dialog.dismiss();
            if (cancelClick !=null)  {
                cancelClick.onClick(viewDialog);
            }
        });

        dialog.setContentView(viewDialog);
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int dialogWidth = (int) (screenWidth * 0.9);

        dialog.getWindow().setLayout(dialogWidth, wmlp.height);

        // Logs without a message, since this dialog has none.
        Logger.addRecordToLog("PopUtils", "showing alertDialog ");
        dialog.show();
    }

}
