/*
 * Collects a doctor's name, mobile number, email, registration number and hospital, requires the
 * first three to be non-blank, and submits the form through ISendData on an AsyncTask.
 * BackgroundProcess copies the field text on the UI thread and shows a non-cancelable spinner
 * before the network call. Afterwards it shows either a success dialog or a Snackbar. The success
 * dialog and the back or home action both finish the screen with result code 10. Only the
 * eventName extra tells the caller whether registration completed or was abandoned.
 */
package co.obrenex.pdoctorsregistrationform.presenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.pdoctorsregistrationform.R;
import co.obrenex.pdoctorsregistrationform.interactor.ISendData;

public class DoctorRegistrationActivity extends AppCompatActivity {

    /**
     * Tag passed to Slog with each event this screen logs.
     */
    String TAG = "#DoctorRegistrationActivity";

    EditText editTextName, editTextMobile, editTextEmail, editTextRegistrationNumber,editTextHospital;
    Button buttonSubmit;
    ISendData iSendData;
    /**
     * Wraps the three required fields; email and hospital have no layout here because they are
     * never flagged.
     */
    TextInputLayout textInputLayoutMobile,textInputLayoutName,textInputLayoutRegistrationNumber;

    //Functions---
    private void initializeVariables()
    {
        iSendData = new ISendData();
        textInputLayoutMobile = (TextInputLayout) findViewById(R.id.textInputLayoutMobile);
        textInputLayoutName = (TextInputLayout) findViewById(R.id.textInputLayoutName);
        textInputLayoutRegistrationNumber = (TextInputLayout) findViewById(R.id.textInputLayoutRegistrationNumber);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextHospital = (EditText) findViewById(R.id.editTextHospital);
        editTextMobile = (EditText) findViewById(R.id.editTextMobile);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextRegistrationNumber = (EditText) findViewById(R.id.editTextRegistrationNumber);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

    }

    //Activity Methods---
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_registration);

        // Must follow setContentView, because findViewById finds views only in the inflated
        // layout, and the listener below dereferences these fields.
        initializeVariables();

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Slog.sendLog(TAG,"submitButton()","event,action:clicked");

                // A field counts as blank when it is empty after trimming, so a name of only
                // spaces is rejected; email and hospital may stay empty.
                if (editTextName.getText().toString().trim().length() == 0 ||
                        editTextMobile.getText().toString().trim().length() == 0 ||
                        editTextRegistrationNumber.getText().toString().trim().length() == 0)
                {
                    // Each blank field is checked separately, so every missing field shows its
                    // error at once rather than only the first one.
                    if (editTextMobile.getText().toString().trim().length() == 0)
                    {
                        textInputLayoutMobile.setErrorEnabled(true);
                        textInputLayoutMobile.setError(getString(R.string.mobileNumberRequired));
                    }
                    if (editTextName.getText().toString().trim().length() == 0)
                    {
                        textInputLayoutName.setErrorEnabled(true);
                        textInputLayoutName.setError(getString(R.string.nameIsRequired));
                    }
                    if (editTextRegistrationNumber.getText().toString().trim().length() == 0)
                    {
                        textInputLayoutRegistrationNumber.setErrorEnabled(true);
                        textInputLayoutRegistrationNumber.setError(getString(R.string.RegistrationNumberIsRequired));
                    }
                }
                else
                {
                    // Reached only when name, mobile and registration number all have non-blank
                    // text.
                    sendDataToServer();
                }
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager
                .LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //Functions---
    public void sendDataToServer()
    {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new BackgroundProcess().execute();
    }

    public void showSuccessAndExitApp()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.doctorregistrationDetailsSubmittedSuccessfully));
        // Not cancelable, so the dialog closes only through Ok, which sets the result before
        // finishing.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                //Exiting app---
                Intent intent = new Intent();
                intent.putExtra("activityName", "doctorRegistrationActivity");
                intent.putExtra("eventName", "eventDoctorRegistrationComplete");
                // Uses the same result code 10 as onBackPressed; the eventName
                // eventDoctorRegistrationComplete is what marks success for the caller.
                setResult(10, intent);
                finish();
                // Called right after finish so the exit uses these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //Activity Inbuilt Methods---
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The action bar home button takes the same path as the back key, so it also returns the
        // finishDoctorRegistration result.
        if (id == android.R.id.home) {

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called; the result is set and finish is called here, so
        // backing out returns code 10 with eventName finishDoctorRegistration.
        Slog.sendLog(TAG,"onBackPressed()","event,action:run");

        Intent intent = new Intent();
        intent.putExtra("activityName", "doctorRegistrationActivity");
        intent.putExtra("eventName", "finishDoctorRegistration");
        setResult(10, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    //Classes---
    class BackgroundProcess extends AsyncTask<Void,Integer,Integer>
    {
        ProgressDialog pd;
        /**
         * Snapshot of the form taken in onPreExecute; edits made while the request runs are not
         * sent.
         */
        String name,mobile,email,registrationNumber,hospital;

        @Override
        protected void onPreExecute() {
            // The non-cancelable, indeterminate spinner blocks input, so the form cannot be
            // submitted again while the request runs.
            pd = new ProgressDialog(DoctorRegistrationActivity.this,R.style.AppTheme_NoActionBar);
            pd.setMessage("Loading...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            // View text is copied here on the UI thread, because doInBackground runs on a worker
            // thread and must not touch the views.
            name = editTextName.getText().toString();
            mobile = editTextMobile.getText().toString();
            email = editTextEmail.getText().toString();
            registrationNumber = editTextRegistrationNumber.getText().toString();
            hospital  = editTextHospital.getText().toString();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            Slog.sendLog(TAG,"onBackPressed()","event,action:run");
            // Blocks the worker thread until the boundary returns; only an exact "SUCCESS" maps to
            // 1, and any other string maps to 0.
            if (iSendData.sendDataToServer(name,mobile,email,registrationNumber,hospital).equals("SUCCESS"))
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // The null and isShowing check skips dismissal when the dialog is already gone.
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }

            // 1 opens the success dialog that closes the screen; 0 keeps the form open with a
            // Snackbar anchored to the name field so the user can retry.
            if (integer == 1)
            {
                showSuccessAndExitApp();
            }
            else
            {
                Snackbar.make(editTextName, R.string.unableToSubmitDoctorsDetails, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
