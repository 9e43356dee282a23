/*
 * Shows whether new device firmware is available, and runs the firmware update of the connected
 * device over BLE while showing its progress in a dialog. The activity makes itself the connected
 * device's BLE listener when it is created and again when it resumes. Tapping Begin sends a
 * mode-change request to the device. The reply comes back through onFirmwareUpdate, which on
 * status 2 opens the progress dialog and calls retrieveFile. Progress then arrives through
 * onUpdateMCU and the final result through onEndMCU, and most of their view work is posted with
 * runOnUiThread. The dialog view, the completion flag and the Bluetooth-alert flag are shared by
 * these callbacks and by the connection callbacks.
 */
package com.prirerex.mako.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirerex.mako.MakoApplication;
import com.prirerex.mako.R;
import com.prirerex.mako.ble.BLEOperationListener;
import com.prirerex.mako.ble.BluetoothUtility;
import com.prirerex.mako.ble.ConnectionStatus;
import com.prirerex.mako.ble.MAKODevice;
import com.prirerex.mako.utils.Constants;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;

public class FirmwareUpdateActivity extends BaseActivity implements BLEOperationListener {

    /**
     * Page opened in a browser by the patch-notes button.
     */
    private static final String FIRMWARE_URL = "https://vendor.example/firmware";
    private boolean isUpdate;
    /**
     * Target firmware version, read from the launching intent's extra; it is 0 when the extra is
     * missing.
     */
    private int mVersion;
    /**
     * Root view of the progress dialog returned by PopUtils.alertDialogProgressBar. It stays null
     * until status 2, a progress callback or an end callback opens the dialog. A non-null value is
     * also what lets a disconnection show the interrupted alert.
     */
    private View mDialogView;
    /**
     * These dialog child views are looked up again from mDialogView on each progress or end
     * callback instead of being cached once.
     */
    private ProgressBar mProgressBar;
    private TextView mTxtProgress, mTxtUpdating, mTxtOk;
    @BindView(R.id.toolbar_img_back)
    protected ImageView mImgBack;
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.toolbar_img_refresh_download)
    protected ImageView mImgDownload;
    @BindView(R.id.activity_firmware_update_relative_update)
    protected RelativeLayout mRelativeUpdate;
    @BindView(R.id.activity_firmware_update_txt_firmware_update)
    protected TextView mTxtUpdateLabel;
    @BindView(R.id.activity_firmware_update_txt_hit_begin)
    protected TextView mTxtFirmwareStatus;
    @BindView(R.id.activity_firmware_update_txt_updated_version)
    protected TextView mTxtUpdatedVersion;
    @BindView(R.id.activity_firmware_update_btn_begin)
    protected Button mBtnBegin;
    @BindView(R.id.view_disconnection_layout)
    protected LinearLayout mLayoutDisconnection;
    /**
     * Button action of every "update interrupted" alert: it asks the connected device to go back
     * to normal mode.
     */
    View.OnClickListener INTERRUPTCLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MakoApplication.getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);

        }
    };
    /**
     * Set by onBluetoothConnection and cleared on STATE_CONNECTED. While it is set, a
     * disconnection does not open an interrupted alert on top of the turn-on-Bluetooth alert.
     */
    private boolean isBluetoothDialog = false;
    /**
     * Becomes true once onEndMCU is acknowledged and is never reset here, so a later disconnection
     * is not reported as an interruption.
     */
    private boolean isFirmwareComplete = false;
    private String TAG = FirmwareUpdateActivity.class.getSimpleName();
    /**
     * Action of the progress dialog's button. It switches the screen to its up-to-date layout and
     * shows the intent's version again; for example, extra 12 shows the v_ string, a space and 12.
     */
    View.OnClickListener FIRMWARE_UPDATE_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setViews(false);
            mImgDownload.setVisibility(View.GONE);
            mVersion = getIntent().getIntExtra(getResources().getString(R.string.version), 0);
            mTxtUpdatedVersion.setText(getResources().getString(R.string.v_) + " " + mVersion);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and ButterKnife bound before init reads the bound views, and
        // registering as listener here sends BLE callbacks to this screen from the start.
        setContentView(R.layout.activity_firmware_update);
        Logger.addRecordToLog(TAG, "onCreate: ");
        ButterKnife.bind(this);
        MakoApplication.getInstance().getConnectedDevice().setBLEOperationListener(this, TAG);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering again on each resume makes this screen the listener whenever it comes back
        // to the front.
        MakoApplication.getInstance().getConnectedDevice().setBLEOperationListener(this, TAG);
        Logger.addRecordToLog(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
		MakoApplication.getInstance().getConnectedDevice().setBLEOperationListener(this, TAG);
        Logger.addRecordToLog(TAG, "onPause");
    }

    private void init() {
        setVisibility();
    }

    /**
     * Sets the views according to whether a firmware update is available
     */
    private void setVisibility() {
        // Both extras use string resources as keys; missing extras mean no update and version 0.
        boolean isUpdateAvailable = getIntent().getBooleanExtra(getResources().getString(R.string.is_update_available), false);
        mVersion = getIntent().getIntExtra(getResources().getString(R.string.version), 0);
        Logger.addRecordToLog(TAG, "mVersion: " + mVersion);
        mTxtUpdatedVersion.setText(getResources().getString(R.string.v_) + " " + mVersion);
        mImgDownload.setVisibility(View.GONE);
         setViews(isUpdateAvailable);
    }

    /**
     * Begin does not change any views itself; the device's answer arrives later through
     * onFirmwareUpdate.
     */
    @OnClick({R.id.activity_firmware_update_btn_begin, R.id.activity_firmware_update_btn_patch_notes, R.id.toolbar_img_back})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_firmware_update_btn_begin:
                MakoApplication.getInstance().getConnectedDevice().sendModeChangeRequestToFirmwareUpdate(Constants.FIRMWARE_UPDATE_MODE);
                break;
            case R.id.activity_firmware_update_btn_patch_notes:
                Logger.addRecordToLog(TAG, "Opening Browser");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FIRMWARE_URL)));
                break;
            case R.id.toolbar_img_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    /**
     * Set views as per isUpdate
     *
     * @param isUpdate whether update is available or not
     */
    private void setViews(boolean isUpdate) {
        Logger.addRecordToLog(TAG, "setViews isUpdate: " + isUpdate);
        // INVISIBLE rather than GONE keeps the update block's space in the layout when no update
        // is shown.
        mRelativeUpdate.setVisibility(isUpdate ? View.VISIBLE : View.INVISIBLE);
        mTxtUpdateLabel.setText(isUpdate ? R.string.firmware_update : R.string.firmware_up_to_date);
        mTxtFirmwareStatus.setText(isUpdate ?
                R.string.hit_begin_to_update_to : R.string.current_firmware);
    }
    @Override
    public void onFirmwareUpdate(int status) {
        Log.e(TAG, "onFirmwareUpdate::::::: status: " + status);
        Logger.addRecordToLog(TAG, "onFirmwareUpdate status: " + status);
        /*Status 2 tells that the device has switched to firmware update mode*/
        if(status == 2){
            // mDialogView is assigned inside this UI-thread runnable. A later progress runnable
            // that still finds it null opens the dialog itself.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FirmwareUpdateActivity.this, "Switched to firmware update mode", Toast.LENGTH_SHORT).show();
                    mDialogView = PopUtils.alertDialogProgressBar(FirmwareUpdateActivity.this, 0,FIRMWARE_UPDATE_CLICK);
                }
            });
            // Called directly on the callback thread, not inside the runnable, so the request is
            // sent without waiting for the dialog to be shown.
            MakoApplication.getInstance().getConnectedDevice().retrieveFile();
        }
        /*Any other status tells that the device hasn't switched to firmware update mode*/
        else {
            // No alert is shown on this path; the device is only asked to return to normal mode.
            MakoApplication.getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
        }
    }

    @Override
    public void onUpdateMCU(boolean success, int percent) {
        Log.e(TAG, "onUpdateMCU::::isAcknowledged: " + success + "progress: " + percent);
        Logger.addRecordToLog(TAG, "onUpdateMCU::::isAcknowledged: " + success + "progress: " + percent);
        // A false flag is handled as an aborted transfer whatever percent holds: the dialog is
        // replaced by the interrupted alert and normal mode is requested.
        if(success){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Looked up again on every callback so the views always come from the current
                    // mDialogView, which is opened here when this screen has none yet (recreated).
                    if (mDialogView == null) {
                        mDialogView = PopUtils.alertDialogProgressBar(FirmwareUpdateActivity.this, 0, FIRMWARE_UPDATE_CLICK);
                    }
                    mProgressBar = mDialogView.findViewById(R.id.custom_dialog_progress_bar_progress_update);
                    mTxtProgress = mDialogView.findViewById(R.id.custom_dialog_progress_bar_txt_progress);
                    mTxtUpdating = mDialogView.findViewById(R.id.custom_dialog_progress_bar_txt_updating);
                    mTxtOk = mDialogView.findViewById(R.id.custom_dialog_progress_bar_txt_ok);

                    // Percent is shown unchanged, so 42 fills the bar to 42 and reads "42%". Only
                    // a value of exactly 100 switches the text to complete and reveals the OK
                    // action.
                    mProgressBar.setProgress(percent);
                    mTxtProgress.setText(percent + "%");
                    if (percent == 100) {
                        Logger.addRecordToLog(TAG, "onUpdateMCU COMPLETE");

                        mTxtUpdating.setText(getResources().getString(R.string.complete));
                        mTxtOk.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // PopUtils.dialog is static state in PopUtils; when it is set, it is dismissed
                    // before the interrupted alert opens.
                    if (PopUtils.dialog != null) {
                        PopUtils.dialog.dismiss();
                    }
                    PopUtils.alertDialog(FirmwareUpdateActivity.this, getResources().getString(R.string.update_interrupted), INTERRUPTCLICK);
                }
            });
            MakoApplication.getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
        }
    }

    @Override
    public void onEndMCU(boolean isAcknowledged) {
        Log.e(TAG, "onEndMCU::::isAcknowledged: "+isAcknowledged);
        Logger.addRecordToLog(TAG, "onEndMCU::::isAcknowledged: "+isAcknowledged);
        if(isAcknowledged){
            // Set before the runnable is posted, so a disconnection handled after this point
            // already sees the update as complete.
            isFirmwareComplete = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same fallback as onUpdateMCU, and the bar is forced to 100 whatever
                    // percent was last reported.
                    if (mDialogView == null) {
                        mDialogView = PopUtils.alertDialogProgressBar(FirmwareUpdateActivity.this, 0, FIRMWARE_UPDATE_CLICK);
                    }
                    mProgressBar = mDialogView.findViewById(R.id.custom_dialog_progress_bar_progress_update);
                    mTxtProgress = mDialogView.findViewById(R.id.custom_dialog_progress_bar_txt_progress);
                    mTxtUpdating = mDialogView.findViewById(R.id.custom_dialog_progress_bar_txt_updating);
                    mTxtOk = mDialogView.findViewById(R.id.custom_dialog_progress_bar_txt_ok);
                    mProgressBar.setProgress(100);
                    mTxtProgress.setText(100 + "%");
                    mTxtUpdating.setText(getResources().getString(R.string.complete));
                    mTxtOk.setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            // Unlike the failure branch of onUpdateMCU, this branch does not request normal mode;
            // that happens only when the user taps the alert's button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PopUtils.dialog != null) {
                        PopUtils.dialog.dismiss();
                    }
                    PopUtils.alertDialog(FirmwareUpdateActivity.this, getResources().getString(R.string.update_interrupted), INTERRUPTCLICK);
                }
            });
        }
    }

    @Override
    public void onConnectionStatusChange(ConnectionStatus connectionStatus) {
        Log.i(TAG, "onConnectionStatusChange::::" + connectionStatus.name());
        Logger.addRecordToLog(TAG, "onConnectionStatusChange: " + connectionStatus.name());
        if (connectionStatus.equals(ConnectionStatus.STATE_DISCONNECTED)) {
            Log.i(TAG, "onConnectionStatusChange:::: STATE_DISCONNECTED");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.VISIBLE);
                    // The alert appears only when a progress dialog has been opened, the update
                    // has not ended successfully, and the drop was not caused by Bluetooth being
                    // turned off.
                    if (!isBluetoothDialog && mDialogView != null && !isFirmwareComplete) {
                        if (PopUtils.dialog != null) {
                            PopUtils.dialog.dismiss();
                        }
                        PopUtils.alertDialog(FirmwareUpdateActivity.this, getResources().getString(R.string.update_interrupted), INTERRUPTCLICK);
                    }
                }
            });
            // If STATE_CONNECTED does not arrive within 5 * 60 * 1000 = 300000 ms (five minutes),
            // the screen leaves through onBackPressed. The connected branch cancels this wait.
            handlerReconnection.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.GONE);
                    onBackPressed();
                }
            }, 5 * 60 * 1000);

        } else if (connectionStatus.equals(ConnectionStatus.STATE_CONNECTED)) {
            // Cleared so that a later disconnection can show the interrupted alert again.
            isBluetoothDialog = false;
            Log.i(TAG, "####onConnectionStatusChange:::: STATE_CONNECTED");
            Logger.addRecordToLog(TAG, "####onConnectionStatusChange:::: STATE_CONNECTED");

            /*Requesting normal mode after 3 seconds
            * in case the device is still in firmware update mode*/
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "####onConnectionStatusChange::::: readToolInformation counter...");
                    Logger.addRecordToLog(TAG, "####onConnectionStatusChange::::: readToolInformation counter...");
                    MakoApplication.getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
                }
            }, 3000);

            // Removes every pending callback on handlerReconnection, including the five-minute
            // exit queued by a disconnection.
            handlerReconnection.removeCallbacksAndMessages(null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.GONE);

                    Toast.makeText(FirmwareUpdateActivity.this, R.string.connected, Toast.LENGTH_SHORT).show();
                    hideLoadingDialog();
                }
            });

        }
    }

    @Override
    public void onBluetoothConnection(int state) {
        // Set for every state, not only STATE_OFF, so any Bluetooth change blocks the interrupted
        // alert until the device reconnects.
        isBluetoothDialog = true;
        Log.i(TAG, "onBluetoothConnection..." + state);
        Logger.addRecordToLog(TAG, "onBluetoothConnection: " + state);
        if (state == BluetoothAdapter.STATE_OFF) {
            bluetoothAdapter = getBluetoothAdapter();
            // The remote device is looked up by the stored MAC address and disconnected explicitly
            // before the user is asked to turn Bluetooth on.
            BluetoothUtility.getInstance(FirmwareUpdateActivity.this).disconnect(
                    bluetoothAdapter.getRemoteDevice(MakoApplication.getInstance().getConnectedDevice().getDeviceMacAddress()));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.VISIBLE);
                }
            });
            if (PopUtils.dialog != null) {
                PopUtils.dialog.dismiss();
            }
            // TurnOnBluetooth is the action of the alert's button.
            PopUtils.alertDialog(this, getResources().getString(R.string.turn_on_bluetooth), TurnOnBluetooth);
        } else if (state == BluetoothAdapter.STATE_ON) {
            Log.e(TAG, "onBluetoothConnection:::: ");
            Logger.addRecordToLog(TAG, "onBluetoothConnection:::: ");
        }
    }

    @Override
    public void onReConnectDevice(MAKODevice connectedDevice) {
        Log.e(TAG, "onReConnectDevice:::: ");
        Logger.addRecordToLog(TAG, "onReConnectDevice:::: ");
        Log.i(TAG, "onReConnectDevice..." + connectedDevice.getDeviceMacAddress());
        Logger.addRecordToLog(TAG, "onReConnectDevice..." + connectedDevice.getDeviceMacAddress());
        // The new device object becomes the listener's source and replaces the application's
        // connected device before connectDevice runs. The loading dialog stays open until
        // STATE_CONNECTED hides it.
        connectedDevice.setBLEOperationListener(FirmwareUpdateActivity.this,TAG);
        MakoApplication.getInstance().setConnectedDevice(connectedDevice);
        MakoApplication.getInstance().connectDevice();
        this.showLoadingDialog(getResources().getString(R.string.please_wait), false);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the tool information screen is opened. Every exit from
        // this screen, including the five-minute timeout, ends there.
        super.onBackPressed();
        navigateActivityBack(new Intent(this, ToolInformationActivity.class), true);

    }
}
