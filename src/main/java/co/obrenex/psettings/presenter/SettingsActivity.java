/*
 * Shows a settings screen with two stored preferences and a logout action, each change going
 * through ISettings. initializeVariables must run after setContentView, because it looks up the
 * views and seeds the checkbox and switch from stored values before onCreate attaches listeners,
 * so the seeding fires no listener. The checkbox writes "yes" or "no" directly on the main thread.
 * The switch and logout each run an AsyncTask that shows a blocking spinner, calls setAvailability
 * off the main thread and reports through a Snackbar. A failed availability update flips the
 * switch back, while a successful logout calls ISettings.logout and finishes with result code 10,
 * as back navigation does.
 */
package co.obrenex.psettings.presenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.psettings.R;
import co.obrenex.psettings.interactor.ISettings;

public class SettingsActivity extends AppCompatActivity {

    ISettings iSettings;
    CheckBox checkBoxAutoDownload;
    Switch aSwitchIsAvailable;

    public static final String TAG = "#SettingsActivity";

    private void initializeVariables() {
        iSettings = new ISettings();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSettingsActivity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.vd_left_arrow);
        toolbar.setTitle(R.string.settingActivityToolbarTitle);
        toolbar.setTitleTextColor(Color.WHITE);

        checkBoxAutoDownload = (CheckBox) findViewById(R.id.checkBoxAutoDownloadId);
        aSwitchIsAvailable = (Switch) findViewById(R.id.aSwitchIsAvailableId);

        // Any stored status other than exactly "yes" leaves the box unchecked.
        if(iSettings.getAutoDownloadStatus(this).equals("yes")){
            checkBoxAutoDownload.setChecked(true);
        }
        else{
            checkBoxAutoDownload.setChecked(false);
        }

        // Only the AVAILABLE code turns the switch on; any other stored code, such as UNAVAILABLE,
        // shows it off.
        if(iSettings.getAvailability(this) == ISettings.AVAILABLE){
            aSwitchIsAvailable.setChecked(true);
        }
        else{
            aSwitchIsAvailable.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initializeVariables();

        // Every toggle logs the click and writes the new status at once, with no server round trip
        // and no failure path.
        checkBoxAutoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Slog.sendLog(TAG,"autoDownloadCheckBox", "event,action:clicked");

                if(isChecked){
                    iSettings.setAutoDownloadStatus(SettingsActivity.this,"yes");
                }
                else{
                    iSettings.setAutoDownloadStatus(SettingsActivity.this, "no");
                }
            }
        });

        aSwitchIsAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A revert after a failed update matches the stored value and sends nothing.
                if (isChecked == (iSettings.getAvailability(SettingsActivity.this) == ISettings.AVAILABLE)) return;
                Slog.sendLog(TAG,"availabilitySwitch", "event,action:clicked");

                if(isChecked){
                    // The switch already shows the new state while the task runs; the requested
                    // code is kept in the task so a failure can restore the opposite state.
                    new BackgroundAvailability(ISettings.AVAILABLE).execute();
                }
                else{
                    new BackgroundAvailability(ISettings.UNAVAILABLE).execute();
                }
            }
        });

        Log.v(TAG, "onCreate()");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        else if(item.getItemId() == R.id.menu_logout){
            Slog.sendLog(TAG,"logoutIcon", "event,action:clicked");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);

            alertDialogBuilder.setMessage(getString(R.string.logoutDialogString));
            // Not cancelable, so the dialog closes only through one of its two buttons.
            alertDialogBuilder.setCancelable(false);

            // The positive button carries the "No" label and only closes the dialog; the "Yes"
            // label sits on the negative button, which starts the logout.
            alertDialogBuilder.setPositiveButton(getString(R.string.logoutDialogNo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getString(R.string.logoutDialogYes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            new BackgroundLogout().execute();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        // Every item, including the ones handled above, still falls through to the superclass,
        // whose return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    class BackgroundLogout extends AsyncTask<Void, Integer, Integer> {

        /**
         * Created and shown in onPreExecute on the main thread; onPostExecute checks it is
         * non-null and showing before dismissing.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SettingsActivity.this,
                    R.style.AppTheme_NoActionBar);
            pd.setMessage(getString(R.string.settingsActivityProgressDialodLoading));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Sends the LOGOUT code through the same call used for availability; 1 means the call
            // reported success, and any other outcome gives 0, which keeps the user on this
            // screen.
            if(iSettings.setAvailability(SettingsActivity.this,ISettings.LOGOUT) == "SUCCESS"){
                return 1;
            }
            else{
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (pd!=null && pd.isShowing()){
                pd.dismiss();
            }
            if(integer == 1){
                iSettings.logout(SettingsActivity.this);
                Intent intent = new Intent();
                intent.putExtra("activityName", "settings");
                intent.putExtra("eventName", "logout");
                // Same result code and activityName as onBackPressed; only eventName ("logout"
                // versus "finishSettings") lets the caller tell a logout from a plain exit.
                setResult(10, intent);
                finish();
            }
            else{
                Snackbar.make(aSwitchIsAvailable, R.string.settingsActivityLogoutFailed, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Slog.sendLog(TAG,"onBackPressed()", "event,action:clicked");

        Intent intent = new Intent();
        intent.putExtra("activityName", "settings");
        intent.putExtra("eventName", "finishSettings");
        setResult(10, intent);
        finish();
        // Called right after finish so the slide-out animation applies to this activity closing.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    public class BackgroundAvailability extends AsyncTask<Void, Integer, Integer> {

        ProgressDialog pd;
        /**
         * Requested availability code, fixed at construction; onPostExecute reads it to decide
         * which state to restore on failure.
         */
        int status;

        BackgroundAvailability(int status){
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SettingsActivity.this,
                    R.style.AppTheme_NoActionBar);
            pd.setMessage(getString(R.string.settingsActivityProgressDialodLoading));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a worker thread; the 1 or 0 result is handed to onPostExecute on the main
            // thread.
            if(iSettings.setAvailability(SettingsActivity.this,status) == "SUCCESS"){
                return 1;
            }
            else{
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (pd!=null && pd.isShowing()){
                pd.dismiss();
            }
            if(integer == 1){
                Snackbar.make(aSwitchIsAvailable, R.string.settingActivityAvailabilityUpdated, Snackbar.LENGTH_LONG).show();
            }
            else{
                Snackbar.make(aSwitchIsAvailable,R.string.settingsActivityAvailabilityNotUpdated, Snackbar.LENGTH_LONG).show();

                // Revert the switch to its previous state
                if(status == ISettings.AVAILABLE){
                    // For example, a failed request for AVAILABLE sets the switch back to off;
                    // this fires the listener again, but its guard finds the stored value
                    // unchanged and starts no new task.
                    aSwitchIsAvailable.setChecked(false);
                }
                else{
                    aSwitchIsAvailable.setChecked(true);
                }
            }
        }
    }
}
