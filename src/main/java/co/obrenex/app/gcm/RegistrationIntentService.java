package co.obrenex.app.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.obrenex.app.R;
import co.obrenex.app.gcm.interactor.IGcm;
import co.obrenex.general.constants.Consts;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * A service to store GCM locally and register it with the server
 */

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "@regIntentService";
    private final String API_ENDPOINT = Consts.BASE_URL + "gcm/";

    IGcm iGcm = new IGcm();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (TAG) {
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.

                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Log.i(TAG, "GCM Registration Token received");

                iGcm.setGcmToken(this, token);
                // The token counts as sent only once the server has accepted it.
                sendRegistrationToServer(token);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            iGcm.setGcmTokenSentToServer(this, false);
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Use Retrofit and send a request to the server to register the new GCM token
     */

    public void sendRegistrationToServer(String token) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        GcmRegistration gcmRegService = retrofit.create(GcmRegistration.class);
        GcmData data = new GcmData(token);

        Call<GcmRegResponse> call = gcmRegService.registerGcmToken(data);
        call.enqueue(new Callback<GcmRegResponse>() {
            @Override
            public void onResponse(Response<GcmRegResponse> response, Retrofit retrofit) {

                Log.i(TAG, "GCM Response Status: " + response.code());
                iGcm.setGcmTokenSentToServer(RegistrationIntentService.this, response.isSuccess());

            }

            @Override
            public void onFailure(Throwable t) {
                Log.i(TAG, "GCM Response Error: " + t);
                iGcm.setGcmTokenSentToServer(RegistrationIntentService.this, false);
            }
        });
    }


    /**
     * Retrofit Interface class
     */
    private interface GcmRegistration {
        // Request method and URL specified in the annotation

        @POST("register")
        Call<GcmRegResponse> registerGcmToken(@Body GcmData data);
    }

    /**
     * Class to denote POST data
     */
    private class GcmData {
        String token;
        String gcm_token;

        public GcmData(String gcm_registrationToken) {
            token = iGcm.getLoginToken(RegistrationIntentService.this);
            gcm_token = gcm_registrationToken;
        }
    }

    /**
     * Class to denote Response data
     */
    private class GcmRegResponse {
        String status;

        public String getStatus() {
            return status;
        }
    }
}
