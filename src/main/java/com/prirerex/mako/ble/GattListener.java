/*
 * Receives each GATT event from BluetoothUtility, packaged as an action Intent.
 */
package com.prirerex.mako.ble;

import android.content.Intent;

public interface GattListener {
    void onReceivedIntent(Intent intent);
}
