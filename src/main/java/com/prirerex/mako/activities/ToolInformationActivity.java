/*
 * Shows a connected tool's details and starts its calibration and firmware screens. The model and
 * serial number come from preferences at once. The firmware text and the raw reply bytes arrive
 * later through onReceivedToolData, after readToolInformation asks the tool for them. Until that
 * reply sets dataValue and privateVersions, the calibrate, confirm and firmware buttons do
 * nothing. The device held by MakoApplication sends its callbacks here once
 * setBLEOperationListener names this screen. A disconnect shows mLayoutDisconnection until
 * onReConnectDevice and STATE_CONNECTED bring the tool back, which starts a fresh read.
 */
package com.prirerex.mako.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirerex.mako.MakoApplication;
import com.prirerex.mako.R;
import com.prirerex.mako.ble.BluetoothUtility;
import com.prirerex.mako.ble.ConnectionStatus;
import com.prirerex.mako.ble.MAKODevice;
import com.prirerex.mako.utils.Constants;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.PreferenceUtils;

/**
 * Shows the connected tool's model, serial number and firmware, read from the tool, and leads to
 * calibration, confirm calibration and firmware update.
 */
public class ToolInformationActivity extends BaseActivity {
    private final String TAG = ToolInformationActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.toolbar_img_back)
    protected ImageView mImgBack;
    @BindView(R.id.toolbar_img_refresh_download)
    protected ImageView mImgDownload;
    @BindView(R.id.activity_tool_information_txt_model)
    protected TextView mTxtModel;
    @BindView(R.id.activity_tool_information_txt_serial_no)
    protected TextView mTxtSerialNo;
    @BindView(R.id.activity_tool_information_txt_firmware)
    protected TextView mTxtFirmware;
    @BindView(R.id.activity_tool_information_btn_calibrate)
    protected Button mBtnCalibrate;
    @BindView(R.id.activity_tool_information_btn_confirm_calibration)
    protected Button mBtnConfirmCalibration;
    @BindView(R.id.activity_tool_information_btn_firmware_update)
    protected Button mBtnFirmwareUpdate;
    @BindView(R.id.view_disconnection_layout)
    protected LinearLayout mLayoutDisconnection;
    /**
     * The tool's Read Info reply and its 12 version bytes; null until the tool has answered.
     */
    private byte[] dataValue, privateVersions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_information);
        ButterKnife.bind(this);
        mImgDownload.setVisibility(View.GONE);
        mTxtModel.setText(getString(R.string.model) + ": " + PreferenceUtils.getStringPref(this, Constants.MODEL));
        mTxtSerialNo.setText(getString(R.string.serial_no) + ": " + PreferenceUtils.getStringPref(this, Constants.SERIAL_NO));
        // The listener is set before the delayed read below so that the tool's reply reaches this
        // screen.
        MakoApplication.getInstance().getConnectedDevice().setBLEOperationListener(this, TAG);
        // The first read waits 1000 ms, while a reconnect waits 3000 ms.
        readToolInformation(1000);
    }

    /**
     * Asks the tool for its information once the connection has had time to discover its services.
     */
    private void readToolInformation(long delay) {
        // The task runs on the main looper, and the null check covers a device that was cleared
        // during the delay.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (MakoApplication.getInstance().getConnectedDevice() != null) {
                MakoApplication.getInstance().getConnectedDevice().readToolInformation(Constants.READ_INFO);
            }
        }, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume, so this screen gets the callbacks while it is
        // in front even if another listener was set while it was hidden.
        MakoApplication.getInstance().getConnectedDevice().setBLEOperationListener(this, TAG);
    }

    @OnClick({R.id.toolbar_img_back, R.id.activity_tool_information_btn_calibrate,
            R.id.activity_tool_information_btn_confirm_calibration, R.id.activity_tool_information_btn_firmware_update})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_img_back:
                onBackPressed();
                break;
            case R.id.activity_tool_information_btn_calibrate:
                // A null dataValue means the tool has not answered Read Info yet, so the tap is
                // ignored.
                if (dataValue != null) {
                    MakoApplication.getInstance().getConnectedDevice().sendModeChangeRequestToCalibration(Constants.CALIBRATION_MODE);
                }
                break;
            case R.id.activity_tool_information_btn_confirm_calibration:
                // The tool's version bytes go back with the confirm request, so nothing is sent
                // until the tool has supplied them.
                if (privateVersions != null) {
                    MakoApplication.getInstance().getConnectedDevice().setConfirmCalibrationData(Constants.CONFIRM_CALIBRATION, privateVersions);
                }
                break;
            case R.id.activity_tool_information_btn_firmware_update:
                if (dataValue != null) {
                    openFirmwareUpdate();
                }
                break;
        }
    }

    /**
     * The firmware cached by the splash for this model ("model-version", version as yymmdd) is an
     * update when it is newer than the tool's firmware date.
     */
    private void openFirmwareUpdate() {
        String model = PreferenceUtils.getStringPref(this, Constants.MODEL);
        String cached = PreferenceUtils.getStringPref(this, model + Constants.MODEL_FIRMWARE_VERSION);
        // Bytes 15 to 17 are read as one yymmdd number, and & 0xff reads each byte as 0 to 255.
        // For example, 24, 3 and 15 give 240000 + 300 + 15 = 240315. dataValue must hold at least
        // 18 bytes.
        int toolVersion = (dataValue[15] & 0xff) * 10000 + (dataValue[16] & 0xff) * 100 + (dataValue[17] & 0xff);
        // The segment after the first dash is the cached version, so "<model>-240401" gives
        // 240401, and 240401 > 240315 marks an update. A value with no dash gives 0, which is
        // never newer.
        int cachedVersion = cached.contains("-") ? Integer.parseInt(cached.split("-")[1]) : 0;
        boolean isUpdateAvailable = cachedVersion > toolVersion;
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.putExtra(getString(R.string.is_update_available), isUpdateAvailable);
        // The firmware screen gets the newer cached version when there is one, otherwise the
        // tool's own version.
        intent.putExtra(getString(R.string.version), isUpdateAvailable ? cachedVersion : toolVersion);
        navigateActivity(intent, true);
    }

    @Override
    public void onReceivedToolData(int deviceType, String firmwareVersion, byte[] versions, byte[] data) {
        Logger.addRecordToLog(TAG, "onReceivedToolData: " + firmwareVersion);
        // Both arrays are kept for the buttons, and dataValue is also passed to
        // LowCalibrationActivity as the "dataValue" extra.
        dataValue = data;
        privateVersions = versions;
        // runOnUiThread sets the text on the main thread, whichever thread delivers the reply.
        runOnUiThread(() -> mTxtFirmware.setText(getString(R.string.firmware) + ": " + firmwareVersion));
    }

    @Override
    public void onCalibrationMode(int status) {
        Logger.addRecordToLog(TAG, "onCalibrationMode: " + status);
        // 1 means the tool has switched to calibration mode
        if (status == 1) {
            navigateActivity(new Intent(this, LowCalibrationActivity.class).putExtra("dataValue", dataValue), true);
        } else {
            // Any status other than 1 leaves the screen where it is and shows a toast.
            runOnUiThread(() -> Toast.makeText(this, "Calibration failed..", Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void onConfirmCalibration(int status) {
        Logger.addRecordToLog(TAG, "onConfirmCalibration: " + status);
        if (status == 1) {
            // Statuses other than 1 are only logged.
            runOnUiThread(() -> PopUtils.alertDialog(this, getString(R.string.last_calibrated_date_updated), null));
        }
    }

    @Override
    public void onConnectionStatusChange(ConnectionStatus connectionStatus) {
        Logger.addRecordToLog(TAG, "onConnectionStatusChange: " + connectionStatus.name());
        if (connectionStatus.equals(ConnectionStatus.STATE_DISCONNECTED)) {
            // The banner stays up until a STATE_CONNECTED callback hides it.
            runOnUiThread(() -> mLayoutDisconnection.setVisibility(View.VISIBLE));
        } else if (connectionStatus.equals(ConnectionStatus.STATE_CONNECTED)) {
            runOnUiThread(() -> {
                mLayoutDisconnection.setVisibility(View.GONE);
                Toast.makeText(this, R.string.connected, Toast.LENGTH_SHORT).show();
                hideLoadingDialog();
            });
            // The read runs again after 3000 ms, so the firmware text and bytes are refreshed for
            // the new connection. The UI updates above are only posted, so this call is made right
            // after posting them.
            readToolInformation(3000);
        }
    }

    @Override
    public void onBluetoothConnection(int bluetoothStatus) {
        Logger.addRecordToLog(TAG, "onBluetoothConnection: " + bluetoothStatus);
        if (bluetoothStatus == BluetoothAdapter.STATE_OFF) {
            // When Bluetooth turns off, the tool is disconnected by its MAC address through
            // BluetoothUtility, the banner is shown and the user is asked to turn Bluetooth on.
            bluetoothAdapter = getBluetoothAdapter();
            BluetoothUtility.getInstance(this).disconnect(bluetoothAdapter
                    .getRemoteDevice(MakoApplication.getInstance().getConnectedDevice().getDeviceMacAddress()));
            runOnUiThread(() -> mLayoutDisconnection.setVisibility(View.VISIBLE));
            PopUtils.alertDialog(this, getString(R.string.turn_on_bluetooth), TurnOnBluetooth);
        }
    }

    @Override
    public void onReConnectDevice(MAKODevice device) {
        Logger.addRecordToLog(TAG, "onReConnectDevice: " + device.getDeviceMacAddress());
        // The listener is set before connectDevice so that STATE_CONNECTED reaches
        // onConnectionStatusChange, which hides the loading dialog opened below.
        device.setBLEOperationListener(this, TAG);
        MakoApplication.getInstance().setConnectedDevice(device);
        MakoApplication.getInstance().connectDevice();
        showLoadingDialog(getString(R.string.please_wait), false);
    }

    /**
     * Leaving the tool ends the connection and returns to the tool list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super finishes the screen, the connection is closed and the tool list is opened.
        // The toolbar back image takes this path too.
        MakoApplication.getInstance().disconnectDevice();
        navigateActivityBack(new Intent(this, ScannedToolsActivity.class), true);
    }
}
