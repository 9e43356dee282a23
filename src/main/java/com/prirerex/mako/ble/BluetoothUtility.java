/*
 * Keeps one GATT connection to a BLE device and turns its callbacks into Intents. These are handed
 * to a single GattListener rather than sent as system broadcasts. A caller gets the shared
 * instance, sets the listener, then calls connect. The connected callback stores the gatt and
 * requests service discovery 600 ms later; a successful discovery emits
 * ACTION_GATT_SERVICES_DISCOVERED. After that, reads, writes and notification setup act on the
 * stored gatt, and they do nothing while none is held. Their results come back as
 * ACTION_DATA_AVAILABLE or ACTION_DATA_WRITTEN Intents.
 */
package com.prirerex.mako.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prirerex.mako.utils.Logger;

import java.util.List;
import java.util.UUID;

public class BluetoothUtility {

    private static final String TAG = BluetoothUtility.class.getSimpleName();
    /**
     * These are the action names set on the Intents handed to gattListener. EXTRA_DATA is the key
     * for the raw characteristic bytes.
     */
    public final static String ACTION_GATT_CONNECTED = "com.prirerex.mako.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.prirerex.mako.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_ALREADY_CONNECTED = "com.prirerex.mako.ACTION_GATT_ALREADY_CONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.prirerex.mako.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.prirerex.mako.ACTION_DATA_AVAILABLE";
    public final static String ACTION_DEVICE_INFO_AVAILABLE = "com.prirerex.mako.ACTION_DEVICE_INFO_AVAILABLE";
    public final static String ACTION_DATA_WRITTEN = "com.prirerex.mako.ACTION_DATA_WRITTEN";
    public final static String EXTRA_DATA = "com.prirerex.mako.EXTRA_DATA";
    public final static String CHAR_UUID = "com.prirerex.mako.CHAR_UUID";
    /**
     * setCharacteristicNotification writes ENABLE_NOTIFICATION_VALUE to this descriptor to turn
     * notifications on at the device.
     */
    public final static UUID UUID_CHARACTERISTIC_NOTIFICATION_CONFIG = UUID.fromString(BLEConstants.CHARACTERISTIC_NOTIFICATION_CONFIG);
    /**
     * This is the single live connection. connectGatt sets it and the connected callback sets it
     * again; disconnect or a thrown exception during connect clears it. Every public operation
     * checks it for null before use.
     */
    private BluetoothGatt bluetoothGatt;
    private Context context;
    /**
     * This must be set before connect, because every event is delivered straight to it.
     */
    private GattListener gattListener;
    private static BluetoothUtility bluetoothUtility;

