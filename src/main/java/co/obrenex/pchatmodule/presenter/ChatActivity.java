/*
 * Shows a chat with one patient, drawn from a local message cache, and lets the user send text,
 * send photos from the camera or gallery, and ask for a phone call. onCreate reads the patient id,
 * name and picture link from the launching intent and sets up the interactors and views in
 * initializeVariables. It then draws the cached messages. Cache-change callbacks, finished uploads
 * and a finished history download all redraw through renderRecyclerView. Network work runs in
 * three AsyncTask inner classes, each mapping a "SUCCESS" reply to 1, and leaving the screen
 * returns result code 10 with an event name for the caller.
 */
package co.obrenex.pchatmodule.presenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.general.misc.MiscGlobalFunctions;
import co.obrenex.pchatmodule.R;
import co.obrenex.pchatmodule.interactor.ICallPatient;
import co.obrenex.pmyconsultations.interactor.IDownloadImage;
import co.obrenex.pchatmodule.interactor.IGetChatMessages;
import co.obrenex.pchatmodule.interactor.IGetPatientDetails;
import co.obrenex.pchatmodule.interactor.IResetUnReadMessages;
import co.obrenex.pchatmodule.interactor.ISendMessage;
import co.obrenex.pchatmodule.interactor.ISendUnsendRecords;
import co.obrenex.pchatmodule.interactor.IUploadImage;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity implements EDataBoundary.EDataInterface {

    /**
     * Prefix for every Slog event sent from this screen.
     */
    public static final String TAG = "#ChatActivity";

    Toolbar toolbar;
    EditText textMessageEditText;

    RecyclerView recyclerView;
    RecyclerViewAdapter recyclerViewAdapter;

    String patientId;
    LinearLayout patientProfileLinearLayout;
    ImageView sendTextImageView;
    ImageView cameraImageView;
    /**
     * Starts empty rather than null; onCreate overwrites it from the intent and returns before any
     * setup if the extra is missing.
     */
    String patientName = "";
    TextView patientNameTextView;
    CircleImageView patientPicCircleImageView;
    String patientImageUri;
    /**
     * Device path of the cached profile picture; null or empty means no local copy has been
     * recorded for this patient yet.
     */
    String patientProfilePicLocalUri;

    /**
     * Count from the last non-empty cache read, or 0 when the cache was empty.
     * BackgroundDownloadChatHistory shows its dialog only when this is 0.
     */
    int numberOfRecords = 0;

    IGetPatientDetails iGetPatientDetails;
    IGetChatMessages iGetChatMessages;
    ISendMessage iSendMessage;
    ICallPatient iCallPatient;
    IUploadImage iUploadImage;
    IDownloadImage iDownloadImage;

    /**
     * Request codes that onActivityResult matches to tell a gallery pick from a camera capture.
     */
    private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 201;
    private static final int CAMERA_REQUEST = 1888;

    ImageLoader imageLoader;

    String cameraImagePath;

    /**
     * Static, so it is shared by all instances and can be read by other classes without a
     * reference. It is true between onStart and onStop.
     */
    public static boolean active = false;

    /**
     * Must run after onCreate has set patientId, patientName and patientImageUri, because the
     * unread reset, the avatar lookup and the interactors' calls all use them.
     */
    public void initializeVariables() {

        imageLoader = ImageLoader.getInstance();

        iGetChatMessages = new IGetChatMessages();
        iGetPatientDetails = new IGetPatientDetails();
        iSendMessage = new ISendMessage(this);
        iCallPatient = new ICallPatient();
        iUploadImage = new IUploadImage(this);
        iDownloadImage = new IDownloadImage();

        new ISendUnsendRecords(this, this).execute();
        new IResetUnReadMessages().resetUnReadMessages(this, patientId);

        // From here until onDestroy, cache updates call onCacheChanged on this instance.
        EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = this;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewChatActivityId);
        sendTextImageView = (ImageView) findViewById(R.id.sendTextMessageImageViewId);
        cameraImageView = (ImageView) findViewById(R.id.cameraImageViewId);
        textMessageEditText = (EditText) findViewById(R.id.textMessageEditTextId);

        patientProfileLinearLayout = (LinearLayout) findViewById(R.id.patientProfileLinearLayloutId);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Fills the list from the bottom, so a short conversation sits just above the input box.
        mLayoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(mLayoutManager);

        toolbar = (Toolbar) findViewById(R.id.chatActivityToolbarId);
        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar layout holds its own name and picture
        // views, which are looked up below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.vd_left_arrow);

        patientNameTextView = (TextView) toolbar.findViewById(R.id.patientNameTextViewId);
        patientPicCircleImageView = (CircleImageView) toolbar.findViewById(R.id.patientPicCircleImageViewId);

        // Names longer than 13 characters are cut to 12 plus "...". For example, a 14-character
        // name shows its first 12 characters and the dots, while a 13-character name shows in
        // full.
        if (patientName.length() > 13) {
            patientNameTextView.setText(patientName.substring(0, 12) + "...");
        } else {
            patientNameTextView.setText(patientName);
        }


        patientProfilePicLocalUri = iGetPatientDetails.getPatientLocalPicUri(this, patientId);

        // With no local copy, the picture is fetched from patientImageUri. On completion the
        // bitmap is saved, its local path is written to the patient table so the next visit takes
        // the else branch, and then it is shown. Only onLoadingComplete is overridden, so a failed
        // load leaves the view as it was.
        if ((patientProfilePicLocalUri == null) || (patientProfilePicLocalUri.equals(""))) {
            imageLoader.loadImage(patientImageUri, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    String localUri = iDownloadImage.saveBitmapAndGetLocalMainUri(ChatActivity.this, loadedImage, patientId);

                    iDownloadImage.updateLocalMainUriInPatientDetailsTable(ChatActivity.this, patientId, localUri);

                    patientPicCircleImageView.setImageBitmap(loadedImage);
                }
            });

        } else {
            imageLoader.displayImage("file://" + patientProfilePicLocalUri, patientPicCircleImageView);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("name");
        patientImageUri = getIntent().getStringExtra("picLink");

        // All three extras are required. If any is missing, the screen closes through
        // onBackPressed, which still returns result 10 with "finishChatActivity", and the return
        // skips all setup so no view is touched.
        if ((patientId == null) || (patientName == null) || (patientImageUri == null)) {
            onBackPressed();
            return;
        }

        initializeVariables();

        renderRecyclerView();

        // Only the presence of "callRestApi" matters, not its value. The download starts after the
        // cache has been drawn, so numberOfRecords already tells the task whether to show its
        // dialog.
        if (getIntent().hasExtra("callRestApi")) {
            BackgroundDownloadChatHistory backgroundDownloadChatHistory = new BackgroundDownloadChatHistory();
            backgroundDownloadChatHistory.execute();
        }

        sendTextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but text made only of spaces is still sent. The field is
                // cleared and the list redrawn from the cache at once; later changes arrive
                // through onCacheChanged.
                if (textMessageEditText.length() > 0) {
                    Slog.sendLog(TAG, "sendTextMessageButton", "event,action:clicked");
                    iSendMessage.sendTextMessage(ChatActivity.this, patientId, textMessageEditText.getText().toString());
                    textMessageEditText.setText("");
                    renderRecyclerView();
                }
            }
        });

        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Slog.sendLog(TAG, "cameraClicked", "event,action:clicked");
                cameraClicked();
            }
        });

        // Tapping the header does not open a profile here. It returns result 10 with
        // "eventChatActivityPatientDetailsClicked" and the patient extras, so the caller can open
        // it, then finishes.
        patientProfileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Slog.sendLog(TAG, "patientProfileInToolbar", "event,action:clicked,patientId:" + patientId);
                Intent intent = new Intent();
                intent.putExtra("activityName", "chatModule");
                intent.putExtra("eventName", "eventChatActivityPatientDetailsClicked");
                intent.putExtra("patientId", patientId);
                intent.putExtra("name", patientName);
                intent.putExtra("picLink", patientImageUri);

                setResult(10, intent);
                finish();
            }
        });
    }

    /**
     * The redraw is posted with runOnUiThread so it runs on the main thread whichever thread
     * reports the change; the string argument is not used.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_module, menu);
        return true;
    }

    /**
     * The call and more actions both check for a connection first and otherwise show the shared
     * no-internet error. The result of super is returned for every item, including the ones
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_item_call) {
            if (MiscGlobalFunctions.isInternetPresent(this)) {
                Slog.sendLog(TAG, "callPatientIconInToolBar", "event,action:clicked,patientId:" + patientId);
                new BackgroundCallPatient().execute();
            } else {
                MiscGlobalFunctions.showNoInternetError(this);
            }
        } else if (id == R.id.menu_item_more) {
            if (MiscGlobalFunctions.isInternetPresent(this)) {
                Slog.sendLog(TAG, "moreIconInToolBar", "event,action:clicked");
                openBottomSheet();
            } else {
                MiscGlobalFunctions.showNoInternetError(this);
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new sheet view is inflated on each call. Each option starts its picker and then dismisses
     * the sheet if it is still showing.
     */
    public void openBottomSheet() {

        final BottomSheetLayout bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet_chatModule);

        bottomSheet.showWithSheetView(LayoutInflater.from(this).inflate(R.layout.bottom_sheet_layout, bottomSheet, false));

        LinearLayout linearLayoutBottomSheetGallery = (LinearLayout) bottomSheet.findViewById(R.id.linearLayoutBottomSheetGallery);
        LinearLayout linearLayoutBottomSheetCamera = (LinearLayout) bottomSheet.findViewById(R.id.linearLayoutBottomSheetCamera);

        linearLayoutBottomSheetGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                galleryClicked();
                Slog.sendLog(TAG, "galleryFromBottomSheet", "event,action:clicked");
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });
        linearLayoutBottomSheetCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClicked();
                Slog.sendLog(TAG, "cameraFromBottomSheet", "event,action:clicked");

                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });

    }

    /**
     * The camera starts only if some app handles ACTION_IMAGE_CAPTURE and the temp file could be
     * created; otherwise the tap does nothing. EXTRA_OUTPUT makes the camera write the full photo
     * to that file instead of returning it in the result intent.
     */
    public void cameraClicked() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Opens a chooser over a pick intent limited to images; if no app can handle it, nothing
     * happens.
     */
    public void galleryClicked() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Select Image of Record"), SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * createTempFile adds a generated number to the "temp" prefix, so each capture gets its own
     * .jpg in the app's external Pictures directory.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "temp";
        File storageDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured photo can be decoded on result
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches hand the decoded bitmap to BackgroundUploadImage; results that are not
        // RESULT_OK are ignored. The camera photo is decoded at full size in ARGB_8888, 4 bytes
        // per pixel, so a 4000 by 3000 photo takes 48,000,000 bytes.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap = BitmapFactory.decodeFile(cameraImagePath, options);

            BackgroundUploadImage backgroundUploadImage = new BackgroundUploadImage(bitmap);
            backgroundUploadImage.execute();
        }

        if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

            // Any failure while opening or decoding the picked image is caught and reported with
            // the same "Uploading failed" snackbar used for a failed upload.
            try {
                Uri selectedImage = data.getData();
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                BackgroundUploadImage backgroundUploadImage = new BackgroundUploadImage(bitmap);
                backgroundUploadImage.execute();


            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(textMessageEditText, "Uploading failed", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a new adapter from the cache on each call and scrolls to the last message. An empty
     * cache leaves any existing adapter in place and only resets numberOfRecords. The null check
     * covers a cache callback that arrives before the view lookup, since initializeVariables
     * registers the listener first.
     */
    private void renderRecyclerView() {

        if (recyclerView != null) {

            ArrayList<ModelRecord> modelRecordArrayList = iGetChatMessages.getChatMessagesFromCache(this, patientId);

            if (modelRecordArrayList.size() > 0) {
                recyclerViewAdapter = new RecyclerViewAdapter(modelRecordArrayList, patientId, patientName, patientImageUri, this);
                recyclerView.setAdapter(recyclerViewAdapter);
                // With 5 messages this scrolls to index 4, the newest.
                recyclerView.scrollToPosition(modelRecordArrayList.size() - 1);
                numberOfRecords = modelRecordArrayList.size();
            } else {
                numberOfRecords = 0;
            }
        }

    }

    /**
     * Handles the back key, the toolbar home arrow and onCreate's missing-extras exit. It returns
     * code 10 with "finishChatActivity" and plays a slide-out animation, which is set right after
     * finish() so it applies to this exit.
     */
    @Override
    public void onBackPressed() {
        Slog.sendLog(TAG, "onBackPressed()", "event,action:clicked");

        Intent intent = new Intent();
        intent.putExtra("activityName", "chatModule");
        intent.putExtra("eventName", "finishChatActivity");

        setResult(10, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

    /**
     * Shows a spinner that cannot be cancelled while ICallPatient runs on a worker thread. A
     * "SUCCESS" reply becomes 1 and anything else 0, and onPostExecute shows the matching message.
     */
    class BackgroundCallPatient extends AsyncTask<Void, Integer, Integer> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ChatActivity.this, R.style.AppTheme_NoActionBar);
            pd.setMessage("Please Wait ...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            String message = iCallPatient.callPatient(ChatActivity.this, patientId);

            if (message == "SUCCESS")
                return 1;
            else
                return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (result == 1) {
                MiscGlobalFunctions.showMessage("Please wait while we call you", ChatActivity.this);
            } else {
                MiscGlobalFunctions.showMessage("Phone call unsuccessful", ChatActivity.this);
            }

        }
    }

    /**
     * The dialog is always built but shown only when no messages were on screen, so an existing
     * conversation refreshes quietly. The list is redrawn only when the download reports success.
     */
    class BackgroundDownloadChatHistory extends AsyncTask<Void, Integer, Integer> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ChatActivity.this);
            pd.setMessage("Please Wait ...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.setCancelable(false);

            if (numberOfRecords == 0) {
                pd.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String message = iGetChatMessages.getChatHistoryFromRest(ChatActivity.this, patientId);

            if (message == "SUCCESS")
                return 1;
            else
                return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (result == 1) {

                renderRecyclerView();

            }

        }
    }

    /**
     * Carries the bitmap decoded in onActivityResult to the worker thread. The spinner stays up
     * until the upload returns; success redraws the list and shows "Record uploaded", and anything
     * else shows "Uploading failed".
     */
    class BackgroundUploadImage extends AsyncTask<Void, Integer, Integer> {

        Bitmap bitmap;
        ProgressDialog pd;

        BackgroundUploadImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ChatActivity.this, R.style.AppTheme_NoActionBar);
            pd.setMessage("Uploading ...\nPlease wait for a minute.");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            String message = iUploadImage.uploadImage("", patientId, bitmap, ChatActivity.this);

            if (message == "SUCCESS")
                return 1;

            else
                return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (result == 1) {

                renderRecyclerView();
                Snackbar.make(textMessageEditText, "Record uploaded", Snackbar.LENGTH_LONG).show();

            } else {
                Snackbar.make(textMessageEditText, "Uploading failed", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // active is true only while this screen is started; onStop clears it.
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
            // The field is cleared only while it still points at this instance, so a newer chat
            // screen that has already registered itself keeps receiving updates.
            EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = null;
        }
    }
}
