/*
 * Checks what happens at start: firmware is cached from the host, the app routes to sign-in or the
 * tool list, the clear-from-recent service starts, and the log file is written to shared media
 * storage. The folder set on AndroidHost.firmware is what the host serves as its firmware list.
 * Tests point it at other folders to serve older, empty, missing or unsendable files, and
 * restoreFirmware puts the default folder back after each test. The splash works asynchronously,
 * so the tests wait on a preference or on the next activity instead of checking at once.
 */
package com.prirerex.mako;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.amplifyframework.core.Amplify;
import com.prirerex.mako.activities.ScannedToolsActivity;
import com.prirerex.mako.activities.SignInActivity;
import com.prirerex.mako.activities.SplashActivity;
import com.prirerex.mako.stubs.AndroidHost;
import com.prirerex.mako.utils.Logger;
import com.prirerex.mako.utils.OnClearFromRecentService;
import com.prirerex.mako.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Job 1, the start, and job 14, the log file. */
public class StartTest extends AppTestSupport {

    @After
    public void restoreFirmware() {
        // Runs after every test so that a folder changed by one test does not reach the next.
        AndroidHost.firmware.setFolder(new File("stubs/host/firmware"));
    }

    /**
     * The folder in the app's external cache where the splash stores downloaded firmware files.
     */
    private File cache() {
        return new File(app.getExternalCacheDir(), "mako");
    }

