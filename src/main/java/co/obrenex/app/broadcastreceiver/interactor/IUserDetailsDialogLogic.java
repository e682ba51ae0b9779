package co.obrenex.app.broadcastreceiver.interactor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;

/**
 * Shows who is calling when the push NEW_PHONE_CALL_RECIEVED arrives. It runs from GcmService, so
 * the dialog is drawn over other apps.
 */
public class IUserDetailsDialogLogic {

    Context context;
    EDataBoundary eDataBoundary = new EDataBoundary();

    public IUserDetailsDialogLogic(Context context) {
        this.context = context;
    }

    /**
     * The push holds the caller's id in "sender" and the call text in "payload". The patient's
     * cached details are added when there are some.
     */
    public void setUserDetailsForDialog(Bundle data) {
        String sender = data.getString("sender");
        String payload = data.getString("payload");

        eDataBoundary.setMyCallFlag(context, true);

        ModelPatientDetails modelPatientDetails = eDataBoundary.getParticularPatientDetails(context, sender);

        String message = "";
        if (modelPatientDetails != null) {
            message = "Name: " + modelPatientDetails.getFull_name() + "\n"
                    + "Gender: " + modelPatientDetails.getSex() + "\n"
                    + "Date of birth: " + modelPatientDetails.getDate_of_birth() + "\n";
        } else {
            message = "Patient id: " + sender + "\n";
        }
        if (payload != null) {
            message = message + payload;
        }

        final String dialogMessage = message;

        // The push arrives on a worker thread; a dialog can only be made on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("Incoming call from patient")
                        .setMessage(dialogMessage)
                        .setPositiveButton("OK", null)
                        .create();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                }
                alertDialog.show();
            }
        });
    }
}
