/*
 * Asks the server whether a newer build of the app exists by posting the app's version number and
 * type to the varVersion endpoint under baseUrl. checkAppVersion builds the Retrofit service,
 * stores the prepared call in the call field, then runs callServer, which executes it
 * synchronously. The two booleans of the reply become "yes"/"no" strings in a Bundle, and the
 * status code is sent to the server log whenever any response arrived.
 */
package co.obrenex.edata.entities.rest.interactor.appversion;

import android.os.Bundle;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;
import co.obrenex.general.constants.Consts;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitAppVersion {

    public static String TAG = "#RetrofitAppVersion";
    /**
     * Set by checkAppVersion just before callServer runs it. If callServer is invoked first, the
     * null dereference is caught and it returns null.
     */
    Call<VersionVarResponse> call;

    public Bundle checkAppVersion(String baseUrl) {
        Bundle response_bundle = null;
        if (baseUrl != null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            VersionInterface service = retrofit.create(VersionInterface.class);
            VersionVerificationRequest request = new VersionVerificationRequest();
            call = service.verifyVersion(request);
            Response<VersionVarResponse> response = callServer();
            if (response != null) {
                if (response.code() == 200) {
                    response_bundle = new Bundle();
                    if (response.body().isNewVersionAvailable())
                        response_bundle.putString("newVersion", "yes");
                    else
                        response_bundle.putString("newVersion", "no");

                    if (response.body().isOK())
                        response_bundle.putString("isOk", "yes");
                    else
                        response_bundle.putString("isOk", "no");

                }
            }
            if (response != null) {
                // Logged for every response received, including non-200 ones, with the full
                // endpoint URL.
                SlogAsync.sendLog(TAG, baseUrl + apiModifier, "apiResponse,responseCode:" + String.valueOf(response.code()));
            }
        }
        return response_bundle;
    }

    public Response<VersionVarResponse> callServer() {
        Response<VersionVarResponse> response = null;
        try {
            // Any exception, including a network failure, is swallowed and reported as a null
            // response, which checkAppVersion treats the same as no answer.
            response = call.execute();
        } catch (Exception e) {
        }
        return response;
    }

    public class VersionVarResponse {
        boolean isNewVersionAvailable;

        public boolean isNewVersionAvailable() {
            return isNewVersionAvailable;
        }

        public boolean isOK() {
            return isOK;
        }

        boolean isOK;

        public VersionVarResponse(boolean isNewVersionAvailable, boolean isOK) {
            this.isNewVersionAvailable = isNewVersionAvailable;
            this.isOK = isOK;
        }
    }

    public class VersionVerificationRequest {
        /**
         * Gson serialises these two fields as the request body.
         */
        public final int version = Consts.ANDROID_APP_VERSION;
        public final String appType = "CAD";

        public VersionVerificationRequest() {
        }
    }

    public interface VersionInterface {
        @POST(apiModifier)
        Call<VersionVarResponse> verifyVersion(@Body VersionVerificationRequest verificationRequest);
    }

    public static final String apiModifier = "varVersion";

}
