/*
 * Shows one patient's profile: it reads patientId from the starting Intent, fills text views from
 * the locally stored record, and, when asked through the Intent, refreshes from the REST service
 * in the background and renders again. setContentView and initializeVariables must run before
 * renderDetailsOfPatient, which needs the views and the loader. Leaving through back, the toolbar
 * arrow or the records button sets a result Intent naming this activity and an eventName and then
 * finishes, so the caller tells the exits apart by eventName.
 */
package co.obrenex.ppatientprofile.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.ppatientprofile.R;
import co.obrenex.ppatientprofile.interactor.IGetPatientDetails;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

public class PatientProfileActivity extends AppCompatActivity {

    public static final String TAG = "#PatientProfileActivity";
    Toolbar toolbar;
    TextView nameTextView;
    TextView ageTextView;
    TextView genderTextView;
    TextView occupationTextView;
    TextView addressTextView;
    TextView bloodGroupTextView;
    TextView healthSummaryTextView;
    TextView bloodPressureTextView;
    TextView diabeticTextView;
    TextView allergiesTextView;
    FloatingActionButton recordsButton;
    ImageView userProfileImageView;

    /**
     * Copies of the patient's fields, overwritten on each successful render.
     */
    String patientId, fullName, dob, sex, address, occupation, medicalHistory, otherNotes, bloodGroup, diabetic, picLink, bloodPressure, allergies, localMainUri;

    IGetPatientDetails iGetPatientDetails;
    ImageLoader imageLoader;


