/*
 * Callback that hands a list of scanned devices to its receiver.
 */
package com.prirerex.mako.ble;

import com.prirerex.mako.models.ScannedDevicesPojo;

import java.util.List;

public interface DeviceScanListener {
    void onDeviceScanned(List<ScannedDevicesPojo> scannedDevicesPojoList);
}
