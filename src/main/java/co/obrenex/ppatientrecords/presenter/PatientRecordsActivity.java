/*
 * Screen listing one patient's records. onCreate reads the patientId extra, builds the interactors
 * and toolbar, shows the patient's name and renders the cached records at once. If the launching
 * intent carries callRestApi, BackgroundSyncPatientRecords refreshes the cache from the server
 * behind a toolbar spinner and renders again on success. Back and the toolbar arrow return result
 * code 10 with a finish event, while a tapped row returns through the adapter with an open-record
 * event.
 */
package co.obrenex.ppatientrecords.presenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.ppatientrecords.R;
import co.obrenex.ppatientrecords.interactor.IGetPatientDetails;
import co.obrenex.ppatientrecords.interactor.IGetPatientOwnRecords;

import java.util.ArrayList;

public class PatientRecordsActivity extends AppCompatActivity {
    public static final String TAG = "#PatientRecordsActivity";
    RecyclerView recyclerView;
    IGetPatientOwnRecords iGetPatientOwnRecords;
    IGetPatientDetails iGetPatientDetails;
    /**
     * Replaced in onCreate by the intent extra, which is null when the launcher did not supply it.
     */
    String patientId = "";
    Toolbar toolbar;
    TextView textViewPatientName;

    private void initializeVariables() {
        iGetPatientOwnRecords = new IGetPatientOwnRecords();
        // Has to run after patientId is read, because the details lookup happens inside the
        // constructor.
        iGetPatientDetails = new IGetPatientDetails(this, patientId);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewPatientRecordsActivityId);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PatientRecordsActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        toolbar = (Toolbar) findViewById(R.id.toolBarPatientRecordsActivityId);
        textViewPatientName = (TextView) findViewById(R.id.textViewPatientNamePatientRecordActivity);
        setSupportActionBar(toolbar);
        // The default title is hidden, so the patient name TextView takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.vd_left_arrow);
        textViewPatientName.setText(iGetPatientDetails.getPatientName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_records);
        Slog.sendLog(TAG, "onCreate()", "log,action:run");
        // Read before initializeVariables and renderRecyclerView, which both depend on it.
        patientId = getIntent().getStringExtra("patientId");
        initializeVariables();
        // Cached rows appear before any network sync, so the list has content while the sync runs.
        renderRecyclerView();
        if (getIntent().hasExtra("callRestApi")) {
            new BackgroundSyncPatientRecords().execute();
        }
    }

    /**
     * Returns the row count; with zero rows the list is hidden and the adapter is left unchanged,
     * otherwise a new adapter replaces the old one on each call.
     */
    public int renderRecyclerView() {
        ArrayList<ModelRecentPatientFile> modelRecentPatientFileArrayList = iGetPatientOwnRecords.getPatientRecords(this, patientId);
        if (modelRecentPatientFileArrayList.size() > 0) {
            RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(modelRecentPatientFileArrayList, this, patientId);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        return modelRecentPatientFileArrayList.size();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar navigation arrow arrives as android.R.id.home and takes the same path as the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Slog.sendLog(TAG, "onBackPressed()", "event,action:clicked");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("activityName", "patientRecords");
        returnIntent.putExtra("eventName", "finishPatientRecord");
        setResult(10, returnIntent);
        finish();
        // Called after finish so the closing screen slides out with the given animations.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    /**
     * Only the exact string "SUCCESS" from downloadNewRecords counts as success; any other result
     * leaves the shown list as it was.
     */
    class BackgroundSyncPatientRecords extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.avLoadingIndicatorViewToolbarPatientRecords).setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status = 0;
            if ("SUCCESS".equals(iGetPatientOwnRecords.downloadNewRecords(PatientRecordsActivity.this, patientId))) status = 1;
            return status;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The spinner is hidden whether the sync succeeded or failed.
            findViewById(R.id.avLoadingIndicatorViewToolbarPatientRecords).setVisibility(View.GONE);
            if (integer == 1) {
                renderRecyclerView();
            }
        }
    }
}