    /**
     * Must follow setContentView, because every lookup here searches the inflated layout.
     */
    private void initializeVariables() {
        iGetPatientDetails = new IGetPatientDetails();
        recordsButton = (FloatingActionButton) findViewById(R.id.recordsFloatingActionButtonId);
        userProfileImageView = (ImageView) findViewById(R.id.userProfileImageViewId);

        toolbar =(Toolbar)findViewById(R.id.toolBarPatientProfileActivityId);
        setSupportActionBar(toolbar);
        // The action bar's own title is turned off, leaving the toolbar's title text as the
        // displayed heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.vd_left_arrow);
        toolbar.setTitle("Patient profile");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));


        nameTextView = (TextView) findViewById(R.id.nameTextViewId);
        ageTextView = (TextView) findViewById(R.id.ageTextViewId);
        genderTextView = (TextView) findViewById(R.id.genderTextViewId);
        occupationTextView = (TextView) findViewById(R.id.occupationTextViewId);
        addressTextView = (TextView) findViewById(R.id.addressTextViewId);
        bloodGroupTextView = (TextView) findViewById(R.id.bloodGroupTextViewId);
        bloodPressureTextView = (TextView) findViewById(R.id.bloodPressureTextViewId);
        diabeticTextView = (TextView) findViewById(R.id.diabeticTextViewId);
        allergiesTextView = (TextView) findViewById(R.id.allergiesTextViewId);
        healthSummaryTextView = (TextView) findViewById(R.id.healthSummaryTextViewId);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_details);

        // Read before rendering; if the extra is missing it is null and passed on as is.
        patientId = getIntent().getStringExtra("patientId");
        initializeVariables();

        Slog.sendLog(TAG, "onCreate()", "log,action:run");

        // The stored record is shown first so the screen has content while any REST refresh runs.
        renderDetailsOfPatient();

        // Only the presence of this extra matters; its value is never read.
        if (getIntent().hasExtra("callRestApi")) {
            BackgroundDownloadPatientDetails backgroundDownloadPatientDetails = new BackgroundDownloadPatientDetails();
            backgroundDownloadPatientDetails.execute();
        }

        recordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Slog.sendLog(TAG, "patientRecordsButton", "event,action:clicked,patientId:" + patientId);

                // The patient id is passed back so the caller can open that patient's records.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("activityName", "patientProfile");
                returnIntent.putExtra("eventName", "eventPatientProfileActivityPatientRecords");
                returnIntent.putExtra("patientId",patientId);
                setResult(10, returnIntent);
                finish();
            }
        });
    }

    private void renderDetailsOfPatient() {
        String status = iGetPatientDetails.getParticularPatientDetails(PatientProfileActivity.this, patientId);
        // Fields are copied and shown only on "SUCCESS"; otherwise the views keep their layout
        // defaults.
        if (status == "SUCCESS") {

            fullName = iGetPatientDetails.getFull_name();
            dob = iGetPatientDetails.getDate_of_birth();
            sex = iGetPatientDetails.getSex();
            address = iGetPatientDetails.getAddress();
            occupation = iGetPatientDetails.getOccupation();
            medicalHistory = iGetPatientDetails.getMedical_summary();
            otherNotes = iGetPatientDetails.getOther_notes();
            bloodGroup = iGetPatientDetails.getBlood_group();
            diabetic = iGetPatientDetails.getIs_diabetic();
            picLink = iGetPatientDetails.getPic_link();
            bloodPressure = iGetPatientDetails.getBlood_pressure();
            allergies = iGetPatientDetails.getAllergies();
            localMainUri = iGetPatientDetails.getLocal_main_uri();

            // Age starts as the raw birth date, so a date that does not split into three parts is
            // shown unchanged.
            String age = dob;

            String[] dateInfo = dob.split("/");

            if(dateInfo.length == 3){
                // Parts are in day/month/year order, so index 2 is the year.
                age= getAge(Integer.parseInt(dateInfo[2]), Integer.parseInt(dateInfo[1]), Integer.parseInt(dateInfo[0]));
            }

            // Empty values skip setText, so after a refresh a field that became empty keeps its
            // earlier text.
            if (!fullName.equals("")) {
                nameTextView.setText(fullName);
            }

            if (!age.equals("")) {
                ageTextView.setText(age);
            }

            if (!sex.equals("")) {
                genderTextView.setText(sex);
            }

            if (!address.equals("")) {
                addressTextView.setText(address);
            }

            if (!occupation.equals("")) {
                occupationTextView.setText(occupation);
            }

            if (!bloodGroup.equals("")) {
                bloodGroupTextView.setText(bloodGroup);
            }

            if (!bloodPressure.equals("")) {
                bloodPressureTextView.setText(bloodPressure);
            }

            if (!diabetic.equals("")) {
                diabeticTextView.setText(diabetic);
            }

            if (!medicalHistory.equals("")) {
                healthSummaryTextView.setText(medicalHistory);
            }

            if (!allergies.equals("")) {
                allergiesTextView.setText(allergies);
            }

            // The toolbar heading is replaced with the patient's name.
            toolbar.setTitle(fullName);

            // set profile pic of patient
            if (localMainUri != null && !localMainUri.equals("")) {
                imageLoader.displayImage("file://" + localMainUri, userProfileImageView);
            }
        }
    }

    /**
     * For example, a year difference of 40 with today in the birth month but on an earlier day
     * gives "39"; any exception leaves "".
     */
    public String getAge(int year, int month, int day) {
        String age = "";
        int ageInt = 0;
        try {
            Calendar dob = Calendar.getInstance();
            Calendar today = Calendar.getInstance();

            dob.set(year, month - 1, day);

            ageInt = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                ageInt--;
            }

            age = Integer.toString(ageInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow goes through onBackPressed so both exits send the same result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        Slog.sendLog(TAG, "onBackPressed()", "event,action:clicked");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("activityName", "patientProfile");
        returnIntent.putExtra("eventName", "finishPatientProfile");
        setResult(10,returnIntent);
        finish();
        // The slide animation is set right after finish so it applies to this activity's exit.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    /**
     * Fetches the record off the main thread, then hides the loading indicators and re-renders on
     * the main thread.
     */
    class BackgroundDownloadPatientDetails extends AsyncTask<Void, Integer, Integer> {
        String status;

        @Override
        protected void onPreExecute() {
            // Both loading indicators are shown before the background fetch starts.
            findViewById(R.id.avLoadingIndicatorViewInfoPatientProfile).setVisibility(View.VISIBLE);
            findViewById(R.id.avLoadingIndicatorViewMedicalDetailsPatientProfile).setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            status = iGetPatientDetails.getPatientDetailsFromRest(PatientProfileActivity.this, patientId);
            // 1 signals that the record was fetched and saved; anything else gives 0.
            return status == "SUCCESS" ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            findViewById(R.id.avLoadingIndicatorViewInfoPatientProfile).setVisibility(View.GONE);
            findViewById(R.id.avLoadingIndicatorViewMedicalDetailsPatientProfile).setVisibility(View.GONE);

            if (result == 1) {
                // Rendering again reads the freshly saved local record, so the fetched data
                // reaches the screen only through storage.
                renderDetailsOfPatient();
            }
        }
    }
}
