/*
 * Acts as a hub that starts one screen at a time and decides the next one from what that screen
 * reports back. Every child screen is started with startActivityForResult and request code 10.
 * When a child finishes, it returns an Intent with "activityName" and "eventName" extras, and
 * onActivityResult switches on these to choose the next screen. Before going deeper, the router
 * pushes a StackObject onto the static activityStack; it holds a screen name plus the extras
 * needed to rebuild that screen. A "finish..." event pops the top entry and reopens that screen,
 * or ends the router when the stack is empty. Logging in and logging out both clear the stack.
 */
package co.obrenex.app.router.mainrouter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.obrenex.app.R;
import co.obrenex.app.gcm.RegistrationIntentService;
import co.obrenex.app.router.interactor.IGetLoginInfo;
import co.obrenex.app.router.interactor.StackObject;
import co.obrenex.general.constants.Consts;
import co.obrenex.pchatmodule.presenter.ChatActivity;
import co.obrenex.pdoctorsregistrationform.presenter.DoctorRegistrationActivity;
import co.obrenex.pmyconsultations.presenter.MyConsultationsActivity;
import co.obrenex.ppatientprofile.presenter.PatientProfileActivity;
import co.obrenex.ppatientrecords.presenter.PatientRecordsActivity;
import co.obrenex.pselectusertype.SelectUserTypeActivity;
import co.obrenex.psessionmanager.presenter.SessionManagerActivity;
import co.obrenex.psettings.presenter.SettingsActivity;
import co.obrenex.pshowimage.ShowImageActivity;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.util.Stack;

import net.danlew.android.joda.JodaTimeAndroid;

public class RouterActivity extends AppCompatActivity {

    // Tag for this class
    public static final String TAG = "#RouterActivity";

    /**
     * Supplies the stored login token; onCreate treats an empty string as "not logged in".
     */
    IGetLoginInfo iGetLoginInfo;

    /* Stack to store stack objects. One StackObject is pushed for an activity whenever user moves to a new activity */
    public static Stack activityStack;

    /* Default ImageLoader options. */
    DisplayImageOptions defaultOptions;


