/*
 * Presents three tappable rows for choosing a user type. The patient row opens another app's store
 * listing, trying the market URI first and falling back to the web store page when no activity can
 * handle it. The two doctor rows and the back button each log an event through Slog. They then
 * finish with result code 10 and an intent whose activityName is "selectUser" and whose eventName
 * tells the launching screen which choice was made, so that screen decides what opens next.
 */
package co.obrenex.pselectusertype;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;

public class SelectUserTypeActivity extends AppCompatActivity
{
    /**
     * Passed as the first argument of every Slog.sendLog call here, so logs from this screen share
     * one tag.
     */
    String TAG = "#SelectUserTypeActivity";

    LinearLayout linearLayoutPatients;
    LinearLayout linearLayoutUnRegisteredDoctors;
    LinearLayout linearLayoutRegisteredDoctors;

    /**
     * Must run after setContentView, because findViewById returns null before a layout is set, and
     * the listener setup in onCreate would then throw.
     */
    private void initializeVariables()
    {
        linearLayoutPatients = (LinearLayout) findViewById(R.id.linearLayoutPatientsId);
        linearLayoutUnRegisteredDoctors = (LinearLayout) findViewById(R.id.linearLayoutUnRegisteredDoctorsId);
        linearLayoutRegisteredDoctors = (LinearLayout) findViewById(R.id.linearLayoutRegisteredDoctorsId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);

        initializeVariables();

        linearLayoutPatients.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                String obrenexPatientAppPackage = "in.obrenex.app";
                // The market scheme is handled only by an installed store app, so this URI can
                // fail on devices without one.
                Uri uri = Uri.parse("market://details?id=" + obrenexPatientAppPackage);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // startActivity throws ActivityNotFoundException when nothing handles the market
                // URI. The catch then opens the same listing over http instead, without the
                // back-stack flags and without its own catch.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + obrenexPatientAppPackage)));
                }
            }
        });

        // Registered doctors are sent on to sign in, reported as eventDoctorRegistered.
        linearLayoutRegisteredDoctors.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Slog.sendLog(TAG,"RegisteredDoctor","event,action:run");

                performEventOpenSessionManager();
            }
        });

        // Unregistered doctors are reported as eventDoctorUnregistered, so the caller can open the
        // registration form.
        linearLayoutUnRegisteredDoctors.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Slog.sendLog(TAG,"UnRegisteredDoctor","event,action:run");

                performEventOpenDoctorsRegistrationForm();
            }
        });
    }

    /**
     * setResult comes before finish so the result reaches the caller. overridePendingTransition is
     * called after finish so it replaces this screen's exit animation.
     */
    private void performEventOpenDoctorsRegistrationForm()
    {
        Intent intent = new Intent();
        intent.putExtra("activityName", "selectUser");
        intent.putExtra("eventName", "eventDoctorUnregistered");
        setResult(10, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void performEventOpenSessionManager()
    {
        Intent intent = new Intent();
        intent.putExtra("activityName", "selectUser");
        intent.putExtra("eventName", "eventDoctorRegistered");
        setResult(10, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Does not call the superclass. Instead it finishes with the same result code 10 and eventName
     * "finishSelectUser", so the caller tells a back press from a choice only by eventName.
     */
    public void onBackPressed()
    {
        Slog.sendLog(TAG,"onBackPressed()","event,action:run");

        Intent intent = new Intent();
        intent.putExtra("activityName", "selectUser");
        intent.putExtra("eventName", "finishSelectUser");
        setResult(10, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
