/*
 * A started service that logs its start and destruction. When the user swipes the app's task away,
 * it returns any connected device to normal mode, disconnects it and stops itself.
 */
package com.prirerex.mako.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.prirerex.mako.MakoApplication;

public class OnClearFromRecentService extends Service {
    private String TAG = OnClearFromRecentService.class.getSimpleName();


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service Started");
        Logger.addRecordToLog(TAG, "Service Started");
        // START_NOT_STICKY: if the system kills the service, it is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service Destroyed");
        Logger.addRecordToLog(TAG, "Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(TAG, "END");
        Logger.addRecordToLog(TAG, "onTaskRemoved" + " END");
        if (MakoApplication.getInstance().getConnectedDevice()!=null){
            MakoApplication.getInstance().getConnectedDevice().sendModeChangeRequestToNormal(Constants.NORMAL_MODE);
            MakoApplication.getInstance().getConnectedDevice().disconnectDevice();
        }
        stopSelf();
    }
}