    /* Initialize everything. Everything global. */
    private void initializeVariables() {

        // Initialize crashlytics
        Fabric.with(this, new Crashlytics());

        // Add android version number as a variable to 'Consts'
        Consts.ANDROID_APP_VERSION = 16;

        // Initialize IGetLoginInfo
        iGetLoginInfo = new IGetLoginInfo();

        // Activity stack
        activityStack = new Stack<>();

        // Initialize Default Image Loader
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Universal Image Loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();
        // The ImageLoader singleton is configured here with defaultOptions, so image loads that
        // use the defaults are cached in memory and on disk.
        ImageLoader.getInstance().init(config);


        // Joda Time Android
        JodaTimeAndroid.init(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field keeps its value when this activity is recreated within the same
        // process, so it is read before initializeVariables replaces it with a new empty Stack. If
        // the class was freshly loaded, for example after the process was killed, the field is
        // null and so is savedStack.
        Stack savedStack = activityStack;

        /* Initialize Variables */
        initializeVariables();

        // Recreated behind a child screen: keep the back stack and let the child's result route.
        if (savedInstanceState != null) {
            // If nothing survived, the fresh empty stack from initializeVariables is kept.
            if (savedStack != null) activityStack = savedStack;
            // Returning skips the routing below, so no second child screen is started on top of
            // the one that is already open; that child's result still arrives through
            // onActivityResult.
            return;
        }

        /*
         * If not logged in, open {@link SelectUserTypeActivity}. Otherwise,
         * open {@link MyConsultationsActivity}
         */

        if ("".equals(iGetLoginInfo.getLoginToken(this))) {

            // When user is not logged in
            Intent intent = new Intent(this, SelectUserTypeActivity.class);
            // Only a token equal to "" takes this branch. A null token does not equal "", so it
            // falls through to the logged-in branch.
            startActivityForResult(intent, 10);

            // Override transition animation from pull_in_right to push_out_left
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        } else {

            // When user is already logged in. Open MyConsultationsActivity

            /* Perform mandatory methods - GCM Service is performed */
            performMandatoryMethods();

            /* Open MyConsultationsActivity */
            Intent intent = new Intent(this, MyConsultationsActivity.class);
            // "callRestApi" is set when consultations open fresh. openActivityFromStack and
            // emptyStackAndGoToFirstScreen do not set it when they reopen the screen.
            intent.putExtra("callRestApi", true);
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }


    /* Perform methods that are mandatory to run. eg - GCM Service */
    private void performMandatoryMethods() {
        // Each call starts a new thread whose only work is to start RegistrationIntentService. It
        // runs on launch when a token is stored and again after each successful login reported by
        // the session manager.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                Intent intent = new Intent(RouterActivity.this, RegistrationIntentService.class);
                startService(intent);
            }
        };
        t.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from screens started with code 10 that carry a data Intent are routed. A
        // child that finishes without result data is ignored here, and no further screen is
        // started.
        if (requestCode != 0 && data != null && requestCode == 10) {

            // Switching on a String throws NullPointerException when "activityName" is missing.
            // Any name not listed below reaches the default branch. Each branch also calls equals
            // on "eventName", so that extra must be present too.
            switch (data.getStringExtra("activityName")) {

                case "sessionManager":

                    if (data.getStringExtra("eventName").equals("finishSessionManager")) {
                        // Any event other than finishSessionManager is treated as a successful
                        // login.
                        openActivityFromStack();
                    } else {
                        // Perform mandatory methods before starting {@link MyConsultationsActivity}
                        performMandatoryMethods();

                        // When user successfully logged in. Open MyConsultationsActivity
                        // Clear stack since it will be the first activity to open.
                        activityStack.clear();
                        // The stack was cleared just above, so consultations become the bottom
                        // screen, and a later finishMyConsultations ends the router.
                        Intent intent = new Intent(this, MyConsultationsActivity.class);
                        intent.putExtra("callRestApi", true);
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    break;
                case "selectUser":

                    if (data.getStringExtra("eventName").equals("finishSelectUser")) {
                        openActivityFromStack();
                    } else if (data.getStringExtra("eventName").equals("eventDoctorUnregistered")) {
                        // Doctor must be registered before logging in. So, open DoctorRegistrationActivity

                        // Add current activity to stack
                        activityStack.push(new StackObject("selectUser", null));

                        // The selectUser entry has a null bundle. This works because the
                        // selectUser branch of openActivityFromStack never reads the bundle;
                        // finishing registration pops this entry and reopens user-type selection.
                        Intent intent = new Intent(this, DoctorRegistrationActivity.class);
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else if (data.getStringExtra("eventName").equals("eventDoctorRegistered")) {
                        // Open SessionManagerActivity

                        // Add current activity to stack
                        activityStack.push(new StackObject("selectUser", null));

                        // SessionManagerActivity reports back as "sessionManager", which the first
                        // case handles.
                        Intent intent = new Intent(this, SessionManagerActivity.class);
                        startActivityForResult(intent, 10);

                        // Animate transitions
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    break;
                case "doctorRegistrationActivity":

                    if (data.getStringExtra("eventName").equals("finishDoctorRegistration")) {
                        openActivityFromStack();
                    } else if (data.getStringExtra("eventName").equals("eventDoctorRegistrationComplete")) {
                        // Finishes the router directly without popping, so the selectUser entry
                        // pushed before registration stays in the static stack.
                        finish();
                    }

                    break;
                case "myConsultation":

                    if (data.getStringExtra("eventName").equals("finishMyConsultations")) {
                        openActivityFromStack();
                    } else if (data.getStringExtra("eventName").equals("eventOpenSettings")) {
                        // Add current activity onto activity stack
                        int scrollPositionRecyclerViewMyConsultations = data.getIntExtra("scrollPositionRecyclerViewMyConsultations", 0);
                        // The scroll position defaults to 0 when the extra is missing. It is
                        // stored under "scrollPosition" so a later pop can pass it back. For
                        // example, a result with 12 stores 12, and openActivityFromStack reopens
                        // consultations with scrollPosition 12.
                        Bundle bundleMyConsultations = new Bundle();
                        bundleMyConsultations.putInt("scrollPosition", scrollPositionRecyclerViewMyConsultations);
                        activityStack.push(new StackObject("myConsultation", bundleMyConsultations));

                        // Open SettingsActivity
                        Intent intent = new Intent(this, SettingsActivity.class);
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else if (data.getStringExtra("eventName").equals("eventPatientItemClicked")) {
                        // Add current activity onto activity stack
                        int scrollPositionRecyclerViewMyConsultations = data.getIntExtra("scrollPositionRecyclerViewMyConsultations", 0);
                        // This is the same push as the settings branch, so leaving the chat
                        // returns to consultations at the saved list position.
                        Bundle bundleMyConsultations = new Bundle();
                        bundleMyConsultations.putInt("scrollPosition", scrollPositionRecyclerViewMyConsultations);
                        activityStack.push(new StackObject("myConsultation", bundleMyConsultations));

                        // These values are copied from the consultations result into the chat
                        // Intent; any that are missing go through as null.
                        String patientId = data.getStringExtra("patientId");
                        String name = data.getStringExtra("name");
                        String picLink = data.getStringExtra("picLink");

                        // Open ChatActivity
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("patientId", patientId);
                        intent.putExtra("name", name);
                        intent.putExtra("callRestApi", true);
                        intent.putExtra("picLink", picLink);
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    break;
                case "chatModule":

                    if (data.getStringExtra("eventName").equals("finishChatActivity")) {
                        openActivityFromStack();
                    } else if (data.getStringExtra("eventName").equals("eventChatActivityPatientDetailsClicked")) {
                        // Add current activity onto activity stack
                        Bundle bundleChatActivity = new Bundle();
                        // Stores the three values that the chatModule branch of
                        // openActivityFromStack reads to rebuild ChatActivity after the profile
                        // screen finishes.
                        bundleChatActivity.putString("patientId", data.getStringExtra("patientId"));
                        bundleChatActivity.putString("name", data.getStringExtra("name"));
                        bundleChatActivity.putString("picLink", data.getStringExtra("picLink"));
                        activityStack.push(new StackObject("chatModule", bundleChatActivity));

                        // Open PatientProfileActivity
                        Intent intent = new Intent(this, PatientProfileActivity.class);
                        // Only patientId is forwarded, with "callRestApi" set, so the profile
                        // screen is opened fresh.
                        intent.putExtra("patientId", data.getStringExtra("patientId"));
                        intent.putExtra("callRestApi", true);
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else if (data.getStringExtra("eventName").equals("eventChatActivityPhotoClicked")) {
                        // Add current activity onto activity stack
                        Bundle bundleChatActivity = new Bundle();
                        // This bundle matches the one in the profile branch, so closing the image
                        // viewer rebuilds the same chat.
                        bundleChatActivity.putString("patientId", data.getStringExtra("patientId"));
                        bundleChatActivity.putString("name", data.getStringExtra("name"));
                        bundleChatActivity.putString("picLink", data.getStringExtra("picLink"));
                        activityStack.push(new StackObject("chatModule", bundleChatActivity));

                        // Open ShowImageActivity
                        Intent intent = new Intent(this, ShowImageActivity.class);
                        // The image viewer gets only the "uri" extra; the patient details stay in
                        // the stack entry.
                        intent.putExtra("uri", data.getStringExtra("uri"));
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    break;
                case "patientProfile":

                    if (data.getStringExtra("eventName").equals("finishPatientProfile")) {
                        openActivityFromStack();
                    } else if (data.getStringExtra("eventName").equals("eventPatientProfileActivityPatientRecords")) {
                        // Add current activity onto activity stack
                        Bundle bundlePatientProfile = new Bundle();
                        // A profile entry needs only patientId, which is all the patientProfile
                        // branch of openActivityFromStack reads.
                        bundlePatientProfile.putString("patientId", data.getStringExtra("patientId"));
                        activityStack.push(new StackObject("patientProfile", bundlePatientProfile));

                        // Open patient records
                        Intent intent = new Intent(this, PatientRecordsActivity.class);
                        intent.putExtra("patientId", data.getStringExtra("patientId"));
                        intent.putExtra("callRestApi", true);
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    break;
                case "patientRecords":

                    if (data.getStringExtra("eventName").equals("finishPatientRecord")) {
                        openActivityFromStack();
                    } else if (data.getStringExtra("eventName").equals("eventPatientRecordsActivityOpenImageRecord")) {
                        // Add current activity onto activity stack
                        Bundle bundlePatientRecord = new Bundle();
                        // Storing patientId lets the records screen be reopened for the same
                        // patient after the image viewer closes.
                        bundlePatientRecord.putString("patientId", data.getStringExtra("patientId"));
                        activityStack.push(new StackObject("patientRecords", bundlePatientRecord));

                        // Open ShowImageActivity
                        Intent intent = new Intent(this, ShowImageActivity.class);
                        intent.putExtra("uri", data.getStringExtra("uri"));
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    break;
                case "showImage":

                    // Only the finish event is handled. The pop returns to whichever screen pushed
                    // an entry before opening the viewer: chatModule or patientRecords.
                    if (data.getStringExtra("eventName").equals("finishShowImage")) {
                        openActivityFromStack();
                    }

                    break;
                case "settings":

                    if (data.getStringExtra("eventName").equals("finishSettings")) {
                        openActivityFromStack();
                    } else if (data.getStringExtra("eventName").equals("logout")) {
                        // Clear stack
                        activityStack.clear();

                        // Open SessionManagerActivity
                        Intent intent = new Intent(this, SessionManagerActivity.class);
                        // The left-to-right animation reverses the forward transition used
                        // elsewhere.
                        startActivityForResult(intent, 10);
                        // Open with animation from left to right
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }

                    break;
                default:
                    // Any unrecognised activityName resets navigation to consultations. No
                    // "callRestApi" extra is passed on this path.
                    emptyStackAndGoToFirstScreen();
                    break;
            }
        }
    }


    /* Opens the activity which is on top of the stack, or finishes when the stack is empty */
    public void openActivityFromStack() {

        // An empty stack means there is no screen to return to, so the router itself finishes.
        if (activityStack.size() == 0) {
            finish();
        } else {
            // activityStack is a raw Stack, so the popped element is cast. The entry is removed
            // before its screen is rebuilt, and that screen pushes a new entry if it goes deeper
            // again.
            StackObject stackObject = (StackObject) activityStack.pop();

            // Every myConsultation entry pushed in this file carries a bundle. getInt returns 0
            // when "scrollPosition" is absent.
            if (stackObject.getActivityName().equals("myConsultation")) {
                Intent intent = new Intent(this, MyConsultationsActivity.class);
                intent.putExtra("scrollPosition", stackObject.getBundle().getInt("scrollPosition"));
                // Screens reopened from the stack use the default transition; no
                // overridePendingTransition call is made in this method.
                startActivityForResult(intent, 10);
            } else if (stackObject.getActivityName().equals("chatModule")) {
                // Open ChatActivity
                Intent intent = new Intent(this, ChatActivity.class);
                // Any of these strings is null if its key was not stored in the entry's bundle.
                intent.putExtra("patientId", stackObject.getBundle().getString("patientId"));
                intent.putExtra("name", stackObject.getBundle().getString("name"));
                intent.putExtra("picLink", stackObject.getBundle().getString("picLink"));
                startActivityForResult(intent, 10);
            } else if (stackObject.getActivityName().equals("patientProfile")) {
                // Open PatientProfileActivity
                Intent intent = new Intent(this, PatientProfileActivity.class);
                intent.putExtra("patientId", stackObject.getBundle().getString("patientId"));
                startActivityForResult(intent, 10);
            } else if (stackObject.getActivityName().equals("patientRecords")) {
                // Open PatientRecordsActivity
                Intent intent = new Intent(this, PatientRecordsActivity.class);
                intent.putExtra("patientId", stackObject.getBundle().getString("patientId"));
                startActivityForResult(intent, 10);
            } else if (stackObject.getActivityName().equals("selectUser")) {
                // Open SelectUserTypeActivity
                Intent intent = new Intent(this, SelectUserTypeActivity.class);
                // The selectUser branch ignores the bundle, which is why a null bundle is pushed
                // for it.
                startActivityForResult(intent, 10);
            } else if (stackObject.getActivityName().equals("doctorRegistrationActivity")) {
                // Open DoctorRegistrationActivity
                Intent intent = new Intent(this, DoctorRegistrationActivity.class);
                startActivityForResult(intent, 10);
            } else {
                // An entry with an unknown name ends the router instead of opening a screen.
                finish();
            }
        }
    }


    /* Empty stack and go to first screen - MyConsultationsActivity */
    public void emptyStackAndGoToFirstScreen() {
        // Clear activity stack
        activityStack.clear();

        // Open myconsultation
        Intent intent = new Intent(this, MyConsultationsActivity.class);
        // Unlike the start-up and login paths, this opens consultations without "callRestApi" and
        // without a custom transition.
        startActivityForResult(intent, 10);
    }
}
