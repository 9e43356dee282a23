/*
 * Appends timestamped lines to a text log kept in a Mako folder under downloads, opening a fresh
 * stream on every call so nothing stays open between calls. On Android 10 and later the file is
 * reached through MediaStore by its relative path. On older versions it is written directly under
 * external storage. Callers pass only a tag and a message.
 */
package com.prirerex.mako.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.prirerex.mako.MakoApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;

public class Logger {
    private static final String TAG = "Logger";
    public static FileHandler logger;
    public static final String LOG_FILE_NAME = "MAKO_LOGS.txt";

    /**
     * Appends one line with the timestamp, tag and message; any failure to open the file leaves
     * output null and the call writes nothing.
     */
    public static void addRecordToLog(String tag, String message) {

        try {
            OutputStream output = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // Scoped storage: create the log file through MediaStore if none exists yet, else
                // append to it
                Uri filesCollection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

                // The query matches on relative path alone, so the first row found in that folder
                // is the one appended to.
                String[] selectionArgs = {Environment.DIRECTORY_DOWNLOADS + "/Mako/"};

                Cursor c = MakoApplication.getInstance().getApplicationContext().getContentResolver().query(filesCollection, null, MediaStore.MediaColumns.RELATIVE_PATH + "=?", selectionArgs, null);

                Log.e(TAG, "addRecordToLog: " + c.getCount());

                // When no row exists yet, this inserts a new MediaStore entry with the file name,
                // the text/plain type and the folder, then opens it for writing. Any failure is
                // swallowed and output stays null.
                if (c.getCount() == 0) {

                    ContentValues contentValues = new ContentValues();

                    contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, LOG_FILE_NAME);
                    contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
                    contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Mako/");

                    Uri uri = MediaStore.Files.getContentUri("external");
                    try {
                        Uri newLogUri = MakoApplication.getInstance().getApplicationContext().getContentResolver().insert(uri, contentValues);
                        output = MakoApplication.getInstance().getApplicationContext().getContentResolver().openOutputStream(newLogUri);
                    } catch (Exception e) {

                    }
                } else if (c.moveToFirst()) {
                    try {
                        // Builds the content URI from the row id and opens it in "wa" mode, which
                        // appends instead of truncating.
                        Uri logUri = ContentUris.withAppendedId(filesCollection, c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                        output = MakoApplication.getInstance().getApplicationContext().getContentResolver().openOutputStream(logUri, "wa");
                    } catch (Exception e) {

                    }
                }
                // Closed before writing, because the output stream was already obtained from the
                // URI.
                c.close();
            } else {
                // Before Android 10, this creates download/Mako under external storage if it is
                // missing and writes there directly.
                File externalStorage = Environment.getExternalStorageDirectory();
                String makoPath = externalStorage.getAbsolutePath() + "/download/Mako";
                File makoFolder = new File(makoPath);
                if (!makoFolder.exists()) {
                    Log.i(TAG, "Dir created ");
                    makoFolder.mkdirs();
                }
                File file = new File(makoFolder, LOG_FILE_NAME);
                Log.d(TAG, "saveFile: file path - " + file.getAbsolutePath());
                try {
                    // Passing true appends to an existing file instead of overwriting it.
                    output = new FileOutputStream(file, true);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "addRecordToLog: ", e);
                }
            }

            // Line format is "dd-MM-yyyy_HH:mm:ss", three spaces, the tag, three spaces, the
            // message, then CRLF.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy_HH:mm:ss");
            String currentDate = simpleDateFormat.format(new Date());

            Log.e(TAG, "addRecordToLog: " + output);
            // A failure while writing or closing reaches the catch below and is rethrown as an
            // unchecked RuntimeException.
            if (output != null) {
                output.write((currentDate + "   " + tag + "   " + message + "\r\n").getBytes());
                output.close();
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
