/*
 * Base for the Robolectric tests. Before each test it resets the app's shared state and grants
 * what the screens check, and its helpers act out the user's gestures and read the outcome. Taps
 * and typing idle the main looper so that posted work runs before the next step. idleFor advances
 * the clock so that delayed tasks fire. dialogText reads the PopUtils dialog that is showing, and
 * connect walks from the tool list to ToolInformationActivity.
 */
package com.prirerex.mako;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.core.Amplify;
import com.prirerex.mako.activities.ScannedToolsActivity;
import com.prirerex.mako.activities.ToolInformationActivity;
import com.prirerex.mako.ble.BluetoothUtility;
import com.prirerex.mako.stubs.AndroidHost;
import com.prirerex.mako.stubs.ToolStandIn;
import com.prirerex.mako.utils.PopUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the host as the start command sets it up, and the user's gestures. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        // AndroidHost's servers start before anything in the app can send requests.
        AndroidHost.startServers();
        app = RuntimeEnvironment.getApplication();
        // BluetoothUtility is a process-wide singleton; each test is a fresh process for the app
        Field instance = BluetoothUtility.class.getDeclaredField("bluetoothUtility");
        instance.setAccessible(true);
        instance.set(null, null);
        // This is cleared so that dialogText does not read a dialog left over from the previous
        // test.
        PopUtils.dialog = null;
        // Signs out any user left by an earlier test, so each test starts signed out.
        if (Amplify.Auth.getCurrentUser() != null) Amplify.Auth.signOut(() -> { }, error -> { });
        // These are granted up front so that permission checks such as StaticUtils.hasPermissions
        // pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the clock forward and runs the postDelayed tasks that fall due, such as the 1000
        // ms read in ToolInformationActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" if the condition is still false after 15000 ms.
        assertTrue("timed out", AndroidHost.runUntil(condition, 15000));
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, so this also checks that
        // the view is wired.
        assertTrue(view.performClick());
        idle();
    }

    protected static void type(TextView field, String text) {
        field.setText(text);
        idle();
    }

    /** The activity that the app started last, brought up; it must be of the given type. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        Activity activity = AndroidHost.next();
        assertNotNull("no activity started", activity);
        assertEquals(type, activity.getClass());
        return (T) activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return type.cast(AndroidHost.start(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** The texts of PopUtils' dialog when it is showing, else an empty string. */
    protected static String dialogText() {
        if (PopUtils.dialog == null || !PopUtils.dialog.isShowing()) return "";
        List<String> texts = new java.util.ArrayList<>();
        // The texts are joined in view-tree order with " | ", so a contains check matches either
        // the title or the message.
        collect(PopUtils.dialog.getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Presses the dialog's button with the given id. */
    protected static void clickDialog(int id) {
        // This only reaches the dialog held in PopUtils.dialog, which is the latest one shown.
        click(PopUtils.dialog.findViewById(id));
    }

    /** Opens the tool list, lets tool advertise and taps its row. */
    protected static ScannedToolsActivity listTool(ToolStandIn tool) {
        ScannedToolsActivity list = start(ScannedToolsActivity.class);
        tool.advertise(8);
        // 100 ms lets the scan results reach the list.
        idleFor(100);
        return list;
    }

    protected static ToolInformationActivity connect(ToolStandIn tool) {
        ScannedToolsActivity list = listTool(tool);
        RecyclerView rows = list.findViewById(R.id.activity_scanned_tools_recycler);
        // Taps the first row.
        click(rows.findViewHolderForAdapterPosition(0).itemView);
        // This gives the connection 700 ms to start ToolInformationActivity.
        idleFor(700);
        ToolInformationActivity info = next(ToolInformationActivity.class);
        // 1100 ms passes the 1000 ms delay in readToolInformation, so the Read Info request has
        // been sent by the time this returns.
        idleFor(1100);
        return info;
    }
}
