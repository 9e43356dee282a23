package com.prirerex.mako;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.amplifyframework.core.Amplify;
import com.prirerex.mako.activities.ScannedToolsActivity;
import com.prirerex.mako.activities.SignInActivity;
import com.prirerex.mako.activities.SplashActivity;
import com.prirerex.mako.stubs.AndroidHost;
import com.prirerex.mako.utils.OnClearFromRecentService;
import com.prirerex.mako.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 1, the start, and job 14, the log file. */
public class StartTest extends AppTestSupport {

    @After
    public void restoreFirmware() {
        AndroidHost.firmware.setFolder(new File("stubs/host/firmware"));
    }

    private File cache() {
        return new File(app.getExternalCacheDir(), "mako");
    }

    @Test
    public void launcherShowsSplashCachesFirmwareAndOpensSignIn() throws Exception {
        assertEquals(SplashActivity.class, AndroidHost.launch().getClass());
        waitFor(() -> PreferenceUtils.getStringPref(app, "T200Model Firmware Version").length() > 0);
        SignInActivity signIn = next(SignInActivity.class);
        assertNotNull(signIn.findViewById(R.id.activity_login_btn_signin));

        assertEquals("T100-240315", PreferenceUtils.getStringPref(app, "T100Model Firmware Version"));
        assertEquals("T200-240610", PreferenceUtils.getStringPref(app, "T200Model Firmware Version"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/host/firmware/T100-v240315.bin").toPath()),
                Files.readAllBytes(new File(cache(), "T100-v240315.bin").toPath())));
        assertEquals(100, new File(cache(), "T200-v240610.bin").length());
        assertTrue(AndroidHost.services.get(AndroidHost.services.size() - 1) instanceof OnClearFromRecentService);

        try (Cursor logs = app.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"MAKO_LOGS.txt"}, null)) {
            assertTrue(logs.getCount() > 0);
        }
    }

    @Test
    public void signedInUserGoesToTheToolList() {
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
        waitFor(() -> new File(cache(), "T100-v231101.bin").exists() && PreferenceUtils.getStringPref(app, "T100Model Firmware Version").equals("T100-231101"));
        next(SignInActivity.class);

        // the same version again: the cached file stays as it is
        Files.write(new File(cache(), "T100-v231101.bin").toPath(), new byte[]{42});
        AndroidHost.launch();
        waitFor(() -> AndroidHost.next() != null);
        assertEquals(1, new File(cache(), "T100-v231101.bin").length());

        // a newer version replaces the older file
        AndroidHost.firmware.setFolder(new File("stubs/host/firmware"));
        AndroidHost.launch();
        waitFor(() -> PreferenceUtils.getStringPref(app, "T100Model Firmware Version").equals("T100-240315"));
        assertTrue(new File(cache(), "T100-v240315.bin").exists());
        assertFalse(new File(cache(), "T100-v231101.bin").exists());
    }

    @Test
    public void serverErrorShowsNetworkErrorAndMovesOn() {
        AndroidHost.firmware.setFolder(new File("no-such-folder"));
        AndroidHost.launch();
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1500);
        next(SignInActivity.class);
    }
}