    private BluetoothUtility(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built by the first call,
     * along with that first Context.
     */
    public static BluetoothUtility getInstance(Context context) {
        if (bluetoothUtility == null)
            bluetoothUtility = new BluetoothUtility(context);
        return bluetoothUtility;
    }

    public void setGattListener(GattListener listener) {
        this.gattListener = listener;
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Log.e(TAG, "onConnectionStateChange state: " + newState);
            Logger.addRecordToLog(TAG, "onConnectionStateChange state: " + newState);
            Log.e(TAG, "onConnectionStateChange gatt: " + gatt);
            Logger.addRecordToLog(TAG, "onConnectionStateChange gatt: " + gatt);
            Log.e(TAG, "onConnectionStateChange bluetoothGatt: " + bluetoothGatt);
            Logger.addRecordToLog(TAG, "onConnectionStateChange bluetoothGatt: " + bluetoothGatt);
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                // The listener hears of the connection before bluetoothGatt is updated. A listener
                // that acts at once on ACTION_GATT_CONNECTED still sees the earlier value.
                broadcastUpdate(intentAction);
                bluetoothGatt = gatt;
                Log.e(TAG, "Connected to GATT server, starting service discovery");
                Logger.addRecordToLog(TAG, "Connected to GATT server, starting service discovery");
                // Discovery is posted to the main looper instead of being called here. On a fresh
                // connection, this fixed 600 ms delay is the only wait before discovery.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "Connect mac address: " + "onConnectionStateChange " + gatt.getDevice().getAddress());
                        Logger.addRecordToLog(TAG, "Connect mac address: " + "onConnectionStateChange " + gatt.getDevice().getAddress());
                        gatt.discoverServices();
                    }
                }, 600);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                broadcastUpdate(intentAction);
                Log.e(TAG, "Disconnected from GATT server.");
                Logger.addRecordToLog(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "onServicesDiscovered: " + status);
            Logger.addRecordToLog(TAG, "onServicesDiscovered: " + status);
            // Only success reaches the listener. On failure nothing is emitted, so a caller
            // waiting for discovery gets no event.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                Logger.addRecordToLog(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicRead: " + status);
            Logger.addRecordToLog(TAG, "onCharacteristicRead: " + status);
            Log.e(TAG, "onCharacteristicRead: " + characteristic.getUuid().toString());
            Logger.addRecordToLog(TAG, "onCharacteristicRead: " + characteristic.getUuid().toString());
            // A failed read is only logged. A successful one goes out as ACTION_DATA_AVAILABLE,
            // the same action notifications use, so the two cannot be told apart by action.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicWrite: " + status);
            Logger.addRecordToLog(TAG, "onCharacteristicWrite: " + status);
            // A failed write produces no event at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_WRITTEN, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "onCharacteristicChanged");
            Logger.addRecordToLog(TAG, "onCharacteristicChanged");
            // Notifications arrive here once setCharacteristicNotification has enabled them. They
            // are reported exactly like reads.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        gattListener.onReceivedIntent(intent);
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // Only ACTION_DATA_AVAILABLE carries the bytes. ACTION_DATA_WRITTEN goes out without them,
        // even though the characteristic is passed in.
        if (action.equals(ACTION_DATA_AVAILABLE)) {
            byte[] dataValue = characteristic.getValue();
            Log.i(TAG, "Service dataValue: " + dataValue);
            Logger.addRecordToLog(TAG, "Service dataValue: " + dataValue);
            intent.putExtra(EXTRA_DATA, dataValue);
        }
        gattListener.onReceivedIntent(intent);
    }

    /**
     * The result is meaningful only after ACTION_GATT_SERVICES_DISCOVERED. It is null, not an
     * empty list, while no gatt is held.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        Log.w(TAG, "readCharacteristic bluetoothGatt: " + bluetoothGatt);
        Logger.addRecordToLog(TAG, "readCharacteristic bluetoothGatt: " + bluetoothGatt);
        if (bluetoothGatt == null) return;
        // This starts an asynchronous read whose value returns through onCharacteristicRead. The
        // boolean result of the request is not checked.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        Logger.addRecordToLog(TAG, "writeCharacteristic bluetoothGatt: " + bluetoothGatt);
        if (bluetoothGatt == null) return;
        /*check that the characteristic supports writing*/
        final int charaProp = characteristic.getProperties();
        // The write is tried only if the characteristic allows writing with or without a response.
        // Otherwise it returns with no further log.
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
                (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0)
            return;
        // The characteristic's current value is what gets sent, so callers set it first. A true
        // result means only that the write was started; the outcome arrives in
        // onCharacteristicWrite.
        if (bluetoothGatt.writeCharacteristic(characteristic)) {
            Logger.addRecordToLog(TAG, "writeCharacteristic successful");
        } else {
            Logger.addRecordToLog(TAG, "writeCharacteristic failed");
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        Log.e(TAG, "setCharacteristicNotification: " + enabled);
        Logger.addRecordToLog(TAG, "setCharacteristicNotification: " + enabled);
        //Check if a gatt object is available
        if (bluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            Logger.addRecordToLog(TAG, "BluetoothAdapter not initialized");
            return;
        }

        //Enable the notification
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        //Set the data to enable notification
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CHARACTERISTIC_NOTIFICATION_CONFIG);
        // This descriptor write tells the device itself to send notifications. It completes
        // asynchronously, and its result is not reported to the listener.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    public boolean connect(final BluetoothDevice device) {
        Log.e(TAG, "connect " + device.getAddress());
        Logger.addRecordToLog(TAG, "connect " + device.getAddress());
        return initBluetoothDevice(device);
    }

    /**
     * true means only that an attempt was made, false that it failed at once. The real outcome
     * arrives later through gattCallback.
     */
    private boolean initBluetoothDevice(BluetoothDevice device) {
        // The held connection is compared by MAC address with the requested device. A match leads
        // to reconnecting; anything else leads to a new connection.
        BluetoothGatt gatt = bluetoothGatt;
        Log.e(TAG, "initBluetoothDevice gatt" + device.getAddress() + " gatt: " + gatt);
        Logger.addRecordToLog(TAG, "initBluetoothDevice gatt" + device.getAddress() + " gatt: " + gatt);
        Log.e(TAG, "initBluetoothDevice bluetoothGatt" + device.getAddress() + " gatt: " + bluetoothGatt);
        Logger.addRecordToLog(TAG, "initBluetoothDevice bluetoothGatt" + device.getAddress() + " gatt: " + bluetoothGatt);
        /**
         * If the gatt object is already present tries to connect again or else create a new gatt object
         */
        try {
            // An existing gatt of the same device is reconnected, and discovery is requested at
            // once without the 600 ms delay used on a fresh connection.
            if (gatt != null && gatt.getDevice().getAddress().equals(device.getAddress())) {
                if (gatt.connect()) {
                    Log.e(TAG, "Connect mac address: " + "discoverServices " + gatt.getDevice().getAddress());
                    Logger.addRecordToLog(TAG, "Connect mac address: " + "discoverServices " + gatt.getDevice().getAddress());
                    gatt.discoverServices();
                    return true;
                } else
                    return false;
            } else {
                // A gatt of another device is released first. autoConnect is true, so the
                // platform keeps trying in the background. LE transport is forced for dual-mode
                // devices.
                disconnect(device);
                // The new gatt is stored right away, before any callback, so a second connect for
                // the same device takes the reconnect branch.
                bluetoothGatt = device.connectGatt(context, true, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
        } catch (Exception e) {
            Logger.addRecordToLog(TAG, "initBluetoothDevice error" + e.toString());
            // A thrown exception is reported as a disconnect so listeners see the attempt end, and
            // the gatt reference is dropped.
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
            this.bluetoothGatt = null;
            return false;
        }
        return true;
    }

    /**
     * This closes whatever gatt is held, whatever device is passed. Afterwards bluetoothGatt is
     * null, so the next connect always builds a new connection.
     */
    public void disconnect(final BluetoothDevice device) {
        if (bluetoothGatt == null)
            return;
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

}
