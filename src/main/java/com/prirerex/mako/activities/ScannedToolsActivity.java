/*
 * Lists tools found in a Bluetooth LE scan and connects to the one the user picks. onCreate clears
 * the stored connected address, registers the activity as the scan listener and sets up the list.
 * Scan results arrive through onDeviceScanned, which switches between the list and a no-tools
 * message. Tapping a tool checks two scan-record bytes against Constants.ERROR_BYTE, then stops
 * scanning, registers a MAKODevice with MakoApplication, connects and remembers the chosen entry.
 * On STATE_CONNECTED, onConnectionStatusChange saves that entry's address, serial number and model
 * to preferences and opens ToolInformationActivity.
 */
package com.prirerex.mako.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirerex.mako.MakoApplication;
import com.prirerex.mako.R;
import com.prirerex.mako.adapters.ScannedDevicesAdapter;
import com.prirerex.mako.ble.ConnectionStatus;
import com.prirerex.mako.ble.MAKODevice;
import com.prirerex.mako.models.ScannedDevicesPojo;
import com.prirerex.mako.utils.Constants;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.PreferenceUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.List;

public class ScannedToolsActivity extends BaseActivity implements ScannedDevicesAdapter.OnItemClickListener {
    private final String TAG = ScannedToolsActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    protected TextView mToolbarTitle;
    @BindView(R.id.toolbar_img_back)
    protected ImageView mImgBack;
    @BindView(R.id.activity_scanned_tools_txt_noTools)
    protected TextView mTxtNoTools;
    @BindView(R.id.toolbar_img_refresh_download)
    protected ImageView mImgRefresh;
    @BindView(R.id.activity_scanned_tools_recycler)
    protected RecyclerView mRecyclerDevices;
    @BindView(R.id.activity_scanned_tool_fb_account_details)
    protected FloatingActionButton floatingActionButton;
    private ScannedDevicesAdapter scannedDevicesAdapter;
    private Animation logoAnimation;
    /**
     * Entry chosen in onItemClick; onConnectionStatusChange reads it, so a connected status must
     * follow a tap.
     */
    private ScannedDevicesPojo scannedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_tools);
        Logger.addRecordToLog(TAG, "onCreate");
        // Empties the saved connected address each time the screen is created; it is written again
        // only when a picked tool reports STATE_CONNECTED.
        PreferenceUtils.setStringPref(this, CONNECTED_ADDRESS, "");
        ButterKnife.bind(this);
        // Registers this activity for onDeviceScanned callbacks; it comes after bind because those
        // callbacks touch bound views.
        deviceScanListener = this;
        init();
        logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_size_increase_to_decrease);
        setLogoAnimation(mToolbarTitle);

    }

    private void init() {
        // Runs before setData, so the adapter is created only after bleParameters has been called.
        bleParameters();
        setVisibility();
        setData();

    }

    void setLogoAnimation(View logoImageView) {
        logoImageView.startAnimation(logoAnimation);
    }

    private void setVisibility() {
        mImgBack.setVisibility(View.INVISIBLE);

    }

    private void setData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // setHasFixedSize lets RecyclerView skip re-measuring its own size when items change.
        mRecyclerDevices.setHasFixedSize(true);
        mRecyclerDevices.setLayoutManager(linearLayoutManager);
        // The adapter receives the inherited listScannedDevices and this activity as its click
        // listener, so item taps reach onItemClick.
        scannedDevicesAdapter = new ScannedDevicesAdapter(this, listScannedDevices, this);
        mRecyclerDevices.setAdapter(scannedDevicesAdapter);

    }

    @OnClick({R.id.toolbar_img_refresh_download, R.id.activity_scanned_tool_fb_account_details})
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_img_refresh_download) {
            Log.i(TAG, "Refresh clicked");
            Logger.addRecordToLog(TAG, "Refresh clicked");
            // Empties the list and redraws before calling bleParameters again, so old entries are
            // not shown alongside new results.
            listScannedDevices.clear();
            scannedDevicesAdapter.notifyDataSetChanged();
            bleParameters();
        } else if (view.getId() == R.id.activity_scanned_tool_fb_account_details) {
            startActivity(new Intent(this, AccountActivity.class));
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
            // finish takes this screen off the back stack once the account screen opens.
            finish();
        }
    }

    @Override
    public void onItemClick(ScannedDevicesPojo data, View view) {
        Log.i(TAG, "onItemClick");
        Logger.addRecordToLog(TAG, "onItemClick " + data.getSerialNo() + " " + data.getModel());
        Logger.addRecordToLog(TAG, "onItemClick  " + Arrays.toString(data.getScanRecordBytes()));

        byte[] scanRecordBytes = data.getScanRecordBytes();
        Logger.addRecordToLog(TAG, "scan byte: " + Arrays.toString(scanRecordBytes));
        Log.e(TAG, "scan byte: " + Arrays.toString(scanRecordBytes));
        // Indexes 14 and 15 must exist, so a scan record shorter than 16 bytes throws here.
        // Byte.compare returns 0 only on equality, so if either byte equals ERROR_BYTE the
        // connection is blocked and the support dialog is shown.
        int updatedByte = Byte.compare(scanRecordBytes[14], Constants.ERROR_BYTE);
        int dataLoggingByte = Byte.compare(scanRecordBytes[15], Constants.ERROR_BYTE);
        if (updatedByte == 0 || dataLoggingByte == 0) {
            PopUtils.alertDialog(this, getResources().getString(R.string.contact_arbiter_for_support), null);
        } else {
            // Scanning stops before connecting; the loading dialog shown at the end stays up until
            // onConnectionStatusChange hides it.
            scanLeDevice(false);
            MAKODevice device = new MAKODevice(this, bluetoothAdapter.getRemoteDevice(data.getAddress()));
            device.setBLEOperationListener(this, TAG);
            // connectDevice takes no argument, so the device is registered with the application
            // object first.
            MakoApplication.getInstance().setConnectedDevice(device);
            MakoApplication.getInstance().connectDevice();
            this.scannedDevice = data;
            Log.e("Data", data.toString());
            Logger.addRecordToLog("Data", data.toString());
            showLoadingDialog(getResources().getString(R.string.please_wait), false);
        }


    }

    @Override
    public void onDeviceScanned(List<ScannedDevicesPojo> listDevices) {
        Log.i(TAG, "onDeviceScanned");
        Logger.addRecordToLog(TAG, "listScannedDevices size: " + listDevices.size());
        // Visibility follows the size of the list passed in, while the adapter redraws from its
        // own list. With 0 devices the recycler is gone and the no-tools text is shown.
        mRecyclerDevices.setVisibility(listDevices.size() == 0 ? View.GONE : View.VISIBLE);
        mTxtNoTools.setVisibility(listDevices.size() == 0 ? View.VISIBLE : View.GONE);
        scannedDevicesAdapter.notifyDataSetChanged();
        // Hides any loading dialog on every scan update.
        hideLoadingDialog();


    }

    @Override
    public void onConnectionStatusChange(ConnectionStatus status) {
        Log.i(TAG, "onConnectionStatusChange: " + status.name());
        Logger.addRecordToLog(TAG, "onConnectionStatusChange: " + status.name());
        // The dialog is hidden for every status, but only STATE_CONNECTED saves the device and
        // moves on; other statuses leave the user on the list.
        hideLoadingDialog();
        if (status.equals(ConnectionStatus.STATE_CONNECTED)) {
            // scannedDevice is null here unless onItemClick ran first.
            PreferenceUtils.setStringPref(this, CONNECTED_ADDRESS, scannedDevice.getAddress());
            // Stored under the keys Constants.SERIAL_NO and Constants.MODEL, so readers must use the
            // same keys.
            PreferenceUtils.setStringPref(this, Constants.SERIAL_NO, scannedDevice.getSerialNo());
            PreferenceUtils.setStringPref(this, Constants.MODEL, scannedDevice.getModel());

            Intent intent = new Intent(this, ToolInformationActivity.class);
            Log.e("DataToGo", scannedDevice.toString());
            Logger.addRecordToLog("DataToGo", scannedDevice.toString());
            navigateActivity(intent, false);

        }
    }
}
