package com.prirerex.mako.ble;

/**
 * Callbacks for connection, tool data, MCU update and calibration events. BluetoothUtility reports
 * through GattListener instead.
 */
public interface BLEOperationListener {
    void onConnectionStatusChange(ConnectionStatus status);

    void onDeviceInformation(String mManufacturer, String mFirmware);

    void onReceivedToolData(int mDataFlag, String mDeviceSerialNumber, byte[] mEndujaFrame, byte[] mDeviceInfoFrame);

    void onDataAvailable(String data);

    void onBluetoothConnection(int str);

    void onUpdateMCU(boolean str,int progress);

    void onEndMCU(boolean str);

    void onFirmwareUpdate(int progress);

    void onLowCalibration(int output);

    void onHighCalibration(int outputVoltage);

    void onCalibrationMode(int output);

    void onConfirmCalibration(int output);

    void onReConnectDevice(MAKODevice mConnectedDevicePOJO);
}
