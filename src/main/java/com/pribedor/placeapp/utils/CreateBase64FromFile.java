/*
 * Reads the first file given to execute on a worker thread and Base64-encodes its bytes as a
 * single line. The result is reported on the main thread: onPostExecute calls onSuccess with the
 * text, or onError with the message that doInBackground left in mError when it returned null.
 */
package com.pribedor.placeapp.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file off the main thread and hands its content, Base64 encoded, to the delegate on the
 * main thread.
 */
public class CreateBase64FromFile extends AsyncTask<File, Void, String> {

    public interface CreateBase64FromFileDelegate {
        void onSuccess(String base64);

        void onError(String message);
    }

    private final Context mContext;
    private final CreateBase64FromFileDelegate mDelegate;
    /**
     * Set only on the paths that return null, and read in onPostExecute after the background step
     * has finished.
     */
    private String mError;

    public CreateBase64FromFile(Context context, CreateBase64FromFileDelegate delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    protected String doInBackground(File... files) {
        // execute(null) passes no array at all.
        if (files == null || files.length == 0 || files[0] == null) {
            mError = "No file chosen";
            return null;
        }
        try {
            InputStream in = new FileInputStream(files[0]);
            try {
                // Sized once from the file's length, so bytes appended after this point are not
                // read.
                byte[] data = new byte[(int) files[0].length()];
                int read = 0;
                // A read may return fewer bytes than asked for, so the loop runs until the buffer
                // is full. For example, a 10-byte file read as 4 and then 6 ends with read = 10
                // and encodes to 16 characters.
                while (read < data.length) {
                    int count = in.read(data, read, data.length - read);
                    // A negative count means end of stream; if the file shrank, only the bytes
                    // read so far are encoded.
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
                return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file also lands here, because FileInputStream throws
            // FileNotFoundException, which is an IOException.
            mError = "Cannot read " + files[0].getName();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A zero-length file still gives a non-null result, so it goes to onSuccess.
        if (result != null) {
            mDelegate.onSuccess(result);
        } else {
            mDelegate.onError(mError);
        }
    }
}
