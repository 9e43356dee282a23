package com.prirerex.mako;

import android.app.Application;
import android.util.Log;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.prirerex.mako.ble.MAKODevice;
import com.prirerex.mako.utils.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the single application instance and the currently connected device, and installs a
 * process-wide crash handler that returns that device to normal mode.
 */
public class MakoApplication extends Application{
    private static final String TAG = "MakoApplication";

    // static instance of the application
    private static MakoApplication makoApplication;
    private FirebaseAnalytics mFirebaseAnalytics; //Firbase analytics

    private MAKODevice connectedDevice;

    public static MakoApplication getInstance() {
        return makoApplication;
    }

    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() returns this application to any code that runs afterwards. It
        // is null until onCreate runs.
        makoApplication = this;

        // Configure the Amplify Settings
        try {
            Amplify.addPlugin(new AWSCognitoAuthPlugin());//Amplify cognito plugin
            Amplify.configure(getApplicationContext());//Amplify cognito config

            Log.i("MyAmplifyApp", "Initialized Amplify");
        } catch (AmplifyException error) {
            // Startup continues when Amplify fails to configure. The failure is only logged.
            Log.e("MyAmplifyApp", "Could not initialize Amplify", error);
        }
        //Firebase initialize
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /**
         * Handles exceptions not caught on any thread, then hands them on to the platform's handler.
         */
        final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable throwable) {
                Log.e("MakoApplication ", "uncaughtException: " + throwable.getMessage());
                //If any crash occured sends the command to MAKO Tools to Switch to Normal Mode
                if (getConnectedDevice() != null) {
                    // The mode change has to go out before disconnectDevice(), because
                    // disconnectDevice() clears connectedDevice.
                    getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
                    disconnectDevice();
                }
                if (platformHandler != null) {
                    platformHandler.uncaughtException(t, throwable);
                }
            }
        });
    }

    /**
     * For device connectivity purpose.
     */
    public MAKODevice getConnectedDevice() {
        return connectedDevice;
    }

    public void setConnectedDevice(MAKODevice device) {
        this.connectedDevice = device;
    }

    /**
     * Send a disconnection request to MAKO Tools and clears the connected device data.
     */
    public void disconnectDevice() {
        if (connectedDevice != null) {
            connectedDevice.disconnectDevice();
        }
        // Cleared even when it was already null, so after this call the crash handler skips the
        // device.
        connectedDevice = null;
    }

    /**
     * Does nothing when no device has been set.
     */
    public void connectDevice() {
        if (connectedDevice != null) {
            connectedDevice.connectDevice();
        }
    }

}
