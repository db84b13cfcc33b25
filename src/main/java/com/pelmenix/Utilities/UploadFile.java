/*
 * Reads a file through the content resolver and Base64-encodes it in the background. Then, on the
 * UI thread, it sends the data to FilesService under the target folder plus the file's own name.
 * doInBackground expects four arguments (path, Uri, target folder, server id) and returns null on
 * success or an "error1"/"error2" code. onPostExecute either starts the save request or shows the
 * matching error. Every path through onPostExecute ends in FileManipulation.finishedUploadFile,
 * after a list refresh when the save succeeds.
 */
package com.pelmenix.Utilities;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Services.FilesService;
import com.pelmenix.widget.Dialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class UploadFile extends AsyncTask<Object, Object, Object> {

    private final String TAG = "UploadFile";
    private String filePath;
    private Uri uri;
    private String uploadTo;
    private String b64;
    private Integer serverID;
    private boolean success;
    /**
     * Each upload's own name, so a later task can't overwrite it before an earlier one reports.
     */
    private String name = "unknown";

    @Override
    protected String doInBackground(Object... params) {
        if (params.length != 4)
            return "error1";
        filePath = (String)params[0];
        uri = (Uri)params[1];
        uploadTo = (String) params[2];
        serverID = (Integer) params[3];
        // A null in any argument is reported as "error1".
        if (filePath == null || uploadTo == null || serverID == null || uri == null)
            return "error1";
        b64 = "";
        try {
            b64 = encodeFileToBase64Binary(uri, filePath);
        } catch (Exception e) {
            return "error2";
        }
        success = true;
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == null){
            // The target folder and the name are joined with no separator inserted, so uploadTo
            // must already end with one.
            FilesService.getInstance().save(b64, uploadTo + name, "", serverID, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    UploadFile.this.success = true;
                    // finishedUploadFile runs only after the list refresh reports back, and on
                    // success it is posted to the UI thread.
                    AppReferences.getFileExplorer().refreshCurrentList(new Dialog.Callback() {
                        @Override
                        public void onSuccess() {
                            AppReferences.getBaseActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FileManipulation.finishedUploadFile();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            FileManipulation.finishedUploadFile();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    UploadFile.this.success = false;
                    FileManipulation.finishedUploadFile();
                    AppReferences.getBaseActivity().showError("Failed uploading: " + UploadFile.this.name);
                }
            }, true);
        } else {
            // Errors from the background step signal completion before the message is shown.
            FileManipulation.finishedUploadFile();
            if (result instanceof String){
                if ("error1".equals(result)) {
                    AppReferences.getBaseActivity().showError("Couldn't upload file: " + name);
                }
                if ("error2".equals(result)) {
                    AppReferences.getBaseActivity().showError("Couldn't completely read file: " + name);
                }
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks into memory until read returns -1, so the whole file
     * is held in memory at once. An IOException is rethrown with the file name, and the stream is
     * closed either way.
     */
    private byte[] loadFile(Uri uri)throws Exception {
        byte[] buffer = null;
        ContentResolver cr = AppReferences.getBaseActivity().getContentResolver();
        InputStream is = cr.openInputStream(uri);

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int bytesRead = 0;

            while (true) {
                bytesRead = is.read(b);
                if(bytesRead == -1)
                    break;
                bos.write(b, 0, bytesRead);
            }
            bos.flush();
            bos.close();

            buffer = bos.toByteArray();

        } catch (IOException e) {
            throw new IOException("Could not completely read file " + name);
        } finally {
            is.close();
        }
        return buffer;
    }

    private String encodeFileToBase64Binary(Uri uri, String filePath) throws Exception {
        File file;
        // An empty path falls back to the Uri string, which is used only to derive the name; the
        // bytes always come from the Uri.
        if ("".equals(filePath))
            file = new File(uri.toString());
        else
            file = new File(filePath);
        name = file.getName();
        byte[] bytes = loadFile(uri);
        // Base64.DEFAULT inserts line breaks into the encoded output.
        byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);
        return new String(encoded);
    }
}
