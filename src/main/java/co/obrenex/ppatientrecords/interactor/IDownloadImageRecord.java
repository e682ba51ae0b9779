/*
 * Looks up the download URL for a patient record, downloads that image on a background task while
 * a horizontal progress dialog shows the percentage, saves it under the app's files directory, and
 * stores the local path through EDataBoundary.updateRecentPatientFiles. On success it finishes the
 * calling screen with result code 10 and extras naming the open-image event, the saved path and
 * the patient id. On failure it shows a retry message instead. The context passed in must be an
 * Activity, because the dialog and the finish call both use it, and the outer field
 * mProgressDialog is shared by the inner task's callbacks.
 */
package co.obrenex.ppatientrecords.interactor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.general.constants.Consts;
import co.obrenex.general.misc.MiscGlobalFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;

import org.joda.time.DateTime;

public class IDownloadImageRecord {
    public static String TAG = "#IDownloadImageRecord";
    /**
     * Created in onPreExecute, advanced by onProgressUpdate and dismissed in onPostExecute; a
     * second download started on the same instance overwrites this reference.
     */
    ProgressDialog mProgressDialog;
    EDataBoundary eDataBoundary = new EDataBoundary();

    /**
     * Passes the base URL and the stored token to the REST layer; a null result makes
     * doInBackground skip the download and report failure.
     */
    public String getImageUrlFromRecordId(Context context, String patientId, String recordId) {
        return eDataBoundary.getRecordUrlFromRecordIdRest(Consts.BASE_URL, eDataBoundary.getMyToken(context), patientId, recordId);
    }

    /**
     * Returns at once; the download, the save and the handoff of the result all happen inside
     * BackgroundDownloadImage.
     */
    public void downloadImageAndShow(Context context, String patientId, String recordId) {
        new BackgroundDownloadImage(patientId, recordId, context).execute();
    }

    public void performEventOpenRecord(String local_uri_main, String patientId, Context context) {
        // The extras match those built by RecyclerViewAdapter.performEventOpenRecord, so the
        // previous screen handles a fresh download and an already cached file the same way.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("activityName", "patientRecords");
        returnIntent.putExtra("eventName", "eventPatientRecordsActivityOpenImageRecord");
        returnIntent.putExtra("uri", local_uri_main);
        returnIntent.putExtra("patientId", patientId);
        ((Activity) context).setResult(10, returnIntent);
        ((Activity) context).finish();
    }

    /**
     * status stays 0 unless every step, from getting the URL through updating the stored record,
     * completes without an exception.
     */
    class BackgroundDownloadImage extends AsyncTask<Void, Integer, Integer> {
        String imageUrl;
        String patientId;
        String recordId;
        Context context;
        /**
         * Set only after the whole file has been written, so onPostExecute reads it only when
         * status is 1.
         */
        String localMainUri;
        int status = 0;

        public BackgroundDownloadImage(String patientId, String recordId, Context context) {
            this.patientId = patientId;
            this.recordId = recordId;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Max 100 lets the published percentages map straight onto the bar; because the dialog
            // can't be cancelled, the user waits until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(0);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            status = 0;
            try {
                // A null URL leaves status at 0, so the user sees the error message and nothing is
                // written.
                imageUrl = getImageUrlFromRecordId(context, patientId, recordId);
                if (imageUrl != null) {
                    URL url = new URL(imageUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // The length from this first connection drives the percentage, while the bytes
                    // themselves are read from a second stream opened by url.openStream().
                    int lengthOfFile = connection.getContentLength();
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    String root = context.getFilesDir().toString();
                    String directory = "/OBRENEX/Records/Images/Patient/";
                    File myDir = new File(root + directory);
                    // The result of mkdirs is not checked; if the directory can't be made,
                    // FileOutputStream throws and the catch below reports failure.
                    myDir.mkdirs();
                    // The DateTime string carries the current time, so successive downloads write
                    // separate files rather than overwriting one name.
                    String fileName = "OBRENEX-Record-Image-" + new DateTime().toString() + ".jpg";
                    File file = new File(myDir, fileName);
                    if (file.exists()) file.delete();
                    OutputStream output = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Example: with lengthOfFile 50000, after 12288 bytes total*100/50000
                        // gives 24, so the bar shows 24; total is a long, so total*100 stays in
                        // range for large files.
                        int percentage = (int) ((total * 100) / lengthOfFile);
                        publishProgress(percentage);
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // Built from the same pieces as file, then stored so the next tap on this row
                    // opens the local copy without downloading again.
                    localMainUri = root + directory + fileName;
                    eDataBoundary.updateRecentPatientFiles(context, recordId, localMainUri);
                    status = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                // The log carries the user's id and the patient id; status is still 0 here, so the
                // catch returns failure.
                Slog.sendLog(TAG, "catch()", "error,myId:" + eDataBoundary.getMyId(context) + ",patientId:" + patientId + ",stackTrace:" + e.toString());
                return status;
            }
            return status;
        }

        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the percentage published by the download loop.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // 1 is set only at the end of a full download; every other path shows the retry
            // message.
            if (integer == 1) {
                performEventOpenRecord(localMainUri, patientId, context);
            } else {
                MiscGlobalFunctions.showMessage("Unable to load record. Please try again later.", context);
            }
        }
    }

}
