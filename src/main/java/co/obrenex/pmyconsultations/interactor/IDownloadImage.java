package co.obrenex.pmyconsultations.interactor;

import android.content.Context;
import android.graphics.Bitmap;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.ppatientrecords.interactor.IDownloadImageRecord;

/**
 * The methods pass straight through to EDataBoundary, the record URL by way of the records
 * module's IDownloadImageRecord. The update stores whatever URI it is given against patientId. The
 * chat screen uses this class too.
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

    /**
     * Matches the chat record by its local id.
     */
    public String updateLocalMainUriInCache(Context context, String localId, String localMainUri)
    {
        return eDataBoundary.updateRecordLocalMainUri(context,localId,localMainUri);
    }

    public String getUrlFromRecordId(Context context, String patientId, String recordId)
    {
        return new IDownloadImageRecord().getImageUrlFromRecordId(context,patientId,recordId);
    }
}
