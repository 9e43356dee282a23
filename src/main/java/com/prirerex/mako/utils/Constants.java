/*
 * Fixed string labels for device modes, calibration and firmware-update steps and info fields,
 * plus one byte value, all shared as compile-time constants.
 */
package com.prirerex.mako.utils;

public class Constants {

    public static final String FIRMWARE_UPDATE_MODE = "Firmware Update Mode";
    public static final String CALIBRATION_MODE = "Calibration Mode";
    public static final String NORMAL_MODE = "Normal Mode";
    public static final String MODEL = "Model";
    public static final String SERIAL_NO = "Serial No";
    public static final String LOW_CALIBRATION = "Low Calibration";
    public static final String HIGH_CALIBRATION = "High Calibration";
    public static final String REMAINDER_MCU = "Remainder MCU";
    public static final String UPDATE_MCU = "Update MCU";
    public static final String READ_INFO = "Read Info";
    public static final String CONFIRM_CALIBRATION = "Confirm Calibration";
    public static final String END_MCU = "End MCU";
    public static final String MODEL_FIRMWARE_VERSION = "Model Firmware Version";
    public static final String USER_PASSWORD = "USERPASSWORD";
    /**
     * Casting 255 to byte yields -1, so compare it with raw byte values rather than with the int
     * 255.
     */
    public static final byte ERROR_BYTE = (byte) 255;
}
