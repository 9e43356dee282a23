/*
 * Exercises the tool list, connecting, tool information, the recovery of a lost tool, task removal
 * and crash handling, against ToolStandIn objects that advertise, accept connections and record
 * every frame the app writes. Helpers such as listTool, connect, idle and idleFor drive the
 * looper, so time-based behaviour like rows ageing out and reconnection is tested by moving the
 * clock forward. Several tests expect the normal-mode frame as the last one written, which shows
 * the app returns the tool to normal mode before it disconnects. The last tests check the frame
 * format directly through MAKODevice, and the equality of scan entries in a set.
 */
package com.prirerex.mako;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirerex.mako.activities.ScannedToolsActivity;
import com.prirerex.mako.activities.ToolInformationActivity;
import com.prirerex.mako.ble.MAKODevice;
import com.prirerex.mako.models.ScannedDevicesPojo;
import com.prirerex.mako.stubs.AndroidHost;
import com.prirerex.mako.stubs.ToolStandIn;
import com.prirerex.mako.utils.OnClearFromRecentService;
import com.prirerex.mako.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 7, 8, 9, 12 and 13: the tool list, connecting, tool information, a lost tool, task removed and crash. */
public class ToolsTest extends AppTestSupport {
    /**
     * The request for normal mode. Byte 1 is the frame length 4, and the last byte is the low byte
     * of 0x21 + 0x04 + 0x43 = 0x68.
     */
    private static final byte[] NORMAL_MODE = {0x21, 0x04, 0x43, 0x68};

