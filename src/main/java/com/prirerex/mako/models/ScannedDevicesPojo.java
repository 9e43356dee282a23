/*
 * Holds one scanned device's id, signal strength, model, serial number, firmware version, address
 * and raw scan record, and can be passed between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor must write and read the fields in the same order. Equality
 * and hashing depend only on the address. Two scans of one device with different RSSI values
 * therefore compare equal, and sets or list lookups treat them as one entry.
 */
package com.prirerex.mako.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ScannedDevicesPojo implements Parcelable {

    private String id;
    private int rssi;
    private String model;
    private String serialNo;
    private double version;
    private String address;
    private byte[] scanRecordBytes;




    public ScannedDevicesPojo(String id, int rssi, String model, String serialNo, double version, String address, byte[] scanRecord) {
        this.id = id;
        this.rssi = rssi;
        this.model = model;
        this.serialNo = serialNo;
        this.version = version;
        this.address = address;
        this.scanRecordBytes = scanRecord;
    }

    /**
     * Used only by CREATOR; reads the values back in the exact sequence writeToParcel writes them:
     * id, rssi, model, serialNo, version, address.
     */
    private ScannedDevicesPojo(Parcel in) {
        id = in.readString();
        rssi = in.readInt();
        model = in.readString();
        serialNo = in.readString();
        version = in.readDouble();
        address = in.readString();


    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }


    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field comes back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(rssi);
        dest.writeString(model);
        dest.writeString(serialNo);
        dest.writeDouble(version);
        dest.writeString(address);


    }

    public static final Creator<ScannedDevicesPojo> CREATOR = new Creator<ScannedDevicesPojo>() {
        @Override
        public ScannedDevicesPojo createFromParcel(Parcel in) {
            return new ScannedDevicesPojo(in);
        }

        @Override
        public ScannedDevicesPojo[] newArray(int size) {
            return new ScannedDevicesPojo[size];
        }
    };

    /**
     * Compares only address; rssi, model and the other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScannedDevicesPojo) {
            ScannedDevicesPojo cObj = (ScannedDevicesPojo) obj;
            return cObj.address.equals(this.address);
        }
        return false;
    }

    /**
     * Starts from 7 and mixes in the address hash, which matches equals. For example, an address
     * whose hashCode is 10 gives 17*7+10 = 129, and a null address gives 119.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + (this.address != null ? this.address.hashCode() : 0);
        return hash;
    }

    public byte[] getScanRecordBytes() {
        return scanRecordBytes;
    }

    public void setScanRecordBytes(byte[] scanRecordBytes) {
        this.scanRecordBytes = scanRecordBytes;
    }

    @Override
    public String toString() {
        return "ScannedDevicesPojo{" +
                "id='" + id + '\'' +
                ", rssi=" + rssi +
                ", model='" + model + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", version=" + version +
                ", address='" + address + '\'' +
                ", scanRecordBytes=" + Arrays.toString(scanRecordBytes) +
                '}';
    }
}
