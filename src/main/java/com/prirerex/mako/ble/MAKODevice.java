/*
 * Drives one BLE tool over GATT: it builds framed command packets, writes them to a read/write
 * characteristic found during service discovery, and turns the intents delivered by
 * BluetoothUtility into BLEOperationListener callbacks. Every write records an operation tag in
 * from, and the next ACTION_DATA_AVAILABLE reply is parsed according to that tag, so only one
 * request should be outstanding at a time. Firmware update is a loop driven by replies:
 * retrieveFile sends the packet count, then each acknowledged reply triggers the next 12-byte
 * packet, then a padded remainder, then an end frame. Every frame ends with a one-byte additive
 * checksum.
 */
package com.prirerex.mako.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prirerex.mako.R;
import com.prirerex.mako.utils.Constants;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class MAKODevice implements GattListener {

    private String TAG = "MAKODevice";

    /**
     * Stays empty when the constructor receives a null device.
     */
    private String deviceMacAddress = "";
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Set and cleared only by the GATT connected and disconnected intents; connectDevice itself
     * does not change it.
     */
    private boolean isConnected;

    private Context context;
    private BLEOperationListener bleOperationListener;

    /**
     * Operation tag of the most recent write; onReceivedIntent switches on it to decide how to
     * decode the next data reply, so a write must set it before any data arrives.
     */
    private String from;
    /**
     * Number of the firmware packet in flight; it is 0 while only the update command has been
     * sent, goes big-endian into bytes 3 and 4 of each firmware frame, and must match the number
     * the device echoes back.
     */
    private int packetNo;
    /**
     * Count of 12-byte chunks needed for the file, with a partial last chunk rounded up to a whole
     * one.
     */
    private int packetMaxCount;
    /**
     * Percentage of packets acknowledged, computed from packetNo before packetNo is incremented.
     */
    private int progress = 0;
    /**
     * Consecutive failed replies for the current frame; reset on success, and once 50 retries have
     * been used the listener is told the update failed.
     */
    private int countUpdate = 0;
    private File file;
    /**
     * Inclusive byte range in the file for the next full packet; after each successful send both
     * move forward by 12, so the packet just sent is start-12 to end-12.
     */
    private int packetStartIndex;
    private int packetEndIndex;

    /**
     * Set only by findMldpGattService; until then every write is logged and dropped.
     */
    private BluetoothGattCharacteristic characteristicReadWrite;

    /**
     * Registers this instance as the GATT listener of the shared BluetoothUtility, which is how
     * its intents reach onReceivedIntent.
     */
    public MAKODevice(Context context, BluetoothDevice device) {
        this.context = context;

        bluetoothDevice = device;

        if (bluetoothDevice != null) {
            deviceMacAddress = bluetoothDevice.getAddress();
        }

        BluetoothUtility bluetoothUtility = BluetoothUtility.getInstance(context);
        bluetoothUtility.setGattListener(this);
    }

    /**
     * Locates the firmware file of the current model in the external cache and starts the
     * firmware update by sending the update command with the packet count.
     */
    public void retrieveFile() {
        Logger.addRecordToLog(TAG, "retrieveFile: ::::::");
        File f;
        // The firmware version is stored under a key built from the model number and is expected
        // as model, hyphen, version; a value without a hyphen leaves categories[1] out of range.
        String modelNo = PreferenceUtils.getStringPref(context, Constants.MODEL);
        String model = PreferenceUtils.getStringPref(context, modelNo + Constants.MODEL_FIRMWARE_VERSION);
        if (!model.equalsIgnoreCase("")) {
            String[] categories = model.split("-");
            // Continues only when the model part of the stored version equals the current model
            // preference; otherwise nothing is sent.
            if (categories[0].equalsIgnoreCase(PreferenceUtils.getStringPref(context, Constants.MODEL))) {
                // For example a stored value AB-12 yields the file name AB-v12.bin.
                String sourceFileName = categories[0] + "-v" + categories[1] + ".bin";
                // requireNonNull throws when the platform offers no external cache directory.
                String path = Objects.requireNonNull(context.getExternalCacheDir()).getAbsolutePath();
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File f, String name) {
                        return name.equalsIgnoreCase(sourceFileName);
                    }
                };
                // The search covers only the mako folder inside the external cache; names are
                // matched ignoring case and the first match is used.
                f = new File(path, "/mako/");
                File[] files = f.listFiles(filter);
                // listFiles returns null when the folder does not exist, so a missing folder or
                // file leaves the update unstarted and no listener is told.
                if (files != null && files.length > 0) {
                    file = files[0];
                    Logger.addRecordToLog(TAG, "retrieveFile::::file:: " + file);

                    // Resets the transfer state so the first packet covers file bytes 0 to 11
                    // inclusive.
                    packetNo = 0;
                    packetStartIndex = 0;
                    packetEndIndex = 11;

                    long l = file.length();
                    // Rounds up: a 30-byte file gives 30 % 12 = 6, so the count is (int)(2.5 + 1)
                    // = 3, two full packets plus one remainder; a 24-byte file gives exactly 2.
                    if (l % 12 > 0) {
                        packetMaxCount = (int) (l / 12.0 + 1);
                    } else {
                        packetMaxCount = (int) (l / 12.0);
                    }
                    // initial call to update information.
                    if (packetNo == 0) {
                        // The command carries the count and tags the write UPDATE_MCU, so the
                        // device's acknowledgement enters the UPDATE_MCU case while packetNo is
                        // still 0.
                        updateCommandFirmware(Constants.UPDATE_MCU, packetMaxCount);
                    }
                }
            }
        }
    }

    /**
     * To keep track on all the activity on the page. usually data value returned by the response will trigger ACTION_DATA_AVAILABLE value
     *
     * @param bleOperationListener; value to set the activity name.
     */
    public void setBLEOperationListener(BLEOperationListener bleOperationListener, String value) {
        // The string is used only for logging; the new listener replaces any previous one.
        Logger.addRecordToLog(TAG, "setBLEOperationListener " + value);
        this.bleOperationListener = bleOperationListener;
    }

    /**
     * Dispatches each intent by action: connection changes update isConnected and notify the
     * listener, service discovery locates the private characteristics, device-information strings
     * are forwarded as they are, and data replies are decoded according to the tag of the last
     * write.
     */
    @Override
    public void onReceivedIntent(Intent intent) {
        String action = intent.getAction();
        Logger.addRecordToLog(TAG, "onReceivedIntent action: " + action);
        Logger.addRecordToLog(TAG, "onReceivedIntent action: " + action);
        if (BluetoothUtility.ACTION_GATT_CONNECTED.equals(action)) {
            Logger.addRecordToLog(TAG, "ACTION_GATT_CONNECTED: " + action);
            isConnected = true;
            if (bleOperationListener != null) {
                bleOperationListener.onConnectionStatusChange(ConnectionStatus.STATE_CONNECTED);
            }
        } else if (BluetoothUtility.ACTION_GATT_DISCONNECTED.equals(action)) {
            Logger.addRecordToLog(TAG, "ACTION_GATT_DISCONNECTED: " + action);
            isConnected = false;
            if (bleOperationListener != null) {
                bleOperationListener.onConnectionStatusChange(ConnectionStatus.STATE_DISCONNECTED);
            }
        } else if (BluetoothUtility.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {

            // The listener hears about discovery before the characteristics are looked up, so on a
            // first discovery a write issued from within that callback still finds
            // characteristicReadWrite unset.
            if (bleOperationListener != null) {
                bleOperationListener.onDataAvailable(BluetoothUtility.ACTION_GATT_SERVICES_DISCOVERED);
            }

            BluetoothUtility bluetoothUtility = BluetoothUtility.getInstance(context);
            List<BluetoothGattService> serviceList = null;
            if (bluetoothUtility != null) {
                serviceList = bluetoothUtility.getSupportedGattServices();
            }

            findMldpGattService(serviceList);
        } else if (BluetoothUtility.ACTION_DATA_AVAILABLE.equals(action)) {

            // Requires a listener and a recorded operation: unlike the other branches, this one
            // calls the listener directly and switches on from.
            byte[] dataValue = intent.getByteArrayExtra(BluetoothUtility.EXTRA_DATA);
            Logger.addRecordToLog(TAG, "dataValue: " + Arrays.toString(dataValue));
            Logger.addRecordToLog(TAG, "onReceivedIntent dataValue: " + Arrays.toString(dataValue));

            int packetNumber = 0;
            int RC = 0;
            bleOperationListener.onDataAvailable(BluetoothUtility.ACTION_DATA_AVAILABLE);

            // Every case reads fixed offsets, so a reply shorter than the highest index a case
            // uses throws ArrayIndexOutOfBoundsException.
            switch (from) {
                // Byte 14 is the device type and bytes 15 to 17 are year, month and day, with
                // month and day padded to two digits after a prefix taken from resources; bytes 3
                // to 14 go to the listener as a 12-byte array, so byte 14 appears in both.
                case Constants.READ_INFO:
                    Logger.addRecordToLog(TAG, "READ INFO: " + Arrays.toString(dataValue));
                    int deviceType = unsignedByteToInt(dataValue[14]);
                    String year = String.valueOf(unsignedByteToInt(dataValue[15]));
                    DecimalFormat formatter = new DecimalFormat("00");
                    String month = formatter.format(unsignedByteToInt(dataValue[16]));
                    String day = formatter.format(unsignedByteToInt(dataValue[17]));
                    String firmwareVersion = context.getResources().getString(R.string.val_20) + year + "-" + month + "-" + day;
                    byte[] privateVersions = {dataValue[3], dataValue[4], dataValue[5], dataValue[6], dataValue[7], dataValue[8],
                            dataValue[9], dataValue[10], dataValue[11], dataValue[12], dataValue[13], dataValue[14]};

                    bleOperationListener.onReceivedToolData(deviceType, firmwareVersion, privateVersions, dataValue);
                    break;

                // Reply to the end frame: success uses the same test as data packets but packetNo
                // is not advanced; on failure writeMCU sees packetNo equal to packetMaxCount + 1
                // and resends the end frame.
                case Constants.END_MCU:
                    Logger.addRecordToLog(TAG, action);
                    int mode = unsignedByteToInt(dataValue[0]);
                    RC = unsignedByteToInt(dataValue[1]);
                    packetNumber = unsignedByteToInt(dataValue[2]);
                    // The echoed packet number is big-endian in bytes 3 and 4, so 0x01 followed by
                    // 0x2C gives 300.
                    int pack = (unsignedByteToInt(dataValue[3]) << 8) | unsignedByteToInt(dataValue[4]);
                    // A reply counts as success only when the echoed number equals packetNo and
                    // mode, result code and byte 2 hold 0x40, 6 and 0x75.
                    if (packetNo == pack && mode == 0x40 && RC == 6 && packetNumber == 0x75) {
                        progress = (packetNo * 100) / packetMaxCount;
                        countUpdate = 0;
                        bleOperationListener.onEndMCU(true);
                    } else if (countUpdate < 50) {
                        ++countUpdate;
                        writeMCU("", packetStartIndex, packetEndIndex);
                        bleOperationListener.onUpdateMCU(true, progress);
                    } else {
                        bleOperationListener.onUpdateMCU(false, progress);
                    }
                    break;

                // Acknowledgement of the update command or of a full data packet. On success
                // packetNo is incremented before writeMCU, so the next frame carries the new
                // number and covers the current start to end range, and the range then moves 12
                // bytes ahead. For a 30-byte file: ack 0 sends bytes 0 to 11 as packet 1 with
                // progress 0, ack 1 sends 12 to 23 as packet 2 with progress 33, and ack 2 reaches
                // packetNo 3, which writeMCU turns into the remainder frame.
                case Constants.UPDATE_MCU:
                    mode = unsignedByteToInt(dataValue[0]);
                    RC = unsignedByteToInt(dataValue[1]);
                    packetNumber = unsignedByteToInt(dataValue[2]);
                    pack = (unsignedByteToInt(dataValue[3]) << 8) | unsignedByteToInt(dataValue[4]);
                    Logger.addRecordToLog(TAG, "packetNo: " + packetNo);
                    if (packetNo == pack && mode == 0x40 && RC == 6 && packetNumber == 0x75) {
                        // operation is success
                        progress = (packetNo * 100) / packetMaxCount;
                        Log.e(TAG, "progress:  " + progress);
                        packetNo++;
                        countUpdate = 0;
                        writeMCU(Constants.UPDATE_MCU, packetStartIndex, packetEndIndex);
                        packetStartIndex = packetStartIndex + 12;
                        packetEndIndex = packetStartIndex + 11;
                        bleOperationListener.onUpdateMCU(true, progress);
                    } else if (countUpdate < 50) {
                        ++countUpdate;
                        writeMCU(Constants.UPDATE_MCU, packetStartIndex - 12, packetEndIndex - 12);
                        bleOperationListener.onUpdateMCU(true, progress);
                    } else {
                        bleOperationListener.onUpdateMCU(false, progress);
                    }
                    break;

                // Acknowledgement of the padded last packet. On success packetNo becomes
                // packetMaxCount + 1, so writeMCU sends the end frame tagged END_MCU despite the
                // empty tag passed here; for the 30-byte file, ack 3 gives progress 100 and
                // packetNo 4.
                case Constants.REMAINDER_MCU:
                    mode = unsignedByteToInt(dataValue[0]);
                    RC = unsignedByteToInt(dataValue[1]);
                    packetNumber = unsignedByteToInt(dataValue[2]);
                    pack = (unsignedByteToInt(dataValue[3]) << 8) | unsignedByteToInt(dataValue[4]);
                    if (packetNo == pack && mode == 0x40 && RC == 6 && packetNumber == 0x75) {
                        // operation is success
                        progress = (packetNo * 100) / packetMaxCount;
                        packetNo++;
                        countUpdate = 0;
                        writeMCU("", packetStartIndex, packetEndIndex);
                        packetStartIndex = packetStartIndex + 12;
                        packetEndIndex = packetStartIndex + 11;
                        bleOperationListener.onUpdateMCU(true, progress);
                    } else if (countUpdate < 50) {
                        ++countUpdate;
                        // A retry keeps packetNo at packetMaxCount, so writeMCU rebuilds the
                        // remainder frame from start-12, which is byte 24 for the 30-byte file.
                        writeMCU(Constants.REMAINDER_MCU, packetStartIndex - 12, packetEndIndex - 12);
                        bleOperationListener.onUpdateMCU(true, progress);
                    } else {
                        bleOperationListener.onUpdateMCU(false, progress);
                    }
                    break;
                // Each calibration reply passes one raw status byte to the listener: byte 3 for
                // the mode, low and high steps, and byte 2 for the confirmation.
                case Constants.CALIBRATION_MODE:
                    Logger.addRecordToLog(TAG, "READ INFO: " + Arrays.toString(dataValue));
                    byte calibrationMode = dataValue[3];
                    bleOperationListener.onCalibrationMode(calibrationMode);
                    break;
                case Constants.LOW_CALIBRATION:
                    byte lowCalibrationStatus = dataValue[3];
                    bleOperationListener.onLowCalibration(lowCalibrationStatus);
                    break;
                case Constants.HIGH_CALIBRATION:
                    byte highCalibrationStatus = dataValue[3];
                    bleOperationListener.onHighCalibration(highCalibrationStatus);
                    break;
                case Constants.CONFIRM_CALIBRATION:
                    byte calibrationStatus = dataValue[2];
                    bleOperationListener.onConfirmCalibration(calibrationStatus);
                    break;

                // Byte 3 carries the status of the firmware-update mode request.
                case Constants.FIRMWARE_UPDATE_MODE:
                    byte firmwareUpdateStatus = dataValue[3];
                    Logger.addRecordToLog(TAG + " firmwareUpdateStatus", String.valueOf(firmwareUpdateStatus));
                    bleOperationListener.onFirmwareUpdate(firmwareUpdateStatus);
                    break;
                // Replies to a normal-mode request, and replies under any unknown tag, get no
                // handling beyond the onDataAvailable notice above.
                case Constants.NORMAL_MODE:
                default:
                    break;
            }
        } else if (BluetoothUtility.ACTION_DEVICE_INFO_AVAILABLE.equals(action)) {
            Logger.addRecordToLog(TAG, "ACTION_DEVICE_INFO_AVAILABLE: " + action);
            // Device-information replies arrive as a string plus the characteristic UUID and are
            // forwarded without parsing.
            String dataValue = intent.getStringExtra(BluetoothUtility.EXTRA_DATA);
            String uuid = intent.getStringExtra(BluetoothUtility.CHAR_UUID);
            Log.i(TAG, "ACTION_DEVICE_INFO_AVAILABLE dataValue: " +
                    dataValue + ", charUUID: " + uuid);
            Logger.addRecordToLog(TAG, "ACTION_DEVICE_INFO_AVAILABLE dataValue: " +
                    dataValue + ", charUUID: " + uuid);

            if (bleOperationListener != null) {
                bleOperationListener.onDeviceInformation(dataValue, uuid);
            }
        }
    }

    /**
     * Scans the discovered services for the private service UUID, compared as a string, and within
     * it records the read/write characteristic and turns on notifications for the notify
     * characteristic. Only the first matching service is examined; a null list or no match leaves
     * characteristicReadWrite as it was.
     */
    private void findMldpGattService(List<BluetoothGattService> gattServices) {

        Log.i(TAG, "findMldpGattService: " + gattServices);
        Logger.addRecordToLog(TAG, "findMldpGattService: " + gattServices);

        if (gattServices == null) return;

        UUID uuid;

        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid();
            Log.i(TAG, "Service uuid: " + uuid);
            Logger.addRecordToLog(TAG, "Service uuid: " + uuid);

            if (uuid.toString().equals(BLEConstants.MAKO_PRIVATE_SERVICE)) {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                Log.i(TAG, "gattCharacteristic list size: " + gattCharacteristics.size());
                Logger.addRecordToLog(TAG, "gattCharacteristic list size: " + gattCharacteristics.size());

                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid();
                    Log.i(TAG, "gattCharacteristic uuid: " + uuid);
                    Logger.addRecordToLog(TAG, "gattCharacteristic uuid: " + uuid);
                    if (uuid.toString().equals(BLEConstants.MAKO_CHARACTERISTIC_READ_WRITE)) {
                        Log.i(TAG, "gattCharacteristic initializing characteristicReadWrite");
                        Logger.addRecordToLog(TAG, "gattCharacteristic initializing characteristicReadWrite");
                        characteristicReadWrite = gattCharacteristic;
                    } else if (uuid.toString().equals(BLEConstants.MAKO_CHARACTERISTIC_NOTIFY)) {
                        Log.i(TAG, "gattCharacteristic initializing characteristicNotify");
                        Logger.addRecordToLog(TAG, "gattCharacteristic initializing characteristicNotify");
                        Logger.addRecordToLog(TAG, "gattCharacteristic initializing characteristicNotify");
                        // Check characteristic property
                        final int charaProp = gattCharacteristic.getProperties();
                        // Notifications are requested only when the characteristic advertises the
                        // notify property.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            BluetoothUtility.getInstance(context).setCharacteristicNotification(
                                    gattCharacteristic, true);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Sends the four-byte information request; its reply is decoded by the READ_INFO case only
     * when the caller passes that tag as operation. The last byte is the checksum of the first
     * three: 0x21 + 0x04 + 0x50 = 0x75.
     */
    public void readToolInformation(final String operation) {

        Log.w(TAG, " readToolInformation: " + operation);
        Logger.addRecordToLog(TAG, " readToolInformation: " + operation);

        byte[] command = new byte[]{0x21, 0x04, 0x50, 0x75}; // Header, Length, Command, Checksum

        writeValue(command, operation);
    }

    /**
     * Mode-change requests share the 0x21 header and length 4 and differ only in the command byte
     * and its checksum, here 0x21 + 0x04 + 0x42 = 0x67.
     */
    public void sendModeChangeRequestToCalibration(final String operation) {

        Log.w(TAG, " sendModeChangeRequestToCalibration");
        Logger.addRecordToLog(TAG, " sendModeChangeRequestToCalibration");

        byte[] command = new byte[]{0x21, 0x04, 0x42, 0x67}; // Header, Length, Command, Checksum

        writeValue(command, operation);
    }

    /**
     * Same frame with command 0x43, so the checksum is 0x21 + 0x04 + 0x43 = 0x68.
     */
    public void sendModeChangeRequestToNormal(final String operation) {

        Log.w(TAG, " sendModeChangeRequestToNormal");
        Logger.addRecordToLog(TAG, " sendModeChangeRequestToNormal");

        byte[] command = new byte[]{0x21, 0x04, 0x43, 0x68}; // Header, Length, Command, Checksum

        writeValue(command, operation);
    }

    /**
     * Same frame with command 0x44; when this tag is passed, the FIRMWARE_UPDATE_MODE case reads
     * the status from the reply.
     */
    public void sendModeChangeRequestToFirmwareUpdate(final String operation) {

        Log.w(TAG, " sendModeChangeRequestToFirmwareUpdate");
        Logger.addRecordToLog(TAG, " sendModeChangeRequestToFirmwareUpdate");

        byte[] command = new byte[]{0x21, 0x04, 0x44, 0x69}; // Header, Length, Command, Checksum

        writeValue(command, operation);
    }

    /**
     * Builds a nine-byte frame from the flag isUp, cut to its low eight bits, and bytes 15 to 17
     * of deviceInformation, the positions READ_INFO decodes as year, month and day, so the array
     * must hold at least 18 bytes. The calendar date read here is only logged.
     */
    public void setCalibrationData(final String operation, int isUp, byte[] deviceInformation) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yy");
        int thisYear = Integer.parseInt(simpleDateformat.format(calendar.getTime()));
        Log.d(TAG, "# thisYear : " + thisYear);
        int thisMonth = calendar.get(Calendar.MONTH);
        Log.d(TAG, "@ thisMonth : " + thisMonth);
        int thisDay = calendar.get(Calendar.DATE);
        Log.d(TAG, "$ thisDay : " + thisDay);
        // The checksum is taken over this array while index 8 is still 0, so it covers the first
        // eight bytes; the frame actually sent is rebuilt with the sum in that slot.
        byte[] command = new byte[9];
        command[0] = 0x23; // Header
        command[1] = 0x09; // Length
        command[2] = 0x41; // Command
        command[3] = 0x00;
        command[4] = (byte) isUp;
        command[5] = deviceInformation[15];
        command[6] = deviceInformation[16];
        command[7] = deviceInformation[17];

        int sum = calculateChecksumFor(command);
        Log.e(TAG, "setCalibrationData:::sum: " + sum);
        byte[] confirmCalibration = new byte[]{0x23, 0x09, 0x41, 0x00, (byte) isUp,
                deviceInformation[15], deviceInformation[16], deviceInformation[17],
                (byte) sum};

        writeValue(confirmCalibration, operation);
    }

    /**
     * Sends a 19-byte frame, matching its length byte 0x13, made of the first 12 bytes of
     * confirmCalibrationData followed by the current two-digit year, month and day; the input must
     * hold at least 12 bytes.
     */
    public void setConfirmCalibrationData(final String operation, byte[] confirmCalibrationData) {

        Calendar calendar = Calendar.getInstance();
        // The yy pattern yields only the last two digits of the year, which fit in one byte.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yy");
        int thisYear = Integer.parseInt(simpleDateformat.format(calendar.getTime()));
        Log.d(TAG, "# thisYear : " + thisYear);
        int thisMonth = calendar.get(Calendar.MONTH);
        Log.d(TAG, "@ thisMonth : " + thisMonth);
        int thisDay = calendar.get(Calendar.DATE);
        Log.d(TAG, "$ thisDay : " + thisDay);
        byte[] command = new byte[18];
        command[0] = 0x25; // Header
        command[1] = 0x13; // Length
        command[2] = 0x53; // Command
        command[3] = confirmCalibrationData[0];
        command[4] = confirmCalibrationData[1];
        command[5] = confirmCalibrationData[2];
        command[6] = confirmCalibrationData[3];
        command[7] = confirmCalibrationData[4];
        command[8] = confirmCalibrationData[5];
        command[9] = confirmCalibrationData[6];
        command[10] = confirmCalibrationData[7];
        command[11] = confirmCalibrationData[8];
        command[12] = confirmCalibrationData[9];
        command[13] = confirmCalibrationData[10];
        command[14] = confirmCalibrationData[11];
        command[15] = (byte) thisYear;
        // Calendar.MONTH counts from 0, so 1 is added to send months as 1 to 12.
        command[16] = (byte) (thisMonth + 1);
        command[17] = (byte) thisDay;

        // The 18 filled bytes are summed first, and the sum is appended as the nineteenth byte of
        // the frame that is sent.
        int sum = calculateChecksumFor(command);
        Log.e(TAG, "setCalibrationData:::sum: " + sum);
        Logger.addRecordToLog(TAG, "setCalibrationData:::sum: " + sum);

        byte[] confirmCalibration = new byte[]{0x25, 0x13, 0x53, confirmCalibrationData[0],
                confirmCalibrationData[1], confirmCalibrationData[2], confirmCalibrationData[3],
                confirmCalibrationData[4], confirmCalibrationData[5], confirmCalibrationData[6],
                confirmCalibrationData[7], confirmCalibrationData[8], confirmCalibrationData[9],
                confirmCalibrationData[10], confirmCalibrationData[11], (byte) thisYear,
                (byte) (thisMonth + 1), (byte) thisDay, (byte) sum};

        Log.e("WRITE Value", Arrays.toString(confirmCalibration));
        Logger.addRecordToLog("WRITE Value", Arrays.toString(confirmCalibration));

        writeValue(confirmCalibration, operation);
    }

    /**
     * Chooses the next firmware frame from packetNo and the file length: a full 12-byte packet
     * while packetNo is at most packetMaxCount when the length divides by 12, or at most
     * packetMaxCount - 1 when it does not; the padded remainder when packetNo equals
     * packetMaxCount; the end frame at packetMaxCount + 1; nothing beyond that. The whole file is
     * read again on every call, and I/O or interrupt errors are only logged, with no listener
     * call.
     */
    private void writeMCU(String operationStatus, int start, int end) {
        Log.e(TAG, "writeMCU:::");
        Logger.addRecordToLog(TAG, "writeMCU:::");
        // Nothing is sent before the update command is acknowledged, because packetNo is 0 until
        // then, nor when no file was found.
        if (file != null && packetNo > 0) {

            int mod = (int) (file.length() % 12);
            // The buffer is sized from the file length; the count returned by read is only logged.
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                int read = fis.read(bytes);
                Log.i(TAG, "writeMCU:::: read bytes " + read);
                Logger.addRecordToLog(TAG, "writeMCU:::: read bytes " + read);

                if (mod == 0) {
                    // packetNo is at most max count: the last packet is a whole one
                    if (packetNo <= packetMaxCount) {
                        byte[] subBytes = Arrays.copyOfRange(bytes, start, end + 1);
                        // The calling thread pauses 50 ms before each data frame is written.
                        Thread.sleep(50);
                        sendFirmwareUpdateData(operationStatus, subBytes);
                    } else {
                        if (packetNo == packetMaxCount + 1) {
                            sendEndCommand(Constants.END_MCU);
                        }
                    }

                } else if (mod > 0) {
                    // With a partial last chunk, packetMaxCount includes that chunk, so full
                    // packets stop one number earlier.
                    if (packetNo <= packetMaxCount - 1) {
                        byte[] subBytes = Arrays.copyOfRange(bytes, start, end + 1);
                        Thread.sleep(50);
                        sendFirmwareUpdateData(operationStatus, subBytes);
                    } else {
                        if (packetNo == packetMaxCount) {
                            // Takes only the mod real bytes, for example bytes 24 to 29 of a
                            // 30-byte file; the tag passed in is replaced by REMAINDER_MCU so the
                            // reply reaches that case.
                            byte[] remainingBytes = Arrays.copyOfRange(bytes, start, start + mod);
                            sendFirmwareRemainderData(Constants.REMAINDER_MCU, remainingBytes, mod);
                        } else if (packetNo == packetMaxCount + 1) {
                            // The end frame is tagged END_MCU whatever tag the caller passed, in
                            // this branch and in the one for lengths that divide by 12.
                            sendEndCommand(Constants.END_MCU);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                System.out.println("File Not Found.");
                Log.i(TAG, "FileNotFoundException: ", e);
                Logger.addRecordToLog(TAG, "FileNotFoundException: " + e);
            } catch (IOException e1) {
                System.out.println("Error Reading The File.");
                Log.i(TAG, "IOException: ", e1);
                Logger.addRecordToLog(TAG, "IOException: " + e1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still detect the
                // interruption.
                Thread.currentThread().interrupt();
                Log.i(TAG, "InterruptedException: ", e);
                Logger.addRecordToLog(TAG, "InterruptedException: " + e);
            }
        }
    }

    /**
     * Sends the last, partial packet padded with 0xFF up to 12 data bytes, followed by the checksum.
     */
    private void sendFirmwareRemainderData(String operationStatus, byte[] data, int dataLength) {

        Log.w(TAG, " sendFirmwareRemainderData");
        Logger.addRecordToLog(TAG, " sendFirmwareRemainderData");

        // The packet number is split into high and low bytes, high first, the same order in which
        // replies are decoded into pack.
        byte l8PacketCount = (byte) (packetNo & 0xff);
        byte h8PacketCount = (byte) ((packetNo >> 8) & 0xff);

        // With dataLength 6 the padding is six bytes of 0xFF, so the frame keeps the 17-byte body
        // and 0x12 length of a full packet; from writeMCU, dataLength is between 1 and 11.
        int paddingLength = 12 - dataLength;
        byte[] padding = new byte[paddingLength];

        for (int i = 0; i < paddingLength; i++) {
            padding[i] = (byte) 0xFF;
        }

        byte[] initialPackets = new byte[]{0x21, 0x12, 0x55, h8PacketCount, l8PacketCount};

        ByteBuffer buffer = ByteBuffer.allocate(initialPackets.length + data.length + paddingLength);
        final byte[] requestPacket = buffer.put(initialPackets).
                put(data).put(padding).array();

        // Summing signed bytes and masking with 0xff gives the same low byte as an unsigned sum,
        // so the checksum is the sum of all 17 body bytes modulo 256.
        int sum = calculateChecksumFor(requestPacket);
        byte checksum = (byte) (sum & 0xff);
        Log.e(TAG, "sendFirmwareRemainderData:::checksum: " + checksum);
        Logger.addRecordToLog(TAG, "sendFirmwareRemainderData:::checksum: " + checksum);

        buffer = ByteBuffer.allocate(requestPacket.length + 1);
        final byte[] requestFinalPacket = buffer.put(requestPacket).
                put(checksum).array();
        Log.e(TAG, "sendFirmwareRemainderData:::requestPacket: " + Arrays.toString(requestFinalPacket));
        Logger.addRecordToLog(TAG, "sendFirmwareRemainderData:::requestPacket: " + Arrays.toString(requestFinalPacket));

        writeValue(requestFinalPacket, operationStatus);
    }

    /**
     * Frames a full chunk as header 0x21, length 0x12, command 0x55, packet number high and low,
     * the data and then a checksum, which makes 18 bytes for a 12-byte chunk.
     */
    private void sendFirmwareUpdateData(String operationStatus, byte[] data) {

        Log.w(TAG, " sendFirmwareUpdateData");
        Logger.addRecordToLog(TAG, " sendFirmwareUpdateData");

        byte l8PacketCount = (byte) (packetNo & 0xff);
        byte h8PacketCount = (byte) ((packetNo >> 8) & 0xff);

        byte[] initialPackets = new byte[]{0x21, 0x12, 0x55, h8PacketCount, l8PacketCount};
        // the header takes 5 bytes ahead of the data
        ByteBuffer buffer = ByteBuffer.allocate(5 + data.length);

        final byte[] requestPacket = buffer.put(initialPackets).
                put(data).array();

        int sum = calculateChecksumFor(requestPacket);
        byte checksum = (byte) (sum & 0xff);
        Log.e(TAG, "sendFirmwareUpdateData:::checksum: " + checksum);

        // A second, one-byte-longer buffer is needed because ByteBuffer.allocate fixes the size,
        // and the checksum exists only after the body is assembled.
        buffer = ByteBuffer.allocate(requestPacket.length + 1);
        final byte[] requestFinalPacket = buffer.put(requestPacket).
                put(checksum).array();
        Log.e(TAG, "sendFirmwareUpdateData:::: request Packet: " + Arrays.toString(requestFinalPacket));

        writeValue(requestFinalPacket, operationStatus);
    }

    /**
     * The end frame has the data packet layout but all 12 data bytes are 0xFF; it carries
     * packetNo, which is packetMaxCount + 1 when the frame is reached through writeMCU.
     */
    private void sendEndCommand(String operationStatus) {

        Log.w(TAG, " sendEndCommand");

        byte l8PacketCount = (byte) (packetNo & 0xff);
        byte h8PacketCount = (byte) ((packetNo >> 8) & 0xff);

        byte[] initialPackets = new byte[]{0x21, 0x12, 0x55, h8PacketCount, l8PacketCount};
        byte[] endPackets = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

        // 5 header bytes followed by 12 end bytes
        ByteBuffer buffer = ByteBuffer.allocate(17);

        final byte[] requestPacket = buffer.put(initialPackets).
                put(endPackets).array();

        int sum = calculateChecksumFor(requestPacket);
        byte checksum = (byte) (sum & 0xff);
        Log.e(TAG, "sendEndCommand:::checksum: " + checksum);

        buffer = ByteBuffer.allocate(requestPacket.length + 1);
        final byte[] requestFinalPacket = buffer.put(requestPacket).
                put(checksum).array();
        Log.e(TAG, "sendEndCommand:::requestPacket: " + Arrays.toString(requestFinalPacket));

        writeValue(requestFinalPacket, operationStatus);
    }

    /**
     * Announces the transfer with a six-byte frame holding the packet count high byte first, so a
     * count above 65535 loses its upper bits. For packetCount 3 the body is 0x21, 0x06, 0x54,
     * 0x00, 0x03 and the checksum is 0x7E.
     */
    private void updateCommandFirmware(String from, int packetCount) {

        Log.w(TAG, " updateCommandFirmware");

        byte l8PacketCount = (byte) (packetCount & 0xff);
        byte h8PacketCount = (byte) ((packetCount >> 8) & 0xff);

        byte[] sendingValue = new byte[]{0x21, 0x06, 0x54, h8PacketCount, l8PacketCount};

        int sum = calculateChecksumFor(sendingValue);
        Log.e(TAG, "updateCommandFirmware:::sum: " + sum);
        Logger.addRecordToLog(TAG, "updateCommandFirmware:::sum: " + sum);

        byte[] updateCommand = new byte[]{0x21, 0x06, 0x54, h8PacketCount, l8PacketCount, (byte) sum};

        Log.e(TAG, "updateCommandFirmware:::requestPacket: " + Arrays.toString(updateCommand));
        Logger.addRecordToLog(TAG, "updateCommandFirmware:::requestPacket: " + Arrays.toString(updateCommand));

        writeValue(updateCommand, from);
    }

    /**
     * Adds the bytes as signed values and keeps the low eight bits, which equals the unsigned sum
     * modulo 256; 0x21, 0x04, 0x50 sum to 117, returned as 0x75, and a 0xFF byte counts as -1 yet
     * still yields the right low byte. Callers pass the frame without its checksum byte, or with
     * that slot still 0.
     */
    private int calculateChecksumFor(byte[] commandBytes) {

        int result = 0;

        for (byte commandByte : commandBytes) {
            result = result + commandByte;
        }

        result = result & 0xff;

        return result;
    }

    /**
     * Records the operation tag before writing so the reply is decoded by the matching case; the
     * tag is stored even when the characteristic is missing and nothing is sent.
     */
    private void writeValue(final byte[] command, String from) {

        this.from = from;
        Logger.addRecordToLog(TAG, "writeValue from: " + from);
        Logger.addRecordToLog(TAG, "writeValue command: " + Arrays.toString(command));

        if (characteristicReadWrite == null) {
            Logger.addRecordToLog(TAG, "writeValue characteristic is null");
        } else {
            Logger.addRecordToLog(TAG, "writeValue characteristic is not null");
            characteristicReadWrite.setValue(command);
            if (BluetoothUtility.getInstance(context) != null) {
                BluetoothUtility.getInstance(context).writeCharacteristic(characteristicReadWrite);
            }
        }
    }

    /**
     * Requests a read of the read/write characteristic; before discovery has found it, this only
     * logs.
     */
    public void readValue() {
        if (characteristicReadWrite == null) {
            Log.w(TAG, "readValue characteristic is null");
            Logger.addRecordToLog(TAG, "readValue characteristic is null");
        } else {
            BluetoothUtility.getInstance(context).
                    readCharacteristic(characteristicReadWrite);
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Asks BluetoothUtility to connect; isConnected changes only when onReceivedIntent sees the
     * connected action, and any exception thrown here is only logged.
     */
    public void connectDevice() {
        Log.i(TAG, "connectDevice isConnected: " + isConnected);
        Logger.addRecordToLog(TAG, "connectDevice isConnected: " + isConnected);
        try {
            BluetoothUtility bluetoothUtility = BluetoothUtility.getInstance(context);
            if (bluetoothUtility != null) {
                bluetoothUtility.connect(bluetoothDevice);
            }

        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
            Logger.addRecordToLog(TAG, e.getMessage() + e);
        }
    }

    /**
     * Exceptions are caught and logged, including the one raised when BluetoothUtility returns no
     * instance.
     */
    public void disconnectDevice() {
        try {
            Log.i(TAG, "disconnectDevice::: " + bluetoothDevice);
            Logger.addRecordToLog(TAG, "disconnectDevice::: " + bluetoothDevice);
            BluetoothUtility bluetoothUtility = BluetoothUtility.getInstance(context);
            bluetoothUtility.disconnect(bluetoothDevice);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
            Logger.addRecordToLog(TAG, e.getMessage() + e);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the context used for preferences, resources, files and BluetoothUtility lookups;
     * the listener registration made in the constructor is not repeated.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    /**
     * Masks away sign extension, so (byte) 0xF0, which is -16, becomes 240.
     */
    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
}
