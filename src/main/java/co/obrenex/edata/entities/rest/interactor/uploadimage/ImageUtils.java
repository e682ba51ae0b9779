package co.obrenex.edata.entities.rest.interactor.uploadimage;

import android.content.Context;
import android.graphics.Bitmap;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    static String TAG = "#ImageUtils";

    /**
     * Writes the bitmap as a JPEG into the app's own files directory, in a file named after the
     * given string. Returns the file's absolute path, or null when it could not be written.
     */
    public static String saveImageToSdCard(Context context, Bitmap bitmap, String name) {
        try {
            File myDir = new File(context.getFilesDir(), "OBRENEX/Images");
            myDir.mkdirs();
            File file = new File(myDir, "OBRENEX-Image-" + name + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Slog.sendLog(TAG, "catch()", "error,stackTrace:" + e.toString());
            return null;
        }
    }
}