    private static RecyclerView rows(ScannedToolsActivity list) {
        return list.findViewById(R.id.activity_scanned_tools_recycler);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void advertisedToolsAppearAsRowsAndAgeOut() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        tool.rssi = -65;
        ScannedToolsActivity list = listTool(tool);
        // Lets the recycler lay out the row before its views are read.
        idleFor(300);
        View row = rows(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("T100", text(row, R.id.item_scanned_tools_txt_model));
        assertEquals("000123", text(row, R.id.item_scanned_tools_txt_serial_no));
        assertEquals("-65 dBm", text(row, R.id.item_scanned_tools_txt_rssi));
        assertEquals(View.GONE, list.findViewById(R.id.activity_scanned_tools_txt_noTools).getVisibility());

        // After 15 s without new results the row is removed and the empty-list message shows
        // again.
        idleFor(15000);
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_scanned_tools_txt_noTools).getVisibility());
    }

    @Test
    public void onlyEveryEighthResultIsHandledAndANameNeedsModelAndSerial() {
        ToolStandIn unnamed = new ToolStandIn("00:11:22:33:44:66", "T100", "");
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        ScannedToolsActivity list = start(ScannedToolsActivity.class);
        // Eight results from the unnamed tool and seven from the named one give no row, but the
        // next result from the named one does. A tool with an empty serial never becomes a row,
        // even when its result is handled.
        unnamed.advertise(8);
        tool.advertise(7);
        idle();
        assertEquals(0, rows(list).getAdapter().getItemCount());
        tool.advertise(1);
        idle();
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void signalIconFollowsTheRssiBand() {
        // Pairs of values sit on each side of both band edges: -50/-51 for green to amber and
        // -70/-71 for amber to red. The colours are ARGB ints.
        int[] rssis = {-50, -51, -70, -71};
        int[] colors = {0xFF2E7D32, 0xFFF9A825, 0xFFF9A825, 0xFFC62828};
        for (int i = 0; i < rssis.length; i++) {
            ToolStandIn tool = new ToolStandIn("00:11:22:33:44:5" + i, "T100", "00012" + i);
            tool.rssi = rssis[i];
            ScannedToolsActivity list = listTool(tool);
            ImageView icon = rows(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_scanned_tools_img_rssi);
            // The icon is drawn asynchronously, so the test waits for a bitmap before reading a
            // pixel.
            waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
            assertEquals("rssi " + rssis[i], colors[i], ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));
            // Closes this list so the next pass starts on a fresh one.
            list.finish();
        }
    }

    @Test
    public void refreshClearsTheListAndScansAgain() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        ScannedToolsActivity list = listTool(tool);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        // Refresh empties the list at once. An advert batch of 8 then brings the row back, because
        // one of any eight results is handled.
        click(list.findViewById(R.id.toolbar_img_refresh_download));
        assertEquals(0, rows(list).getAdapter().getItemCount());
        tool.advertise(8);
        idle();
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void bluetoothOffShowsTheTurnOnPrompt() {
        // With the adapter off at start, the list prompts, and OK must turn Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start(ScannedToolsActivity.class);
        assertTrue(dialogText().contains(app.getString(R.string.turn_on_bluetooth)));
        clickDialog(R.id.custom_dialog_btn_ok);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void turningBluetoothOnFirstAsksForTheBluetoothPermissionsWhenMissing() {
        // With the Bluetooth permissions denied, OK first requests them, starting with
        // BLUETOOTH_SCAN.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ScannedToolsActivity list = start(ScannedToolsActivity.class);
        clickDialog(R.id.custom_dialog_btn_ok);
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        // The grant is delivered by hand under request code 1. The prompt must then appear again,
        // and OK must enable the adapter.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(dialogText().contains(app.getString(R.string.turn_on_bluetooth)));
        clickDialog(R.id.custom_dialog_btn_ok);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void withoutLocationPermissionOrLocationServicesTheListAsksForThem() {
        // Without location permission, a dialog explains why, and OK requests
        // ACCESS_FINE_LOCATION.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ScannedToolsActivity list = start(ScannedToolsActivity.class);
        assertTrue(dialogText().contains(app.getString(R.string.why_we_are_accessing_location_permisions)));
        clickDialog(R.id.custom_dialog_btn_ok);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permission is now granted but both providers are off. The result under request code 12
        // must lead to the alert asking for location.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        list.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(app.getString(R.string.message_permission_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tappingARowConnectsAndShowsToolInformation() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        ToolInformationActivity info = connect(tool);
        // Connecting stores the address, serial and model in preferences.
        assertEquals("00:11:22:33:44:55", PreferenceUtils.getStringPref(app, ""));
        assertEquals("000123", PreferenceUtils.getStringPref(app, "Serial No"));
        assertEquals("T100", PreferenceUtils.getStringPref(app, "Model"));
        List<String> texts = AndroidHost.visibleTexts(info);
        assertTrue(texts.toString(), texts.contains("Model: T100"));
        assertTrue(texts.contains("Serial No: 000123"));
        // The tool's version bytes 24, 1 and 15 are shown as a date.
        assertTrue(texts.contains("Firmware: 2024-01-15"));
        assertEquals(tool.address, MakoApplication.getInstance().getConnectedDevice().getDeviceMacAddress());

        click(info.findViewById(R.id.toolbar_img_back));
        next(ScannedToolsActivity.class);
        // Going back closes the tool's connection.
        assertFalse(tool.isConnectionOpen());
    }

    @Test
    public void aFlaggedToolShowsContactSupportAndIsNotConnected() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        // The tool is flagged, so tapping its row must show the support dialog without connecting
        // or recording a device.
        tool.flagged = true;
        ScannedToolsActivity list = listTool(tool);
        click(rows(list).findViewHolderForAdapterPosition(0).itemView);
        assertTrue(dialogText().contains(app.getString(R.string.contact_arbiter_for_support)));
        assertNull(MakoApplication.getInstance().getConnectedDevice());
        assertFalse(tool.isConnectionOpen());
    }

    @Test
    public void aLostToolShowsTheOverlayAndIsReconnectedWhenSeenAgain() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        ToolInformationActivity info = connect(tool);
        View overlay = info.findViewById(R.id.view_disconnection_layout);
        tool.drop();
        idle();
        // Losing the tool shows the overlay on tool information.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The state change is broadcast explicitly along with the shadow change. Bluetooth off
        // while the tool is lost must prompt and leave the connection closed.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertTrue(dialogText().contains(app.getString(R.string.turn_on_bluetooth)));
        assertFalse(tool.isConnectionOpen());

        // Kept to prove that reconnecting creates a new MAKODevice instead of reusing the lost
        // one.
        MAKODevice lost = MakoApplication.getInstance().getConnectedDevice();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        tool.advertise(8);
        // After Bluetooth is back, a result from the tool and 4000 ms are enough to reconnect and
        // hide the overlay.
        idleFor(4000);
        assertTrue(tool.isConnectionOpen());
        assertTrue(MakoApplication.getInstance().getConnectedDevice() != lost);
        assertTrue(MakoApplication.getInstance().getConnectedDevice().isConnected());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void removingTheTaskPutsTheToolInNormalModeAndDisconnects() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        connect(tool);
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class).create().get();
        // The service is built directly. Even with a null intent, removing the task must send
        // normal mode and disconnect.
        service.onTaskRemoved(null);
        assertArrayEquals(NORMAL_MODE, tool.frames.get(tool.frames.size() - 1));
        assertFalse(tool.isConnectionOpen());
    }

    @Test
    public void aCrashPutsTheToolInNormalModeDisconnectsAndReachesThePlatformHandler() {
        List<Throwable> platform = new ArrayList<>();
        // Records what reaches the handler installed before the app's own.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> platform.add(throwable));
        app.onCreate(); // the app installs its handler over the platform's, as at start
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        connect(tool);
        // Calibration mode, so the frame checked below is a real return to normal mode.
        tool.mode = ToolStandIn.CALIBRATION;
        IllegalStateException crash = new IllegalStateException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertArrayEquals(NORMAL_MODE, tool.frames.get(tool.frames.size() - 1));
        assertFalse(tool.isConnectionOpen());
        assertNull(MakoApplication.getInstance().getConnectedDevice());
        // After sending normal mode, disconnecting and clearing the device, the app passes the
        // same throwable on to the earlier handler, exactly once.
        assertEquals(List.of(crash), platform);
    }

    @Test
    public void anotherToolIsConnectedAfterTheLastOneDropped() {
        ToolStandIn first = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        ToolInformationActivity info = connect(first);
        first.drop();
        idle();
        ToolStandIn second = new ToolStandIn("00:11:22:33:44:66", "T200", "000456");
        // Builds a device for the second address by hand, with tool information as both context
        // and listener, after the first tool was lost.
        MAKODevice device = new MAKODevice(info, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(second.address));
        device.setBLEOperationListener(info, "test");
        device.connectDevice();
        idleFor(1000);
        assertTrue(second.isConnectionOpen());
        // Connecting the second tool must not reopen the first.
        assertFalse(first.isConnectionOpen());
    }

    @Test
    public void entriesOfOneAddressCountOnceInAHashSet() {
        Set<ScannedDevicesPojo> entries = new HashSet<>();
        // Two entries that differ in their first two arguments but share an address must count as
        // one.
        entries.add(new ScannedDevicesPojo("0", -50, "T100", "000123", 0.0, "00:11:22:33:44:55", new byte[0]));
        entries.add(new ScannedDevicesPojo("1", -60, "T100", "000123", 0.0, "00:11:22:33:44:55", new byte[0]));
        assertEquals(1, entries.size());
    }

    @Test
    public void everyCommandFrameCarriesItsLengthAndChecksum() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        connect(tool);
        MAKODevice device = MakoApplication.getInstance().getConnectedDevice();
        byte[] info = new byte[19];
        // Bytes 15 to 17 are set to the year, month and day the tool reports.
        info[15] = 24;
        info[16] = 1;
        info[17] = 15;
        device.sendModeChangeRequestToCalibration("Calibration Mode");
        device.setCalibrationData("Low Calibration", 0, info);
        device.setCalibrationData("High Calibration", 125, info);
        device.setConfirmCalibrationData("Confirm Calibration", tool.versions);
        device.sendModeChangeRequestToFirmwareUpdate("Firmware Update Mode");
        device.sendModeChangeRequestToNormal("Normal Mode");
        // Checks every frame recorded since connecting, the six commands above included.
        assertEquals(7, tool.frames.size());
        for (byte[] frame : tool.frames) {
            // Byte 1 must equal the frame length. The last byte is the sum of all earlier bytes,
            // as signed values, reduced to its low 8 bits; both sides are masked so they compare
            // as unsigned.
            assertEquals(frame.length, frame[1]);
            int sum = 0;
            for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
            assertEquals(sum & 0xff, frame[frame.length - 1] & 0xff);
        }
        // A stored date shows that the confirm-calibration command reached the tool.
        assertNotNull(tool.calibrationDate);
    }
}
