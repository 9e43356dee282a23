// Stand-in for the tool (a Bluetooth LE device that can't be had here), through Robolectric's
// Bluetooth shadows. It advertises to the app's LE scans (name MODEL-SERIAL, the service UUID, a scan
// record whose bytes 14 and 15 carry its flags), accepts the GATT connection, offers the service with
// its read/write and notify characteristics, and answers each frame the app writes from its own
// state: its mode, calibration points, calibration date and the firmware packets it has received.
// Frames with a bad header, length or checksum get no answer (a firmware packet gets a refusal).
package com.prirerex.mako.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ToolStandIn {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID READ_WRITE = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFICATION_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int NORMAL = 0, CALIBRATION = 1, FIRMWARE_UPDATE = 2;
    private static final byte ACK = 0x06, NAK = 0x15;

    public final String address, model, serial;
    public int rssi = -45;
    /** Marks the tool in its scan record (byte 15 = 0xff): the app must not connect. */
    public boolean flagged;
    /** Hardware, bootloader and firmware version bytes; the last one is the device type. */
    public final byte[] versions = {1, 2, 0, 3, 1, 4, 0, 0, 1, 0, 0, 7};
    /** The firmware date: year (yy), month, day. */
    public int year = 24, month = 1, day = 15;
    public int mode = NORMAL;
    /** Calibration points in tenths; -1 until set. */
    public int lowPoint = -1, highPoint = -1;
    /** yy, mm, dd of the last confirmed calibration. */
    public byte[] calibrationDate;
    /** The firmware image received, packet by packet, and whether its end packet has come. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    public boolean imageComplete;
    /** A packet number the tool refuses, and one after which it goes out of range; -1 for none. */
    public int refusePacket = -1, dropAfterPacket = -1;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    private int packetCount, nextPacket;
    private boolean connected;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final Handler air = new Handler(Looper.getMainLooper());

    public ToolStandIn(String address, String model, String serial) {
        this.address = address;
        this.model = model;
        this.serial = serial;
        shadowOf(device()).setGattConnectionInterceptor(this::attach);
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Sends the advertisement to every active scan whose filters let it through, times times over. */
    public void advertise(int times) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanResult result = new ScanResult(device(), ScanRecord.parseFromBytes(scanRecord()), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            boolean matches = scan.scanFilters() == null || scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters() == null ? new ArrayList<ScanFilter>() : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            for (int i = 0; matches && i < times; i++) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    byte[] scanRecord() {
        byte[] name = (model + "-" + serial).getBytes();
        byte[] head = {0x02, 0x01, 0x06,                       // flags
                0x03, 0x03, (byte) 0xF0, (byte) 0xFF,           // the service UUID fff0
                0x09, (byte) 0xFF, 0x59, 0x00, (byte) year, (byte) month, (byte) day,
                0x00, (byte) (flagged ? 0xFF : 0x00), 0x00,     // manufacturer data; bytes 14 and 15 are the flags
                (byte) (name.length + 1), 0x09};                // complete local name
        byte[] record = Arrays.copyOf(head, head.length + name.length);
        System.arraycopy(name, 0, record, head.length, name.length);
        return record;
    }

    /** Runs inside connectGatt: offers the service and answers the app's writes. */
    private void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic readWrite = new BluetoothGattCharacteristic(READ_WRITE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(readWrite);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(READ_WRITE)) receive(c.getValue().clone());
            }
        });
        comeBack();
    }

    /** The tool comes (back) into range: the connection is reported a moment later. */
    public void comeBack() {
        air.post(() -> {
            connected = true;
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyConnection(address);
        });
    }

    /** The tool goes out of range. */
    public void drop() {
        connected = false;
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
    }

    /** Whether the app still holds an open connection to the tool. */
    public boolean isConnectionOpen() {
        return gatt != null && !((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed();
    }

    static int checksum(byte[] frame, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += frame[i];
        return sum & 0xff;
    }

    private void receive(byte[] f) {
        frames.add(f);
        if (!connected) return;
        boolean valid = f.length >= 4 && (f[1] & 0xff) == f.length && checksum(f, f.length - 1) == (f[f.length - 1] & 0xff)
                && (f[0] == 0x21 || f[0] == 0x23 || f[0] == 0x25);
        int command = f.length > 2 ? f[2] : 0;
        if (!valid) {
            if (command == 0x55 && f.length > 4) answer(0x40, NAK, 0x75, f[3], f[4]);
            return;
        }
        switch (command) {
            case 0x50: // Read Info
                byte[] info = new byte[16];
                System.arraycopy(versions, 0, info, 0, 12);
                info[12] = (byte) year;
                info[13] = (byte) month;
                info[14] = (byte) day;
                reply(0x40, 0x13, 0x70, info);
                break;
            case 0x42: // calibration mode, entered from normal mode
                if (mode == NORMAL) mode = CALIBRATION;
                reply(0x40, 0x05, 0x62, new byte[]{(byte) mode, 0});
                break;
            case 0x43: // normal mode
                mode = NORMAL;
                reply(0x40, 0x05, 0x63, new byte[]{(byte) mode, 0});
                break;
            case 0x44: // firmware update mode, entered from normal mode
                if (mode == NORMAL) mode = FIRMWARE_UPDATE;
                reply(0x40, 0x05, 0x64, new byte[]{(byte) mode, 0});
                break;
            case 0x41: // a calibration point, in tenths, with the firmware date of Read Info
                reply(0x40, 0x05, 0x61, new byte[]{(byte) (calibrate(f) ? 1 : 0), 0});
                break;
            case 0x53: // confirm calibration: the version bytes and today's date
                boolean ok = Arrays.equals(Arrays.copyOfRange(f, 3, 15), versions) && highPoint >= 0;
                if (ok) calibrationDate = Arrays.copyOfRange(f, 15, 18);
                answer(0x40, 0x04, ok ? 1 : 0);
                break;
            case 0x54: // begin the update: the number of packets to come
                if (mode == FIRMWARE_UPDATE) {
                    packetCount = ((f[3] & 0xff) << 8) | (f[4] & 0xff);
                    nextPacket = 1;
                    image.reset();
                    imageComplete = false;
                }
                answer(0x40, mode == FIRMWARE_UPDATE ? ACK : NAK, 0x75, 0, 0);
                break;
            case 0x55: // a firmware packet: 12 bytes, or the end packet of 12 0xFF after the last
                packet(f);
                break;
            default:
                break;
        }
    }

    private boolean calibrate(byte[] f) {
        int value = f[4] & 0xff;
        boolean sameFirmware = f[5] == (byte) year && f[6] == (byte) month && f[7] == (byte) day;
        if (mode != CALIBRATION || !sameFirmware) return false;
        if (value == 0) {
            lowPoint = 0;
            return true;
        }
        if (value >= 80 && value <= 150 && lowPoint == 0) {
            highPoint = value;
            mode = NORMAL; // calibration complete
            return true;
        }
        return false;
    }

    private void packet(byte[] f) {
        int number = ((f[3] & 0xff) << 8) | (f[4] & 0xff);
        if (number == dropAfterPacket) {
            drop();
            return;
        }
        if (mode != FIRMWARE_UPDATE || number != nextPacket || number == refusePacket) {
            answer(0x40, NAK, 0x75, f[3], f[4]);
            return;
        }
        byte[] data = Arrays.copyOfRange(f, 5, 17);
        if (number == packetCount + 1) {
            for (byte b : data) if (b != (byte) 0xFF) {
                answer(0x40, NAK, 0x75, f[3], f[4]);
                return;
            }
            imageComplete = true;
            mode = NORMAL;
        } else {
            image.write(data, 0, data.length);
            nextPacket++;
        }
        answer(0x40, ACK, 0x75, f[3], f[4]);
    }

    private void reply(int header, int length, int command, byte[] payload) {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) header;
        frame[1] = (byte) length;
        frame[2] = (byte) command;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = (byte) checksum(frame, frame.length - 1);
        send(frame);
    }

    private void answer(int... bytes) {
        byte[] frame = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) frame[i] = (byte) bytes[i];
        frame[bytes.length] = (byte) checksum(frame, bytes.length);
        send(frame);
    }

    /** Notifies the answer, if the app has enabled notifications, a moment after the write. */
    private void send(byte[] frame) {
        air.post(() -> {
            BluetoothGattDescriptor config = notify.getDescriptor(NOTIFICATION_CONFIG);
            if (connected && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notify.setValue(frame);
                app.onCharacteristicChanged(gatt, notify);
            }
        });
    }
}
