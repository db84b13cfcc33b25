/*
 * Decodes a Base64 string in the background and writes the bytes to a file under external storage,
 * then reports the outcome on the UI thread. doInBackground takes the encoded data and a file name
 * relative to the storage root. It returns "" on success, "error1" for a wrong argument count, or
 * "error2" when the target resolves outside the root or writing fails, and onPostExecute maps
 * these codes to error messages.
 */
package com.pelmenix.Utilities;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveB64ToFile extends AsyncTask<String, String, String> {

    /**
     * Set in doInBackground so that onPostExecute can name the file in its error message.
     */
    private String name;

    @Override
    protected String doInBackground(String... params) {
        if (params.length != 2)
            return "error1";
        String encodedFileString = params[0];
        name = params[1];

        // Input that is not valid Base64 throws outside the try block below, so it is not turned
        // into "error2".
        final byte[] fileBytes = Base64.decode(encodedFileString.getBytes(), Base64.DEFAULT);
        File baseDir = Environment.getExternalStorageDirectory();
        File filePath = new File(baseDir + "/" + name);

        try {
            // Rejects names such as "../x" whose resolved path leaves the storage root.
            if (!isInsideDirectory(baseDir, filePath))
                return "error2";
            // Writing a name that already exists replaces the old file.
            FileOutputStream os = new FileOutputStream(filePath);
            try {
                os.write(fileBytes);
                os.flush();
            } finally {
                os.close();
            }
        } catch (Exception e) {
            return "error2";
        }

        return "";
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; the added trailing
     * separator keeps a sibling such as "/sdcard2" from matching a base of "/sdcard".
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs before the result is checked, so the finished download is signalled on success and
        // on both error codes.
        FileManipulation.finishedDownloadFile();
        if ("error2".equals(result)) {
            AppReferences.getBaseActivity().showError("Couldn't download file: " + name);
        }
        if ("error1".equals(result)) {
            AppReferences.getBaseActivity().showError("Failed downloading!");
        }
    }
}
