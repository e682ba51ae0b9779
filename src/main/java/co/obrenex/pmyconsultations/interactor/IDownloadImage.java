package co.obrenex.pmyconsultations.interactor;

import android.content.Context;
import android.graphics.Bitmap;

import co.obrenex.edata.boundary.EDataBoundary;

/**
 * Both methods pass straight through to EDataBoundary. The update stores whatever URI it is given
 * against patientId.
 */
public class IDownloadImage {

    EDataBoundary eDataBoundary = new EDataBoundary();

    public String saveBitmapAndGetLocalMainUri(Context context, Bitmap bitmap, String timeStamp)
    {
        String localMainUri = eDataBoundary.saveBitMapAndGetLocalMainUri(context,bitmap,timeStamp);
        return localMainUri;
    }

    public String updateLocalMainUriInPatientDetailsTable(Context context, String patientId, String localMainUri)
    {
        String queryStatus = eDataBoundary.updatePatientProfileUri(context,patientId,localMainUri);
        return queryStatus;
    }
}
