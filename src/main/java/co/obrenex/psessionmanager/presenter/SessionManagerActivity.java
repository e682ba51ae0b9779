/*
 * Collects a username and password, checks for a connection and empty fields, then runs the login
 * in the Background task. Background validates the login on a worker thread and, on success, also
 * sets availability to AVAILABLE there. Back on the UI thread it either writes a phone contact and
 * finishes with eventLoginSuccess, or shows the returned message in a Snackbar. Back press and
 * success both finish with result code 10 and activityName "sessionManager", so the launching
 * screen tells them apart by eventName. It also handles a contacts permission result, asking again
 * when that permission is denied.
 */
package co.obrenex.psessionmanager.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.misc.AddPhoneContact;
import co.obrenex.general.misc.MiscGlobalFunctions;
import co.obrenex.psessionmanager.R;
import co.obrenex.psessionmanager.interactor.ILogin;

public class SessionManagerActivity extends AppCompatActivity
{
    EditText userNameEditText;
    EditText passwordEditText;
    Button loginButton;
    TextView termsAndConditionsTextView;

    TextInputLayout userNameTIL;
    TextInputLayout passwordTIL;

    EDataBoundary eDataBoundary;
    ILogin iLogin;

    /**
     * Request code matched in onRequestPermissionsResult and reused when permissions are requested
     * again.
     */
    static final int MY_PERMISSIONS_REQUEST = 1;

    /**
     * Creates this screen's own EDataBoundary and ILogin; must follow setContentView, or the view
     * lookups return null.
     */
    public void initializeVariables()
    {
        userNameEditText = (EditText) findViewById(R.id.userNameEditTextId);
        passwordEditText = (EditText) findViewById(R.id.passwordEditTextId);
        loginButton = (Button) findViewById(R.id.loginButtonId);
        termsAndConditionsTextView = (TextView) findViewById(R.id.termsAndConditionsTextViewId);

        userNameTIL = (TextInputLayout) findViewById(R.id.login_input_container);
        passwordTIL = (TextInputLayout) findViewById(R.id.login_referrer_container);

        eDataBoundary = new EDataBoundary();
        iLogin = new ILogin();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initializeVariables();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MiscGlobalFunctions.isInternetPresent(SessionManagerActivity.this)) {
                    // Both fields are checked separately, so when both are empty both errors show
                    // at once.
                    if (userNameEditText.length() == 0 || passwordEditText.length() == 0) {
                        if (userNameEditText.length() == 0) {
                            userNameTIL.setErrorEnabled(true);
                            userNameTIL.setError("User name is required");
                        }

                        if (passwordEditText.length() == 0) {
                            passwordTIL.setErrorEnabled(true);
                            passwordTIL.setError("Password is required");
                        }
                    } else {
                        // The Background constructor runs here on the UI thread, so the keyboard
                        // is hidden and the dialog shown before execute. Each click starts a new
                        // task.
                        new Background(userNameEditText.getText().toString(), passwordEditText.getText().toString()).execute();
                    }
                } else {
                    // Without a connection only a toast appears and no task starts.
                    Toast.makeText(SessionManagerActivity.this, getString(R.string.noInternetMessage), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The LinkMovementMethod makes the anchor span from Html.fromHtml respond to taps; &amp;
        // renders as a plain ampersand.
        termsAndConditionsTextView.setClickable(true);
        termsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='http://www.terms-site.example/terms.pdf'>Terms &amp; Conditions</a>";
        termsAndConditionsTextView.setText(Html.fromHtml(text));

        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Skips the superclass and reports "finishSessionManager" with result code 10 instead.
     */
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("activityName","sessionManager");
        intent.putExtra("eventName","finishSessionManager");
        setResult(10,intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
            {
                // An empty grantResults array counts as a denial; only the first entry is checked.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Granted: nothing more to do
                }
                else
                {
                    // Asks again for both contact permissions with the same code, so this callback
                    // runs again on the next answer.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST);
                }
                return;
            }
        }
    }

    /**
     * Returns 1 for a successful login and 0 otherwise. The status field carries validateLogin's
     * message from the worker thread to onPostExecute for the Snackbar.
     */
    class Background extends AsyncTask<Void,Integer,Integer>
    {
        String  userName;
        String  password;
        String  status = "";

        ProgressDialog progressDialog;

        /**
         * Runs on the thread that creates the task, here the UI thread from onClick, which is why
         * it can touch views and show a dialog.
         */
        public Background(String userName, String password)
        {
            this.userName = userName;
            this.password = password;

            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

            progressDialog = new ProgressDialog(SessionManagerActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Authenticating...");
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Besides returning the message, validateLogin stores the token and id that
            // setAvailability then uses.
            status = iLogin.validateLogin(userName,password,SessionManagerActivity.this);

            if(status=="SUCCESS")
            {
                // Availability goes to the server here, off the main thread.
                iLogin.setAvailability(SessionManagerActivity.this, ILogin.AVAILABLE);
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // Hides the keyboard again in case focus brought it back during the request.
            getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Dismisses only a dialog that is still showing.
            if(progressDialog!=null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if(result==1)
            {
                // On success (availability is already AVAILABLE), the contact is written before
                // the result is sent back.
                AddPhoneContact.writePhoneContact(SessionManagerActivity.this);
                Intent intent = new Intent();
                intent.putExtra("activityName", "sessionManager");
                intent.putExtra("eventName", "eventLoginSuccess");
                setResult(10, intent);
                // Finishes with the activity's default transition, unlike onBackPressed, which
                // sets its own animation.
                SessionManagerActivity.this.finish();
            }
            else
            {
                // Anchored to loginButton; shows the wrong-credentials or connection message from
                // validateLogin.
                Snackbar.make(loginButton,status, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
