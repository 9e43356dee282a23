// Stand-in for what Android itself does around the app, for the start command and the tests: the
// replacement servers started on this machine with Config pointed at them, the launcher activity
// started, each activity that the app starts brought up in its turn, the main thread run while the
// app waits on the network or the tool, and the screen read back as its visible texts.
package com.prirerex.mako.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AndroidHost {
    public static FirmwareServer firmware;
    /** The services that the app started, in the order it started them. */
    public static final List<Service> services = new ArrayList<>();
    public static EmailApprovalServer approvals;

    private AndroidHost() {
    }

    /**
     * Starts the replacement servers once and points Config at them. The platform's reports of
     * resources left open are turned off, so that the output stays readable.
     */
    public static synchronized void startServers() throws IOException {
        dalvik.system.CloseGuard.setEnabled(false);
        if (firmware == null) {
            firmware = new FirmwareServer(new File("stubs/host/firmware"));
            approvals = new EmailApprovalServer(new File("stubs/host/approved-emails.txt"));
            System.setProperty("mako.base_url", firmware.url());
            System.setProperty("mako.email_verification_url", approvals.url());
        }
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Brings up the services that the app started, then the activity that it started last; returns
     * that activity, or null if it started none.
     */
    public static Activity next() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(type, service).create().startCommand(0, services.size() + 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent later;
        while (intent != null && (later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intent = later;
        }
        return intent == null ? null : start(intent);
    }

    /** Runs the main thread, and the clock with it, until done holds, for at most timeoutMillis of real time. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // the app's timers and the libraries' background threads run on the host's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The texts shown on the activity and on the dialog in front of it, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : visibleTexts(activity)) System.out.println("   " + text);
    }
}
