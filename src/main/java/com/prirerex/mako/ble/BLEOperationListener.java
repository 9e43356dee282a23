/*
 * Callbacks through which a BLE layer reports connection changes, device and tool data, raw data,
 * update progress, calibration results and reconnect requests to its client.
 */
package com.prirerex.mako.ble;

public interface BLEOperationListener {
    void onConnectionStatusChange(ConnectionStatus status);

    void onDeviceInformation(String mManufacturer, String mFirmware);

    void onReceivedToolData(int deviceType, String firmwareVersion, byte[] privateVersions, byte[] deviceInfoFrame);

    void onDataAvailable(String data);

    void onBluetoothConnection(int state);

    void onUpdateMCU(boolean isSuccess, int progress);

    void onEndMCU(boolean isSuccess);

    void onFirmwareUpdate(int progress);

    void onLowCalibration(int output);

    void onHighCalibration(int outputVoltage);

    void onCalibrationMode(int output);

    void onConfirmCalibration(int output);

    void onReConnectDevice(MAKODevice device);
}
