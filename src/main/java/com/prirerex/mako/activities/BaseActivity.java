/*
 * Finds nearby BLE devices that advertise one fixed service UUID and keeps a live list of them for
 * subclass screens. Scan setup runs as a chain: bleParameters, then getPermissions, then
 * initiateBleScan, then scanLeDevice(true). Any step that waits for the user (location permission,
 * location services, Android 12 Bluetooth permissions, switching Bluetooth on) comes back into
 * initiateBleScan through onRequestPermissionsResult, onActivityResult or the Bluetooth state
 * receiver. scanCallback adds devices to listScannedDevices and stamps them in mapLastSeenDevices,
 * and deviceSweep on scanHandler ages them out of both; each addition or removal is followed by a
 * call to deviceScanListener. When a scanned address equals the stored connected address, scanning
 * stops and onReConnectDevice is called.
 */
package com.prirerex.mako.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.prirerex.mako.MakoApplication;
import com.prirerex.mako.R;
import com.prirerex.mako.ble.BLEOperationListener;
import com.prirerex.mako.ble.ConnectionStatus;
import com.prirerex.mako.ble.DeviceScanListener;
import com.prirerex.mako.ble.MAKODevice;
import com.prirerex.mako.models.ScannedDevicesPojo;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.PreferenceUtils;
import com.prirerex.mako.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BaseActivity extends AppCompatActivity implements BLEOperationListener, DeviceScanListener {
    /**
     * Receives onBluetoothConnection from mBluetoothStateReceiver. onCreate points it at this
     * activity.
     */
    protected BLEOperationListener bleOperationListener;
    /**
     * Preference key under which scanCallback reads the address to reconnect to.
     */
    protected static final String CONNECTED_ADDRESS = "";
    /**
     * Devices currently in range, created in onCreate. scanCallback appends to it, deviceSweep
     * removes from it, and the whole list is handed to deviceScanListener.
     */
    protected ArrayList<ScannedDevicesPojo> listScannedDevices;
    /**
     * Set by bleParameters as soon as the permission and scan chain starts, before any permission
     * is answered; nothing here clears it.
     */
    protected boolean isBluetoothBound;
    protected BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Stays true from scanLeDevice(true) to scanLeDevice(false), even when no scanner was
     * available to start. It keeps startHandler and repeated start calls from launching a second
     * scan.
     */
    private boolean isScanning;
    /**
     * Filled in onCreate with one service-UUID filter, so the platform reports only advertisers of
     * that service.
     */
    private List<ScanFilter> filters;
    private ScanSettings scanSettings;
    private int REQUEST_EXTERNAL_PERMISSION = 101;
    /**
     * The single loading dialog, shared by showLoadingDialog, hideLoadingDialog and
     * onDetachedFromWindow.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        // The state receiver is registered on every resume so that Bluetooth being switched on or
        // off drives the scan chain. startHandler then resumes scanning if Bluetooth is already
        // on.
        super.onResume();
        Log.i(TAG, "onResume");
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothStateReceiver, filter);
        startHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothStateReceiver != null) {
            unregisterReceiver(mBluetoothStateReceiver);
        }
        // Stops any scan still running and removes every pending sweep from scanHandler.
        scanLeDevice(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the loading dialog so it does not outlive the activity's window.
        if (progressDialog!=null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Click handler for the turn-on-Bluetooth dialog that initiateBleScan shows.
     */
    View.OnClickListener TurnOnBluetooth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bluetoothAdapter = getBluetoothAdapter();
            // From Android 12 enable() needs the BLE permissions, which are requested first when
            // missing. The resulting STATE_ON broadcast drives the scan setup through
            // mBluetoothStateReceiver.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || StaticUtils.hasPermissions(BaseActivity.this, ANDROID_12_BLE_PERMISSIONS)) {
                bluetoothAdapter.enable();
            } else {
                ActivityCompat.requestPermissions(BaseActivity.this, ANDROID_12_BLE_PERMISSIONS, REQUEST_CODE_BLUETOOTH_SCAN);
            }
        }
    };

    Handler scanHandler = new Handler();
    Handler handlerReconnection = new Handler();

    /**
     * Restarts scanning without re-running the permission chain. It depends on bluetoothLeScanner
     * having been set by an earlier initiateBleScan; without a scanner, scanLeDevice(true) marks
     * isScanning but starts nothing.
     */
    protected void startHandler() {
        if (!isScanning && isBluetoothEnabled()) {
            scanLeDevice(true);
        }
    }


    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Scanning and the sweep stop while paused; onResume restarts them through startHandler.
        scanLeDevice(false);
    }

    /**
     * The callback methods below only log, and some also record to Logger, so that subclasses can
     * override the ones they need.
     */
    @Override
    public void onUpdateMCU(boolean isSuccess, int progress) {
        Log.i(TAG, "onUpdateMCU: ");
        Logger.addRecordToLog(TAG,"onUpdateMCU: ");
    }

    @Override
    public void onEndMCU(boolean isSuccess) {
        Log.i(TAG, "onEndMCU: ");
        Logger.addRecordToLog(TAG,"onEndMCU: ");
    }

    @Override
    public void onReConnectDevice(MAKODevice device) {
        Log.i(TAG, "onReConnectDevice called::::: ");
        Logger.addRecordToLog(TAG,"onReConnectDevice called::::: ");
    }

    private String TAG = BaseActivity.class.getSimpleName();
    private int scanCounter = 0;
    /**
     * Maps each address to the time in milliseconds when it was last processed. deviceSweep reads
     * it.
     */
    private HashMap<String, Long> mapLastSeenDevices = new HashMap<>();
    // Drops devices that have not been seen for more than 8 seconds.
    Runnable deviceSweep = new Runnable() {
        @Override
        public void run() {
            // Sweeps run 1 s after scanning starts and every 5 s after that, for example at 1 s, 6
            // s and 11 s. A device last stamped at 2 s is 4000 ms old at 6 s and kept. At 11 s it
            // is 9000 ms old and removed, so a silent device can stay listed for roughly 13 s.
            Iterator<Map.Entry<String, Long>> iterator = mapLastSeenDevices.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> data = iterator.next();
                String key = data.getKey();
                long value = data.getValue();
                Log.i(TAG, "runnable: " + key + ", " + value);
                Logger.addRecordToLog(TAG,"runnable: " + key + ", " + value);
                // For each stamped address, the whole device list is searched for a matching
                // address, ignoring case.
                Iterator<ScannedDevicesPojo> list = listScannedDevices.iterator();
                while (list.hasNext()) {
                    ScannedDevicesPojo device = list.next();
                    Log.i(TAG, "runnable: " + key + ", " + ((System.currentTimeMillis() - value > 5000)
                            && (device.getAddress().equalsIgnoreCase(key))));
                    Logger.addRecordToLog(TAG,"runnable: " + key + ", " + ((System.currentTimeMillis() - value > 5000)
                            && (device.getAddress().equalsIgnoreCase(key))));

                    // Removing through both iterators keeps the list and the map in step, and the
                    // listener is told about each removal.
                    if ((System.currentTimeMillis() - value > 8000) && (device.getAddress().equalsIgnoreCase(key))) {
                            list.remove();
                            iterator.remove();
                            deviceScanListener.onDeviceScanned(listScannedDevices);
                    }
                }

            }
            // The sweep reschedules itself every 5 seconds until scanLeDevice(false) clears
            // scanHandler.
            scanHandler.postDelayed(deviceSweep, 5000);
        }
    };

    protected ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each result is posted through a Handler on the delivering thread's Looper and
            // handled there afterwards.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ScanRecord scanRecord = result.getScanRecord();
                    Logger.addRecordToLog(TAG,"scan result: "+scanRecord);
                    // Only every 8th scan result is processed.
                    scanCounter++;
                    // The counter is shared by all devices. Results 1 to 7 return here; the 8th
                    // resets it to 0 and is processed, so a lone device is examined once per eight
                    // results.
                    if (scanCounter < 8) return;
                    scanCounter = 0;
                    // strName stays empty when there is no scan record, and an empty name fails
                    // the "-" check below. That is why scanRecord.getBytes() further down is never
                    // reached with a null record.
                    String strName = "";
                    if (scanRecord != null)
                        strName = scanRecord.getDeviceName();
                    Logger.addRecordToLog(TAG,"scan result: "+(scanRecord != null ? scanRecord.getBytes() : null));
                    String address = result.getDevice().getAddress();
                    Log.i(TAG, "name: " + strName+", address: "+address + "rssi: " + result.getRssi());
                    Logger.addRecordToLog(TAG,"name: " + strName+", address: "+address + "rssi: " + result.getRssi());

                    // Only names containing "-" are kept, and nothing is added while Bluetooth is
                    // off.
                    if (strName == null || !isBluetoothEnabled() || !strName.contains("-")) {
                        return;
                    }
                    // "AB-12" splits into "AB" and "12". "AB-" gives a single part, because split
                    // drops trailing empty strings, and is rejected below. "-12" gives "" and "12"
                    // and passes. Any part after a second "-" is ignored.
                    String[] strNameSplit = strName.split("-");
                    if (strNameSplit.length < 2) {
                        return;
                    }
                    ScannedDevicesPojo scannedDevice = new ScannedDevicesPojo("0", result.getRssi(), strNameSplit[0], strNameSplit[1], 0.0, address,scanRecord.getBytes());
                    // Refreshes the last-seen time on every processed result, even for a device
                    // already listed. The sweep in deviceSweep ages entries out from this stamp.
                    mapLastSeenDevices.put(address, System.currentTimeMillis());
                    // Whether a repeat sighting adds a second entry depends on the equals that
                    // ScannedDevicesPojo defines.
                    if (!listScannedDevices.contains(scannedDevice)) {
                        listScannedDevices.add(scannedDevice);
                    }
                    // The listener is called for every processed result, even when the list did
                    // not change.
                    deviceScanListener.onDeviceScanned(listScannedDevices);
                    // An empty stored address never matches. On a match, a MAKODevice is built for
                    // this address, onReConnectDevice is called, and scanning stops, which also
                    // ends the sweep.
                    if (!PreferenceUtils.getStringPref(getApplicationContext(), CONNECTED_ADDRESS).equalsIgnoreCase("") && PreferenceUtils.getStringPref(getApplicationContext(), CONNECTED_ADDRESS).equalsIgnoreCase(address)) {
                        Log.i(TAG + "####:", "BaseActivity Instance.... " + MakoApplication.getInstance().getConnectedDevice());
                        Logger.addRecordToLog(TAG + "####:", "BaseActivity Instance.... " + MakoApplication.getInstance().getConnectedDevice());
                        MAKODevice device = new MAKODevice(BaseActivity.this,bluetoothAdapter.getRemoteDevice(address));
                        onReConnectDevice(device);
                        scanLeDevice(false);
                    }
                }
            });
        }
    };

    /**
     * Entry point of the scan chain. mBluetoothStateReceiver calls it on STATE_ON, and subclasses
     * can also call it.
     */
    protected void bleParameters() {
        bluetoothAdapter = getBluetoothAdapter();
        getPermissions();
        isBluetoothBound = true;
    }

    /**
     * Forward navigation slides the new screen in from the right. When isFinish is true, this
     * activity is closed as well.
     */
    public void navigateActivity(Intent i, boolean isFinish) {
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        if (isFinish)
            finish();
    }

    /**
     * Mirror of navigateActivity with the slide running the other way, for returning to a screen.
     */
    public void navigateActivityBack(Intent i, boolean isFinish) {
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        if (isFinish) {
            finish();
        }
    }

    private static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
    };
    /**
     * Request codes that route results back into onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 12;
    private static final int REQUEST_CODE_BLUETOOTH_SCAN = 1;

    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] LOCATION_PERMISSIONS_ABOVE_Q = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Returns the shared array itself.
     */
    public static String[] locationPermissions() {
        return LOCATION_PERMISSIONS;
    }
    /**
     * initiateBleScan runs here only when location permission is already held. Otherwise a dialog
     * explains the need first, and the scan resumes only after the grant arrives in
     * onRequestPermissionsResult.
     */
    private void getPermissions() {
        Log.i(TAG, "getPermissions");
        Logger.addRecordToLog(TAG,"getPermissions");
        if (!StaticUtils.hasPermissions(this, locationPermissions())) {
            Log.i(TAG, "PERMISSION_GRANTED: false");
            Logger.addRecordToLog(TAG,"PERMISSION_GRANTED: false");
            PopUtils.alertDialog(BaseActivity.this, getString(R.string.why_we_are_accessing_location_permisions), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the system would show a rationale for both location permissions, a
                    // second dialog comes before the request is made; otherwise the request is
                    // made straight away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, LOCATION_PERMISSIONS[0])
                            && ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, LOCATION_PERMISSIONS[1])) {
                        Log.i(TAG, "shouldShowRequestPermissionRationale: true");
                        Logger.addRecordToLog(TAG,"shouldShowRequestPermissionRationale: true");
                        Log.i(TAG, "Permission is not given.");
                        Logger.addRecordToLog(TAG,"Permission is not given.");
                        PopUtils.alertDialog(BaseActivity.this, getString(R.string.location_permission_required), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(BaseActivity.this, BaseActivity.locationPermissions(), LOCATION_PERMISSION);
                            }
                        });

                    } else {
                        Log.i(TAG, "shouldShowRequestPermissionRationale: false");
                        Logger.addRecordToLog(TAG,"shouldShowRequestPermissionRationale: false");
                        ActivityCompat.requestPermissions(BaseActivity.this, BaseActivity.locationPermissions(), LOCATION_PERMISSION);
                    }
                }
            });
        } else {
            Log.i(TAG, "PERMISSION_GRANTED: true");
            Logger.addRecordToLog(TAG,"PERMISSION_GRANTED: true");
            initiateBleScan();
        }
    }

    /**
     * Checks three gates in order: Bluetooth on, location services on, and the Android 12 BLE
     * permissions. Each gate that fails opens a dialog, a settings screen or a permission request
     * that later comes back here. Only after all three pass is the scanner fetched and scanning
     * started.
     */
    private void initiateBleScan() {
        Log.i(TAG, "initiateBleScan");
        Logger.addRecordToLog(TAG,"initiateBleScan");
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (!StaticUtils.isLocationEnabled(this)){
                showAlertForPermission();
            }else {
                // Below Android 12, the location permission checked earlier is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!StaticUtils.hasPermissions(this, ANDROID_12_BLE_PERMISSIONS)) {
                        ActivityCompat.requestPermissions(this, ANDROID_12_BLE_PERMISSIONS, REQUEST_CODE_BLUETOOTH_SCAN);
                        return;
                    }
                }
                // The scanner is fetched here, once Bluetooth is known to be on.
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                scanLeDevice(true);
            }
        } else {
            PopUtils.alertDialog(this, getResources().getString(R.string.turn_on_bluetooth), TurnOnBluetooth);
        }
    }


    /**
     * Shows a dialog that cannot be cancelled and whose only button opens the system location
     * settings. The return from settings lands in onActivityResult.
     */
    private void showAlertForPermission() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomProgressDialog).create();
        alertDialog.setTitle("Message");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_ENABLE_LOCATION);


            }
        });
        alertDialog.setMessage(getString(R.string.message_permission_required));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private static final int REQUEST_ENABLE_LOCATION = 14;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored. The real location state decides whether to retry, so turning
        // location on and then backing out of settings still continues the chain.
        if (requestCode == REQUEST_ENABLE_LOCATION) {
            if (StaticUtils.isLocationEnabled(this)) {
                initiateBleScan();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request codes retry the same chain, and only the first grant result is checked. For
        // example, fine location granted with coarse denied still proceeds.
        if (requestCode == LOCATION_PERMISSION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                initiateBleScan();
            }
        }
        if (requestCode == REQUEST_CODE_BLUETOOTH_SCAN) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                initiateBleScan();
            }
        }
    }

    private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is attached in onResume and drives the scan chain from adapter state
            // changes.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    // isScanning is reset so that the scanLeDevice(true) reached through
                    // bleParameters does not stop at its early return.
                    isScanning = false;
                    bleParameters();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    if (isScanning) {
                        scanLeDevice(false);
                        // scanLeDevice(false) cleared scanHandler, so the sweep is posted again at
                        // once. It then repeats every 5 seconds, letting listed devices age out
                        // while Bluetooth is off.
                        scanHandler.postDelayed(deviceSweep, 0);
                    }
                }
                // Every state change, including the turning-on and turning-off states, is
                // forwarded unchanged.
                if (bleOperationListener != null) {
                    bleOperationListener.onBluetoothConnection(state);
                }
            }
        }
    };

    /**
     * Receives the device list after each change. onCreate sets it to this activity.
     */
    protected DeviceScanListener deviceScanListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both listeners default to this activity, so its logging methods receive the callbacks
        // unless a subclass overrides them or reassigns the fields.
        bleOperationListener = this;
        deviceScanListener = this;

        // A device without BLE only gets a toast; setup continues anyway.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        listScannedDevices = new ArrayList<>();

        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))).build();
        filters = new ArrayList<>();
        filters.add(filter);
    }

    protected void scanLeDevice(boolean isScan) {
        Log.i(TAG, "scanLeDevice " + (isScan ? "start" : "stop") + ", isScanning: " + isScanning + ", bluetoothLeScanner: "+bluetoothLeScanner);
        if (isScan) {
            // The first sweep is queued before the isScanning check, so it is posted on every
            // start call, including one made while a scan is already running.
            scanHandler.postDelayed(deviceSweep, 1000);
            if (isScanning) {
                return;
            }
            isScanning = true;
            // Without a scanner, or with Bluetooth off, isScanning is still set and no scan
            // starts. A later STATE_ON broadcast resets the flag.
            if (bluetoothLeScanner != null && isBluetoothEnabled()) {
                bluetoothLeScanner.startScan(filters, scanSettings, scanCallback);
            }
        } else {
            // Removes every pending callback on scanHandler, which also stops the device sweep.
            scanHandler.removeCallbacksAndMessages(null);
            isScanning = false;
            // Errors from stopScan are logged and swallowed, so stopping from onPause or onDestroy
            // does not throw.
            try {
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(scanCallback);
                }
            } catch (Exception e) {
                Log.i(TAG, "" + e);
            }
        }
        Log.i(TAG, "scanLeDevice isScanning: " + isScanning);
    }

    public boolean isBluetoothEnabled() {
        // Also false when no adapter has been fetched yet.
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    @Override
    public void onConnectionStatusChange(ConnectionStatus status) {
        Log.i(TAG, "onConnectionStatusChange");
    }

    @Override
    public void onDataAvailable(String data) {
        Log.i(TAG, "onDataAvailable " + data);
    }

    @Override
    public void onBluetoothConnection(int state) {
        Log.i(TAG, "onBluetoothConnection");
    }

    @Override
    public void onDeviceInformation(String address, String firmwareVersion) {
        Log.i(TAG, "onDeviceInformation");
    }

    @Override
    public void onReceivedToolData(int deviceType, String firmwareVersion, byte[] privateVersions, byte[] deviceInfoFrame) {
        Log.i(TAG, "onDataReceived");
    }

    @Override
    public void onCalibrationMode(int status) {
        Log.i(TAG, "onCalibrationMode");
    }

    @Override
    public void onLowCalibration(int status) {
        Log.i(TAG, "onLowCalibration");
    }

    @Override
    public void onHighCalibration(int status) {
        Log.i(TAG, "onHighCalibration");
    }

    /**
     * Unlike the other stubs, this one does not log.
     */
    @Override
    public void onConfirmCalibration(int status) {
    }

    @Override
    public void onFirmwareUpdate(int status) {
        Log.i(TAG, "onFirmwareUpdate");
    }

    @Override
    public void onDeviceScanned(List<ScannedDevicesPojo> listScannedDevices) {
        Log.i(TAG, "onDeviceScanned");
    }

    /**
     * A second call while a dialog is showing keeps the first dialog and its message. Exceptions
     * from building or showing the dialog are logged.
     */
    public void showLoadingDialog(String strMessage, boolean isCancelable) {
        Log.e(TAG,"showLoadingDialog: ");
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(strMessage);
            progressDialog.setCancelable(isCancelable);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * The reference is cleared whether or not dismiss succeeded, so the next showLoadingDialog
     * builds a new dialog.
     */
    public void hideLoadingDialog() {
        Log.e(TAG,"hideLoadingDialog: ");
            try {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            progressDialog=null;
        } catch (Exception e) {
            progressDialog=null;
        }
    }

    /**
     * Also stores the adapter in bluetoothAdapter. BluetoothManager.getAdapter returns null on
     * hardware without Bluetooth.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothAdapter = bluetoothManager.getAdapter();
    }
}
