package co.obrenex.pmyconsultations.presenter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.pmyconsultations.R;
import co.obrenex.pmyconsultations.interactor.IGetPatientList;
import co.obrenex.pmyconsultations.interactor.IMandatoryChecks;

import java.util.ArrayList;

/**
 * Lists the consulted patients from the cache and, with the extra "callRestApi", refreshes them
 * from the server. Every exit returns result code 10 with activityName "myConsultation"; a row tap
 * is reported by the RecyclerViewAdapter.
 */
public class MyConsultationsActivity extends AppCompatActivity implements EDataBoundary.EDataInterface {

    public static final String TAG = "#MyConsultationsActivity";

    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    RecyclerViewAdapter recyclerViewAdapter;

    IGetPatientList iGetPatientList;
    IMandatoryChecks iMandatoryChecks;

    /**
     * True only between onStart and onStop, so push handling knows the list is in front.
     */
    public static boolean active = false;

    private void initializeVariables() {
        iGetPatientList = new IGetPatientList();
        iMandatoryChecks = new IMandatoryChecks();

        // From here until onDestroy, cache updates call onCacheChanged on this instance.
        EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = this;

        toolbar = (Toolbar) findViewById(R.id.toolBarMyConsultationsActivityId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.myConsultationsToolbarTitle);
        toolbar.setTitleTextColor(Color.WHITE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMyConsultationsActivityId);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consultations);

        initializeVariables();
        iMandatoryChecks.setMyTokenToConsts(this);

        Slog.sendLog(TAG, "onCreate()", "log,action:run");

        renderRecyclerView();

        // The router hands back the row that was first visible when this screen was left.
        recyclerView.scrollToPosition(getIntent().getIntExtra("scrollPosition", 0));

        if (getIntent().hasExtra("callRestApi")) {
            new BackgroundDownloadConsultedPatientList().execute();
        }
    }

    /**
     * Rebuilds the list from the cache.
     */
    private void renderRecyclerView() {
        ArrayList<ModelConsultedPatientDetails> modelConsultedPatientDetailsArrayList = iGetPatientList.getConsultedPatientList(this);
        recyclerViewAdapter = new RecyclerViewAdapter(modelConsultedPatientDetailsArrayList, this);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * May be called from a background thread, so the list is rebuilt on the UI thread.
     */
    @Override
    public void onCacheChanged(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderRecyclerView();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_consultations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_settings) {
            Slog.sendLog(TAG, "settingsIcon", "event,action:clicked");

            Intent intent = new Intent();
            intent.putExtra("activityName", "myConsultation");
            intent.putExtra("eventName", "eventOpenSettings");
            intent.putExtra("scrollPositionRecyclerViewMyConsultations", linearLayoutManager.findFirstVisibleItemPosition());
            setResult(10, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Slog.sendLog(TAG, "onBackPressed()", "event,action:clicked");

        Intent intent = new Intent();
        intent.putExtra("activityName", "myConsultation");
        intent.putExtra("eventName", "finishMyConsultations");
        setResult(10, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /* Opens the store page of this app, or the web store page when no market app is there */
    private void openStorePage() {
        String obrenexDoctorAppPackage = "co.obrenex.app";
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + obrenexDoctorAppPackage));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + obrenexDoctorAppPackage)));
        }
    }

    /**
     * "force": the dialog can't be cancelled and its button does not close it, so the app can't be
     * used until it is updated. "yes": the update is offered with "Later" to go on.
     */
    private void showUpdateDialog(String updateStatus) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        if (updateStatus.equals("force")) {
            alertDialogBuilder.setMessage(getString(R.string.myConsultationsForceUpdateMessage));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.myConsultationsUpdateButton), null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            // Set after show so the button opens the store without dismissing the dialog.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Slog.sendLog(TAG, "forceUpdateButton", "event,action:clicked");
                    openStorePage();
                }
            });
        } else if (updateStatus.equals("yes")) {
            alertDialogBuilder.setMessage(getString(R.string.myConsultationsOptionalUpdateMessage));
            alertDialogBuilder.setPositiveButton(getString(R.string.myConsultationsUpdateButton),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Slog.sendLog(TAG, "optionalUpdateButton", "event,action:clicked");
                            dialog.dismiss();
                            openStorePage();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getString(R.string.myConsultationsLaterButton),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Fetches the consulted patients, the service numbers and the app version check off the main
     * thread, then re-renders and acts on the stored update status.
     */
    class BackgroundDownloadConsultedPatientList extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            String status = iGetPatientList.getConsultedPatientListRest(MyConsultationsActivity.this);
            iMandatoryChecks.setObrenexNumbers(MyConsultationsActivity.this);
            iMandatoryChecks.checkAppVersion(MyConsultationsActivity.this);
            return "SUCCESS".equals(status) ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                renderRecyclerView();
            }
            showUpdateDialog(iMandatoryChecks.getUpdateStatus(MyConsultationsActivity.this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cache changes stop reaching this screen once it is gone.
        if (EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity == this) {
            EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = null;
        }
    }
}
