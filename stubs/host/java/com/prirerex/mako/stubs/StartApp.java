// The start command (see README): runs the app under Robolectric as its launcher would, with the
// replacement servers and the stand-in tool up, and prints each screen it reaches with its texts.
package com.prirerex.mako.stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AndroidHost.startServers();
        new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
        Activity screen = AndroidHost.launch();
        AndroidHost.print(screen);
        while (true) {
            final Activity[] next = new Activity[1];
            if (!AndroidHost.runUntil(() -> (next[0] = AndroidHost.next()) != null, 10000)) break;
            screen = next[0];
            File[] cached = new File(screen.getExternalCacheDir(), "mako").listFiles();
            if (cached != null) for (File f : cached) System.out.println("   (cached firmware: " + f.getName() + ", " + f.length() + " bytes)");
            AndroidHost.print(screen);
        }
    }
}