    @Test
    public void launcherShowsSplashCachesFirmwareAndOpensSignIn() throws Exception {
        assertEquals(SplashActivity.class, AndroidHost.launch().getClass());
        // Sign-in is expected only once the T200 version is saved, so the caching has finished
        // first.
        waitFor(() -> PreferenceUtils.getStringPref(app, "T200Model Firmware Version").length() > 0);
        SignInActivity signIn = next(SignInActivity.class);
        assertNotNull(signIn.findViewById(R.id.activity_login_btn_signin));

        // The key is the model followed by "Model Firmware Version". The value is the model and
        // version joined by "-", without the file name's "v": "T100-v240315.bin" is saved as
        // "T100-240315".
        assertEquals("T100-240315", PreferenceUtils.getStringPref(app, "T100Model Firmware Version"));
        assertEquals("T200-240610", PreferenceUtils.getStringPref(app, "T200Model Firmware Version"));
        // The T100 file must be copied byte for byte, and the T200 file must be its full 100
        // bytes.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/host/firmware/T100-v240315.bin").toPath()),
                Files.readAllBytes(new File(cache(), "T100-v240315.bin").toPath())));
        assertEquals(100, new File(cache(), "T200-v240610.bin").length());
        // The last service started must be OnClearFromRecentService.
        assertTrue(AndroidHost.services.get(AndroidHost.services.size() - 1) instanceof OnClearFromRecentService);

        // Adds a record after the service's one, so the test can check that records append in
        // order.
        Logger.addRecordToLog("StartTest", "a second line");
        // The log is found by display name in the external Files collection. Exactly one row means
        // each record goes into the same file instead of a new one.
        try (Cursor logs = app.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"MAKO_LOGS.txt"}, null)) {
            assertEquals(1, logs.getCount());
            logs.moveToFirst();
            Uri log = ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), logs.getLong(logs.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            try (InputStream in = app.getContentResolver().openInputStream(log)) {
                String text = new String(in.readAllBytes());
                // Each record holds the tag and the message, each after three spaces, and ends
                // with CRLF.
                assertTrue(text, text.contains("   OnClearFromRecentService   Service Started\r\n"));
                assertTrue(text, text.endsWith("   StartTest   a second line\r\n"));
            }
        }
    }

    @Test
    public void signedInUserGoesToTheToolList() {
        // Signing up and in first gives the splash a signed-in user, so it skips sign-in.
        Amplify.Auth.signUp("start@example.com", "Passw0rd!", null, r -> { }, e -> { });
        Amplify.Auth.signIn("start@example.com", "Passw0rd!", r -> { }, e -> { });
        AndroidHost.launch();
        waitFor(() -> PreferenceUtils.getStringPref(app, "T200Model Firmware Version").length() > 0);
        next(ScannedToolsActivity.class);
    }

    @Test
    public void cachedVersionIsNotFetchedAgainAndANewerOneReplacesTheOlder() throws Exception {
        File older = Files.createTempDirectory("firmware").toFile();
        Files.copy(new File("stubs/host/firmware/T100-v231101.bin").toPath(), new File(older, "T100-v231101.bin").toPath());
        AndroidHost.firmware.setFolder(older);
        AndroidHost.launch();
        // Waits for both the file and the preference, because the next steps rely on the cached
        // file.
        waitFor(() -> new File(cache(), "T100-v231101.bin").exists() && PreferenceUtils.getStringPref(app, "T100Model Firmware Version").equals("T100-231101"));
        next(SignInActivity.class);

        // the same version again: the cached file stays as it is
        Files.write(new File(cache(), "T100-v231101.bin").toPath(), new byte[]{42});
        AndroidHost.launch();
        // Nothing new is saved this time, so the test waits only for the next activity.
        waitFor(() -> AndroidHost.next() != null);
        // Still one byte, so the same version was not fetched again.
        assertEquals(1, new File(cache(), "T100-v231101.bin").length());

        // a newer version replaces the older file
        AndroidHost.firmware.setFolder(new File("stubs/host/firmware"));
        AndroidHost.launch();
        waitFor(() -> PreferenceUtils.getStringPref(app, "T100Model Firmware Version").equals("T100-240315"));
        assertTrue(new File(cache(), "T100-v240315.bin").exists());
        // The newer file is cached, and the older file is deleted.
        assertFalse(new File(cache(), "T100-v231101.bin").exists());
    }

    @Test
    public void serverErrorShowsNetworkErrorAndMovesOn() {
        // A folder that does not exist makes the host fail the firmware list request.
        AndroidHost.firmware.setFolder(new File("no-such-folder"));
        SplashActivity splash = (SplashActivity) AndroidHost.launch();
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        // The splash moves on only after a delay; 1500 ms of idling covers it.
        idleFor(1500);
        next(SignInActivity.class);

        // a reply that is not the list of firmware
        ShadowToast.reset();
        // A valid reply that holds no firmware list must be treated the same as a failed request.
        splash.successResponse("{}");
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        idleFor(1500);
        next(SignInActivity.class);
    }

    @Test
    public void anEmptyListOrAFailedDownloadStillMovesOn() throws Exception {
        // An empty folder serves an empty list, and the splash must still reach sign-in.
        File folder = Files.createTempDirectory("firmware").toFile();
        AndroidHost.firmware.setFolder(folder);
        AndroidHost.launch();
        waitFor(() -> AndroidHost.next() instanceof SignInActivity);

        Files.copy(new File("stubs/host/firmware/T100-v240315.bin").toPath(), new File(folder, "T100-v240315.bin").toPath());
        assertTrue(new File(folder, "T200-v240610.bin").mkdir()); // listed, but the server can't send it
        AndroidHost.launch();
        waitFor(() -> AndroidHost.next() instanceof SignInActivity);
        // T100 is saved while the failed T200 download leaves its preference empty, so one failure
        // does not stop the others.
        assertEquals("T100-240315", PreferenceUtils.getStringPref(app, "T100Model Firmware Version"));
        assertEquals("", PreferenceUtils.getStringPref(app, "T200Model Firmware Version"));
    }

    @Test
    public void aStoragePermissionThatCanNoLongerBeAskedForIsNotAskedAgain() {
        SplashActivity splash = (SplashActivity) AndroidHost.launch();
        waitFor(() -> AndroidHost.next() instanceof SignInActivity);
        // Delivers a result of request code 101 with both permissions denied. The splash must not
        // ask again, and it must still start OnClearFromRecentService.
        splash.onRequestPermissionsResult(101, SplashActivity.permissions(), new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(OnClearFromRecentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
