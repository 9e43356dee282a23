/*
 * Runs the second calibration step. The user enters a high pressure target, which is range-checked
 * and sent to the connected device along with the byte array that LowCalibrationActivity passes in
 * its "dataValue" extra. The device's reply decides where the screen goes next. Device callbacks
 * for the calibration result, connection state, Bluetooth state and reconnection go through the
 * BLE operation listener and are moved to the UI thread before they touch views. A disconnection
 * shows an overlay and arms a five-minute timeout on handlerReconnection, which a later
 * STATE_CONNECTED cancels. Success and failure both end at ToolInformationActivity, success only
 * once the completion dialog's listener fires.
 */
package com.prirerex.mako.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.prirerex.mako.utils.DigitsInputFilter;
import com.prirerex.mako.utils.Constants;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;

import java.util.Arrays;

public class HighCalibrationActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.toolbar_img_back)
    protected ImageView mImgBack;
    @BindView(R.id.toolbar_img_refresh_download)
    protected ImageView mImgDownload;
    @BindView(R.id.activity_calibration_txt_step)
    protected TextView mTxtStep;
    @BindView(R.id.activity_calibration_txt_set_target)
    protected TextView mTxtSetTarget;
    @BindView(R.id.activity_calibration_edt_target_point_value)
    protected EditText mEdtTargetPointValue;
    @BindView(R.id.view_disconnection_layout)
    protected LinearLayout mLayoutDisconnection;
    private String TAG = HighCalibrationActivity.class.getSimpleName();
    /**
     * Holds the "dataValue" extra and passes it unchanged to setCalibrationData. It stays null
     * when there is no intent or the extra is absent.
     */
    private byte[] dataValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        Intent intent = getIntent();
        if (intent != null)
            dataValue = intent.getByteArrayExtra("dataValue");
        // Arrays.toString prints "null" for a missing array, so the log still records that case.
        Log.e("dataValue high: ", Arrays.toString(dataValue));
        Logger.addRecordToLog("dataValue high: ", Arrays.toString(dataValue));
        Logger.addRecordToLog(TAG, "onCreate");
        // Views must be bound before init() below, because init sets text and visibility on them.
        ButterKnife.bind(this);
        // Registers this activity with the connected device under TAG. onResume runs after
        // onCreate and registers bleOperationListener in its place.
        MakoApplication .getInstance().getConnectedDevice().setBLEOperationListener(this, TAG);
        init();
    }

    private void init() {
        setVisibility();
        setValue();
    }

    private void setVisibility() {
        // The back arrow is hidden and onBackPressed does nothing, so a calibration result, the
        // completion dialog or the disconnection timeout is the only way this step moves on.
        mImgBack.setVisibility(View.INVISIBLE);
        mImgDownload.setVisibility(View.INVISIBLE);
    }

    private void setValue() {
        mTxtStep.setText(getResources().getString(R.string.calibration_step_2));
        mTxtSetTarget.setText(getResources().getString(R.string.adjust_pressure_high));
        // DigitsInputFilter limits typed characters before onClick parses the text and checks its
        // range.
        mEdtTargetPointValue.setFilters(new InputFilter[]{new DigitsInputFilter()});
        mEdtTargetPointValue.setText(getResources().getString(R.string._15_0));
    }

    /**
     * The binding's TextWatcher calls this on each edit. It only logs, and onClick reads the field
     * again when Set is pressed.
     */
    protected void onTextChanged(CharSequence s) {
        String highCalNewVal = s.toString();
        Log.i(TAG, "high val:" + highCalNewVal);
        Logger.addRecordToLog(TAG, "onTextChanged high val:" + highCalNewVal);
    }

    @OnClick({R.id.activity_calibration_btn_set})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_calibration_btn_set:
                // Whitespace-only input counts as empty, so it gets the empty-value alert and
                // never reaches parseDouble.
                if (!mEdtTargetPointValue.getText().toString().trim().equalsIgnoreCase("")) {
                    double highval = Double.parseDouble(mEdtTargetPointValue.getText().toString().trim());
                    // The accepted range is 8 to 15 inclusive. A value outside it only shows an
                    // alert, and nothing is sent.
                    if (highval < 8 || highval > 15) {
                        PopUtils.alertDialog(this, getResources().getString(R.string.high_cal_val), null);
                    } else {
                        // The device gets tenths as an int: 12.5 becomes 125. The cast truncates,
                        // so 8.09 gives about 80.9 and is sent as 80.
                        MakoApplication
                                .getInstance()
                                .getConnectedDevice()
                                .setCalibrationData(Constants.HIGH_CALIBRATION, (int) (highval * 10), dataValue);
                    }
                } else {
                    PopUtils.alertDialog(this, getResources().getString(R.string.value_should_not_be_empty), null);
                }
                break;
        }
    }

    /**
     * No super call, so the back key neither finishes this activity nor sends a mode change,
     * unlike in LowCalibrationActivity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the registration made in onCreate each time the screen resumes.
        MakoApplication .getInstance().getConnectedDevice().setBLEOperationListener(bleOperationListener, TAG);
    }

    @Override
    public void onHighCalibration(final int status) {
        Logger.addRecordToLog(TAG, "onHighCalibration: " + status);
        if (status == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HighCalibrationActivity.this, "Calibration failed..", Toast.LENGTH_SHORT).show();

                    navigateActivityBack(new Intent(HighCalibrationActivity.this, ToolInformationActivity.class), true);

                }
            });
        } else if (status == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HighCalibrationActivity.this, "High Calibration value set", Toast.LENGTH_SHORT).show();

                    PopUtils.alertDialog(HighCalibrationActivity.this, getResources().getString(R.string.adjustment_complete_msg), onCompletionListener);
                }
            });
        }
    }

    /**
     * The completion dialog calls this listener. It uses navigateActivity, while the failure path
     * and the timeout use navigateActivityBack.
     */
    private View.OnClickListener onCompletionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "Navigate ToolInformationActivity");
            Logger.addRecordToLog(TAG, "onCompletionListener Navigate ToolInformationActivity: ");
            navigateActivity(new Intent(HighCalibrationActivity.this, ToolInformationActivity.class), true);
        }
    };

    @Override
    public void onConnectionStatusChange(ConnectionStatus connectionStatus) {
        Log.i(TAG, "onConnectionStatusChange::::" + connectionStatus.name());
        Logger.addRecordToLog(TAG, "onConnectionStatusChange: " + connectionStatus.name());
        // Each disconnect notice posts another timeout and removes none. Only the STATE_CONNECTED
        // branch clears them.
        if (connectionStatus.equals(ConnectionStatus.STATE_DISCONNECTED)) {
            Log.i(TAG, "onConnectionStatusChange:::: STATE_DISCONNECTED");
            Logger.addRecordToLog(TAG, "onConnectionStatusChange:::: STATE_DISCONNECTED");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.VISIBLE);
                }
            });
            // After 300000 ms (5 minutes) without a reconnect, the overlay is hidden, normal mode
            // is requested and the screen returns to ToolInformationActivity, as the low step does.
            handlerReconnection.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.GONE);
                    MakoApplication .getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
                    navigateActivityBack(new Intent(HighCalibrationActivity.this, ToolInformationActivity.class), true);
                }
            }, 300000);
        } else if (connectionStatus.equals(ConnectionStatus.STATE_CONNECTED)) {
            Log.i(TAG, "onConnectionStatusChange:::: STATE_CONNECTED");
            Logger.addRecordToLog(TAG, "onConnectionStatusChange:::: STATE_CONNECTED");

            // Removes every pending message on handlerReconnection, cancelling all armed timeouts.
            // A reconnect within five minutes therefore keeps the user on this step.
            handlerReconnection.removeCallbacksAndMessages(null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.GONE);
                    Toast.makeText(HighCalibrationActivity.this, R.string.connected, Toast.LENGTH_SHORT).show();
                    // Closes the wait dialog that onReConnectDevice opened.
                    hideLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onBluetoothConnection(int bluetoothStatus) {
        Log.i(TAG, "onBluetoothConnection..." + bluetoothStatus);
        Logger.addRecordToLog(TAG, "onBluetoothConnection: " + bluetoothStatus);
        // With the adapter off, the device at the stored MAC address is disconnected and the
        // overlay is shown. The user is then asked to turn Bluetooth on, with TurnOnBluetooth as
        // the dialog's listener.
        if (bluetoothStatus == BluetoothAdapter.STATE_OFF) {
            bluetoothAdapter = getBluetoothAdapter();
            BluetoothUtility.getInstance(this).disconnect(bluetoothAdapter
                    .getRemoteDevice(MakoApplication .getInstance().getConnectedDevice().getDeviceMacAddress()));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.VISIBLE);
                }
            });
            PopUtils.alertDialog(this, getResources().getString(R.string.turn_on_bluetooth), TurnOnBluetooth);
        } else if (bluetoothStatus == BluetoothAdapter.STATE_ON) {
            Log.e(TAG, "onBluetoothConnection:::: ");
            Logger.addRecordToLog(TAG, "onBluetoothConnection:::: ");
        }
    }

    @Override
    public void onReConnectDevice(MAKODevice device) {
        Log.e(TAG, "onReConnectDevice:::: ");
        Logger.addRecordToLog(TAG, "onReConnectDevice: " + device.getDeviceMacAddress());
        device.setBLEOperationListener(this, TAG);
        MakoApplication .getInstance().setConnectedDevice(device);
        MakoApplication .getInstance().connectDevice();
        showLoadingDialog(getResources().getString(R.string.please_wait), false);
    }


}
