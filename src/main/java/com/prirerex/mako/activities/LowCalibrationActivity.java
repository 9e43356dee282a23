/*
 * Runs the first calibration step. It shows a low pressure target that the user cannot edit, and
 * Set sends that value to the connected device with the byte array from the launching intent. A
 * success reply opens HighCalibrationActivity with the same byte array. A failure returns to
 * ToolInformationActivity and requests normal mode directly. The back arrow, the back key and the
 * five-minute disconnection timeout do the same through onBackPressed. Connection and Bluetooth
 * state changes toggle the disconnection overlay, and reconnection rebinds the device, as in the
 * high step.
 */
package com.prirerex.mako.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class LowCalibrationActivity extends BaseActivity {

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
    @BindView(R.id.activity_calibration_btn_set)
    protected Button mBtnSetLowValue;
    @BindView(R.id.view_disconnection_layout)
    protected LinearLayout mLayoutDisconnection;
    private String TAG = LowCalibrationActivity.class.getSimpleName();
    /**
     * The "dataValue" extra, or null when absent. It is forwarded unchanged both to
     * setCalibrationData and to HighCalibrationActivity.
     */
    byte[] dataValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        // Binding happens before the intent is read here. Only init() needs the views, so either
        // order works.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null)
            dataValue = intent.getByteArrayExtra("dataValue");
        Log.e("dataValue low: ", Arrays.toString(dataValue));
        Logger.addRecordToLog("dataValue low: ", Arrays.toString(dataValue));
        MakoApplication .getInstance().getConnectedDevice().setBLEOperationListener(this, TAG);
        init();
    }

    private void init() {
        setVisibility();
        setValue();

    }

    private void setVisibility() {
        // The back arrow stays visible, unlike in the high step, and its click goes to
        // onBackPressed.
        mImgDownload.setVisibility(View.GONE);
    }

    private void setValue() {
        mTxtStep.setText(getResources().getString(R.string.calibration_step_1));
        mTxtSetTarget.setText(getResources().getText(R.string.adjust_pressure_low));
        mEdtTargetPointValue.setFilters(new InputFilter[]{new DigitsInputFilter()});
        // With no background and the field neither focusable nor clickable, the user cannot change
        // the default target, so Set always sends that text.
        mEdtTargetPointValue.setBackground(null);
        mEdtTargetPointValue.setText(getResources().getString(R.string._0_0));
        mEdtTargetPointValue.setFocusable(false);
        mEdtTargetPointValue.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the registration made in onCreate each time the screen resumes.
        MakoApplication .getInstance().getConnectedDevice().setBLEOperationListener(bleOperationListener, TAG);
    }

    /**
     * Logs the text only. The Set handler reads the field itself.
     */
    protected void onTextChanged(CharSequence s) {
        String lowCalNewVal = s.toString();
        Log.i(TAG, "low val:" + lowCalNewVal);
        Logger.addRecordToLog(TAG, "low val:" + lowCalNewVal);
    }

    @OnClick({R.id.activity_calibration_btn_set, R.id.toolbar_img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_img_back:
                onBackPressed();
                break;
            case R.id.activity_calibration_btn_set:
                if (!mEdtTargetPointValue.getText().toString().trim().equalsIgnoreCase("")) {
                    double lowval = Double.parseDouble(mEdtTargetPointValue.getText().toString().trim());
                    // The accepted range is 0 to 7 inclusive. For example, 3.46 times 10 gives
                    // 34.6, which the cast sends as 34, and the limits give 0 and 70.
                    if (lowval < 0 || lowval > 7) {
                        PopUtils.alertDialog(this, getResources().getString(R.string.low_cal_val), null);
                    } else {
                        MakoApplication.getInstance().getConnectedDevice().setCalibrationData(Constants.LOW_CALIBRATION, (int) (lowval * 10), dataValue);
                    }
                } else {
                    PopUtils.alertDialog(this, getResources().getString(R.string.value_should_not_be_empty), null);
                }
                break;
        }
    }

    @Override
    public void onLowCalibration(final int status) {
        Logger.addRecordToLog(TAG, "onLowCalibration: " + status);
        if (status == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LowCalibrationActivity.this, "Calibration failed..", Toast.LENGTH_SHORT).show();

                    navigateActivityBack(new Intent(LowCalibrationActivity.this, ToolInformationActivity.class), true);

                    MakoApplication .getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
                }
            });
        } else if (status == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LowCalibrationActivity.this, "Low Calibration value set", Toast.LENGTH_SHORT).show();
                }
            });
            // Runs on the calling thread, outside runOnUiThread. It passes dataValue under the
            // same "dataValue" key that HighCalibrationActivity reads.
            navigateActivity(new Intent(this, HighCalibrationActivity.class).putExtra("dataValue", dataValue), true);
        }
    }


    @Override
    public void onConnectionStatusChange(ConnectionStatus connectionStatus) {
        Logger.addRecordToLog(TAG, "onConnectionStatusChange: " + connectionStatus.name());
        if (connectionStatus.equals(ConnectionStatus.STATE_DISCONNECTED)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.VISIBLE);
                }
            });
            // After 300000 ms (five minutes) the overlay is hidden and onBackPressed runs, which
            // requests normal mode and returns to ToolInformationActivity. Each disconnect posts
            // one more of these.
            handlerReconnection.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.GONE);
                    onBackPressed();
                }
            }, 300000);
        } else if (connectionStatus.equals(ConnectionStatus.STATE_CONNECTED)) {
            // Cancels every pending timeout on handlerReconnection, so a reconnect within five
            // minutes keeps the user on this step.
            handlerReconnection.removeCallbacksAndMessages(null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutDisconnection.setVisibility(View.GONE);
                    Toast.makeText(LowCalibrationActivity.this, R.string.connected, Toast.LENGTH_SHORT).show();
                    hideLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onBluetoothConnection(int bluetoothStatus) {
        Log.i(TAG, "onBluetoothConnection..." + bluetoothStatus);
        Logger.addRecordToLog(TAG, "onBluetoothConnection..." + bluetoothStatus);
        Logger.addRecordToLog(TAG, "onBluetoothConnection: " + bluetoothStatus);
        // With the adapter off, the device at the stored MAC address is disconnected, the overlay
        // is shown, and the user is asked to turn Bluetooth on through TurnOnBluetooth.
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
            Logger.addRecordToLog(TAG, "onBluetoothConnection  called:::: ");
        }
    }

    @Override
    public void onReConnectDevice(MAKODevice device) {
        Log.e(TAG, "onReConnectDevice:::: ");
        Logger.addRecordToLog(TAG, "onReConnectDevice:::: ");
        Logger.addRecordToLog(TAG, "onReConnectDevice: " + device.getDeviceMacAddress());
        device.setBLEOperationListener(this, TAG);
        MakoApplication .getInstance().setConnectedDevice(device);
        MakoApplication .getInstance().connectDevice();
        showLoadingDialog(getResources().getString(R.string.please_wait), false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MakoApplication .getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
        navigateActivityBack(new Intent(this, ToolInformationActivity.class), true);
    }
}
