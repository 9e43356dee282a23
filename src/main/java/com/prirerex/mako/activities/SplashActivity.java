/*
 * Runs the app's splash screen: it checks connectivity and storage permission, downloads firmware
 * files listed by the server into the app's external cache, and then opens either
 * ScannedToolsActivity or SignInActivity. Control passes from onCreate to init, then to
 * checkPermission or onRequestPermissionsResult, then to handleSignInSession and callAPI. The
 * ServerResponse callbacks from callAPI land in successResponse or errorResponse. successResponse
 * sets responseSize and starts one DownloadFile per list entry. Each task's onPostExecute
 * increments count, and the task that brings count up to responseSize hides the dialog and
 * navigates. When there is no connection, an alert whose OK_CLICK navigates after 1.5 seconds
 * takes the place of this flow.
 */
package com.prirerex.mako.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.amplifyframework.core.Amplify;
import com.android.volley.VolleyError;
import com.prirerex.mako.R;
import com.prirerex.mako.interfaces.IParseListener;
import com.prirerex.mako.utils.Config;
import com.prirerex.mako.utils.Constants;
import com.prirerex.mako.utils.OnClearFromRecentService;
import com.prirerex.mako.utils.PopUtils;
import com.prirerex.mako.utils.PreferenceUtils;
import com.prirerex.mako.utils.ServerResponse;
import com.prirerex.mako.utils.StaticUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements IParseListener {

    private final String TAG = SplashActivity.class.getSimpleName();
    /**
     * The request code passed to requestPermissions; onRequestPermissionsResult handles results
     * only when they carry this code.
     */
    private final int REQUEST_EXTERNAL_PERMISSION = 101;
    /**
     * permissions() chooses between this array and storage_permissions_33 based on the device's
     * SDK level.
     */
    public static String[] storage_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] storage_permissions_33 = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Both no-connection alerts use this handler: after 1500 ms it opens ScannedToolsActivity if
     * Amplify has a current user and SignInActivity if not, and finishes the splash either way.
     */
    View.OnClickListener OK_CLICK = view -> new Handler().postDelayed(() -> {
        if (Amplify.Auth.getCurrentUser() != null) {
            navigateActivity(new Intent(this, ScannedToolsActivity.class), true);
        } else {
            navigateActivity(new Intent(this, SignInActivity.class), true);
        }
    }, 1500);
    /**
     * Set to the number of firmware entries in the reply; onPostExecute compares count with it to
     * find the last download to finish.
     */
    int responseSize = 0;
    /**
     * Only onPostExecute increments this, on the main thread, so the task counter needs no
     * locking.
     */
    private int count = 0;
    /**
     * Holds the one loading dialog shared by all downloads; it is null whenever no dialog is being
     * shown.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    /**
     * Dismisses the dialog only if it is showing, and always clears the reference so the next show
     * builds a new one. If dismiss throws, the reference is still cleared.
     */
    public void hideLoadingDialog() {
        Log.e(TAG, "hideLoadingDialog: ");
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    /**
     * Returns early when a dialog is already showing. For example, with three firmware entries the
     * first call shows the spinner and the next two calls change nothing.
     */
    public void showLoadingDialog(String message, boolean isCancelable) {
        Log.e(TAG, "showLoadingDialog: ");
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(isCancelable);
            progressDialog.show();

        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
        }
    }

    private void init() {
        boolean isConnected = StaticUtils.checkInternetConnection(this);
        if (isConnected)
            checkPermission();
        else
            PopUtils.alertDialog(this, getResources().getString(R.string.check_internet_connection), OK_CLICK);
    }

    /**
     * TIRAMISU is API level 33; devices below it get storage_permissions.
     */
    public static String[] permissions() {
        String[] p;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = storage_permissions_33;
        } else {
            p = storage_permissions;
        }
        return p;
    }

    private void checkPermission() {
        Log.e(TAG, "checkPermission: ");
        // On API 33 and above the flow goes ahead without checking the permissions; below that it
        // goes ahead only when hasPermissions reports them all granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || StaticUtils.hasPermissions(this, permissions())) {
            Log.e(TAG, "checkPermission: else");
            handleSignInSession();
            // OnClearFromRecentService is started only once the permission step has passed, both
            // here and in onRequestPermissionsResult.
            startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        } else {
            Log.e(TAG, "checkPermission: " + !StaticUtils.hasPermissions(this, permissions()));
            try {
                ActivityCompat.requestPermissions(this, permissions(), REQUEST_EXTERNAL_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void handleSignInSession() {
        callAPI();
    }


    /**
     * Starts the next screen with a slide animation; when isFinished is true the splash is
     * finished so Back does not return to it.
     */
    public void navigateActivity(Intent intent, boolean isFinished) {
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        if (isFinished)
            finish();
    }

    /**
     * Connectivity is checked again because this is also reached from onRequestPermissionsResult,
     * after the permission prompt has been shown.
     */
    private void callAPI() {
        boolean isConnected = StaticUtils.checkInternetConnection(this);
        if (isConnected) {
            ServerResponse servicesApi = new ServerResponse();
            // The activity is passed both as the context and as the IParseListener that receives
            // the reply.
            servicesApi.serviceRequestGet(this, Config.BASE_URL, this);
        } else
            PopUtils.alertDialog(this, getResources().getString(R.string.check_internet_connection), OK_CLICK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked, so the result is judged by the first permission in the
        // array.
        switch (requestCode) {
            case REQUEST_EXTERNAL_PERMISSION:
                // Asked again only while the system can still show the request; a permanent or
                // system denial carries on without the permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions()[0])) {
                    handleSignInSession();
                    startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
                } else
                    ActivityCompat.requestPermissions(this, permissions(), REQUEST_EXTERNAL_PERMISSION);
                break;
        }
    }

    @Override
    public void errorResponse(VolleyError volleyError) {
        Log.e(TAG, "errorResponse:::::: " + volleyError.toString());
        hideLoadingDialog();
        Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
        // Waits 1500 ms so the toast can be seen, then picks the next screen by current user the
        // same way OK_CLICK does.
        new Handler().postDelayed(() -> {
            if (Amplify.Auth.getCurrentUser() != null) {
                navigateActivity(new Intent(this, ScannedToolsActivity.class), true);
            } else {
                navigateActivity(new Intent(this, SignInActivity.class), true);
            }
        }, 1500);
    }

    @Override
    public void successResponse(String response) {
        try {
            JSONArray mainResponse = new JSONArray(response);
            // An empty array means there is nothing to download, so the splash navigates at once
            // instead of waiting for tasks.
            if (mainResponse.length() != 0) {
                responseSize = mainResponse.length();
                for (int i = 0; i < mainResponse.length(); i++) {
                    JSONObject singleResponse = mainResponse.getJSONObject(i);
                    String model = singleResponse.getString("model");
                    String downloadUrl = singleResponse.getString("downloadUrl");
                    String firmwareVersion = singleResponse.getString("firmwareVersion");
                    showLoadingDialog(getResources().getString(R.string.please_wait), false);
                    // The parameters are passed in the order url, index, model, firmware version,
                    // and doInBackground reads them by those positions.
                    new DownloadFile().execute(downloadUrl, String.valueOf(i), model, firmwareVersion);
                }
            } else if (Amplify.Auth.getCurrentUser() != null) {
                navigateActivity(new Intent(this, ScannedToolsActivity.class), true);
            } else {
                navigateActivity(new Intent(this, SignInActivity.class), true);
            }
        } catch (JSONException e) {
            // A reply that is not the expected list is handled as a server error.
            errorResponse(new VolleyError(e));
        }
    }


    /**
     * Downloads one firmware file into the mako folder of the external cache on a background
     * thread. It returns true when the file is already cached or has been fully written, and false
     * when any exception occurs.
     */
    protected class DownloadFile extends AsyncTask<String, Void, Boolean> {
        int position;
        String model;
        String firmwareVersion;

        @Override
        public Boolean doInBackground(String... fileUrl) {
            Uri uri = Uri.parse(fileUrl[0]);
            position = Integer.parseInt(fileUrl[1]);
            InputStream is = null;
            OutputStream os = null;
            File myFile = null;
            try {
                model = fileUrl[2];
                firmwareVersion = fileUrl[3];

                // The local file takes the last path segment of the URL as its name, so the cache
                // check below only matches files whose names follow the form model-vversion.bin.
                String fileName = uri.getLastPathSegment();
                Log.e("FilenameFU", "" + fileName);

                URL url = new URL(fileUrl[0]);

                Log.e(TAG, "doInBackground:::: url:  " + url);

                URLConnection conn = url.openConnection();
                conn.connect();
                is = new BufferedInputStream(url.openStream());

                // requireNonNull throws if no external cache directory is available; the catch
                // below turns that into a false result.
                String absolutePath = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath();
                File file = new File(absolutePath + "/mako");
                // mkdirs returns false when the directory already exists, so its result is only
                // logged.
                boolean isDirectoryCreated = file.mkdirs();
                Log.e(TAG, "doInBackground: :isDirectoryCreated::" + file.exists());
                Log.e(TAG, "doInBackground: :isDirectoryCreated::" + isDirectoryCreated);
                if (fileName != null) {
                    myFile = new File(file, fileName);
                }

                // Remove older firmware of this model; skip the download if this version is already cached
                File[] list = file.listFiles();
                // Example: for model "M1" and version "2.0", the file "M1-v2.0.bin" splits into
                // "M1" and "v2.0.bin" and matches, so the task returns true without downloading.
                // The file "M1-v1.0.bin" matches only the model and is deleted.
                if (list.length != 0) {
                    for (File f : list) {
                        Log.e(TAG, "doInBackground::: existing files: " + f.getName());
                        if (f.getName().split("-")[0].equalsIgnoreCase(model) && !f.getName().split("-")[1].equalsIgnoreCase("v" + firmwareVersion + ".bin")) {
                            boolean isDeleted = f.delete();
                            Log.i(TAG, "doInBackground::::isDeleted: " + isDeleted);
                        } else if (f.getName().split("-")[0].equalsIgnoreCase(model) && f.getName().split("-")[1].equalsIgnoreCase("v" + firmwareVersion + ".bin")) {
                            return true;
                        }
                    }
                }
                // createNewFile returns false when the file already exists; the FileOutputStream
                // opened next overwrites it either way.
                boolean isFileCreated = myFile.createNewFile();
                Log.i(TAG, "doInBackground:::isFileCreated:: " + isFileCreated);
                Log.i(TAG, "doInBackground:::: file:  " + myFile);
                os = new FileOutputStream(myFile);

                byte[] data = new byte[1024];
                int count;

                // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
                // Only the count bytes actually read from each chunk are written.
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }
                os.flush();


                os.close();
                is.close();

            } catch (Exception ex) {
                Log.e(TAG, "doInBackground: ", ex);
                // A partly written file would pass for the cached version on the next start.
                if (myFile != null) {
                    myFile.delete();
                }
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception ", e);
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException ", e);
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isFileUpdated) {
            if (isFileUpdated) {
                PreferenceUtils.setStringPref(SplashActivity.this, model + Constants.MODEL_FIRMWARE_VERSION, model + "-" + firmwareVersion);
            }
            // A failed download counts too, so the splash moves on once every download has ended.
            count++;
            // Tasks can finish in any order; only the one whose increment makes count equal to
            // responseSize hides the dialog and picks the next screen.
            if (count == responseSize) {
                hideLoadingDialog();
                if (Amplify.Auth.getCurrentUser() != null) {
                    navigateActivity(new Intent(SplashActivity.this, ScannedToolsActivity.class), true);
                } else {
                    navigateActivity(new Intent(SplashActivity.this, SignInActivity.class), true);
                }
            }
        }
    }
}
