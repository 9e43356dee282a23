/*
 * Runs the firmware update screen against a ToolStandIn, using the firmware that the splash screen
 * downloaded. Before each test, cacheFirmware launches the app and waits until the T200 version
 * preference is written, so the files are cached before any tool connects. firmwareScreen connects
 * and opens the update screen, and begin also presses Begin. updateArrivesWhole compares the image
 * the tool assembled with the host's file. The other tests inject a refused packet, a dropped
 * link, a progress callback that arrives with no dialog open, or a tool that already runs the
 * latest firmware.
 */
package com.prirerex.mako;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prirerex.mako.activities.FirmwareUpdateActivity;
import com.prirerex.mako.activities.SignInActivity;
import com.prirerex.mako.activities.ToolInformationActivity;
import com.prirerex.mako.stubs.AndroidHost;
import com.prirerex.mako.stubs.ToolStandIn;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Job 11: firmware update over Bluetooth LE, with the firmware the splash cached. */
public class FirmwareUpdateTest extends AppTestSupport {

    @Before
    public void cacheFirmware() {
        AndroidHost.launch();
        // The splash must finish caching before it moves on to sign-in; only after that is sign-in
        // expected.
        waitFor(() -> PreferenceUtils.getStringPref(app, "T200Model Firmware Version").length() > 0);
        next(SignInActivity.class);
    }

    private static FirmwareUpdateActivity firmwareScreen(ToolStandIn tool) {
        ToolInformationActivity info = connect(tool);
        click(info.findViewById(R.id.activity_tool_information_btn_firmware_update));
        return next(FirmwareUpdateActivity.class);
    }

    private static FirmwareUpdateActivity begin(ToolStandIn tool) {
        FirmwareUpdateActivity screen = firmwareScreen(tool);
        List<String> texts = AndroidHost.visibleTexts(screen);
        // The screen must offer an update before Begin is clicked. On failure, the message lists
        // the visible texts.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.firmware_update)));
        click(screen.findViewById(R.id.activity_firmware_update_btn_begin));
        return screen;
    }

    private void updateArrivesWhole(String model, String file) throws Exception {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", model, "000123");
        FirmwareUpdateActivity screen = begin(tool);
        // Waits for the tool to report the whole image, then idles so the completion dialog is
        // shown.
        waitFor(() -> tool.imageComplete);
        idle();
        byte[] expected = Files.readAllBytes(new File("stubs/host/firmware/" + file).toPath());
        byte[] image = tool.image.toByteArray();
        // The image is sent in whole 12-byte packets. The 100-byte T200 file arrives as (100 + 11)
        // / 12 * 12 = 108 bytes, while a file whose length is a multiple of 12 gains nothing.
        assertEquals((expected.length + 11) / 12 * 12, image.length);
        assertArrayEquals(expected, Arrays.copyOf(image, expected.length));
        // Every padding byte after the file must be 0xFF: 8 of them for the 100-byte file.
        for (int i = expected.length; i < image.length; i++) assertEquals((byte) 0xFF, image[i]);

        View dialog = PopUtils.dialog.getWindow().getDecorView();
        assertEquals(app.getString(R.string.complete), ((TextView) dialog.findViewById(R.id.custom_dialog_progress_bar_txt_updating)).getText().toString());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.custom_dialog_progress_bar_txt_progress)).getText().toString());
        click(dialog.findViewById(R.id.custom_dialog_progress_bar_txt_ok));
        List<String> texts = AndroidHost.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.firmware_up_to_date)));
        // The version shown is the digits after "-v" in the file name: "T100-v240315.bin" shows as
        // "v 240315".
        assertTrue(texts.contains("v " + file.replaceAll(".*-v(\\d+)\\.bin", "$1")));

        // the tool restarts on its new firmware: that is no interruption
        tool.drop();
        idle();
        // An empty dialog text means the restart did not open the interrupted dialog.
        assertEquals("", dialogText());
    }

    @Test
    public void aFileWhoseLengthIsAMultipleOf12ArrivesWhole() throws Exception {
        updateArrivesWhole("T100", "T100-v240315.bin");
    }

    @Test
    public void aFileWithARemainderArrivesWhole() throws Exception {
        updateArrivesWhole("T200", "T200-v240610.bin");
    }

    @Test
    public void aRefusedPacketInterruptsTheUpdateAndAsksForNormalMode() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        // The tool refuses the third packet. The 24 bytes checked later are the first two 12-byte
        // packets, stored before the refusal.
        tool.refusePacket = 3;
        begin(tool);
        waitFor(() -> dialogText().contains(app.getString(R.string.update_interrupted)));
        idle();
        assertEquals(ToolStandIn.NORMAL, tool.mode);
        // 24 = 2 × 12, so nothing from the refused packet or anything after it was kept.
        assertEquals(24, tool.image.size());
    }

    @Test
    public void aDroppedConnectionInterruptsTheUpdateAndAsksForNormalModeOnReconnection() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        // The link drops after the fourth packet. The interrupted dialog and the overlay must both
        // show before the tool comes back.
        tool.dropAfterPacket = 4;
        FirmwareUpdateActivity screen = begin(tool);
        waitFor(() -> dialogText().contains(app.getString(R.string.update_interrupted)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_disconnection_layout).getVisibility());
        tool.comeBack();
        // Gives the app 3100 ms to reconnect and ask for normal mode, after which the overlay must
        // be gone.
        idleFor(3100);
        assertEquals(ToolStandIn.NORMAL, tool.mode);
        assertEquals(View.GONE, screen.findViewById(R.id.view_disconnection_layout).getVisibility());
    }

    @Test
    public void progressReachingAScreenWithoutItsDialogOpensTheDialog() {
        FirmwareUpdateActivity screen = firmwareScreen(new ToolStandIn("00:11:22:33:44:55", "T100", "000123"));
        // Calls the progress callback directly while no progress dialog is open. The dialog must
        // then open and show 42 as "42%".
        screen.onUpdateMCU(true, 42);
        idle();
        assertEquals("42%", ((TextView) PopUtils.dialog.findViewById(R.id.custom_dialog_progress_bar_txt_progress)).getText().toString());
    }

    @Test
    public void aToolWithTheLatestFirmwareIsUpToDateAndPatchNotesOpenTheBrowser() {
        ToolStandIn tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        // With month 6, the tool reports 24-06-15, newer than the cached T100 240315. So no update
        // is offered, and the tool's own version is shown.
        tool.month = 6;
        FirmwareUpdateActivity screen = firmwareScreen(tool);
        List<String> texts = AndroidHost.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.firmware_up_to_date)));
        assertTrue(texts.contains("v 240615"));
        click(screen.findViewById(R.id.activity_firmware_update_btn_patch_notes));
        // Patch notes must start a VIEW intent for an https address.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));
    }
}
