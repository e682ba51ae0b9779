package co.obrenex.pchatmodule.interactor;

import android.content.Context;
import android.os.AsyncTask;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.constants.Consts;

/**
 * Sends the cached records that have no server id yet, off the main thread. The given listener,
 * which may be null, is told of each cache change besides the shared one.
 */
public class ISendUnsendRecords extends AsyncTask<Void, Void, String> {

    Context context;
    EDataBoundary eDataBoundary = new EDataBoundary();

    public ISendUnsendRecords(Context context, EDataBoundary.EDataInterface eDataInterface) {
        this.context = context;
        eDataBoundary.eDataInterface = eDataInterface;
    }

    @Override
    protected String doInBackground(Void... params) {
        return eDataBoundary.sendUnsentRecordsToServer(Consts.BASE_URL, eDataBoundary.getMyToken(context), context);
    }
}
