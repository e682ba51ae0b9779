/*
 * Asks the server to start a phone call to a given user by posting the auth token and callee id to
 * call/call_direct under baseUrl. startCalling prepares the call and callServer executes it
 * synchronously. The outcome is reduced to a status string, and the response code is logged
 * whenever any response arrived.
 */
package co.obrenex.edata.entities.rest.interactor.call;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitCallPatient {

    private interface PhoneCallInterface {
        @POST(apiModifier)
        Call<Void> makePhoneCall(@Body PhoneCallRequest phoneCallRequest);
    }

    Call<Void> call;
    public static String TAG = "#RetrofitCallPatient";

    public String startCalling(String baseUrl, String authToken, String toUserId) {
        // Stays as this error string when any argument is null, so callers get the same text for
        // missing input as for a failed request.
        String status = "ERROR: in CallPatient.java";
        if (baseUrl != null && authToken != null && toUserId != null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl + "call/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            PhoneCallInterface service = retrofit.create(PhoneCallInterface.class);
            call = service.makePhoneCall(new PhoneCallRequest(authToken, toUserId));
            Response<Void> response = callServer();
            if (response != null && response.code() == 200) {
                status = "SUCCESS";
            } else {
                status = "ERROR: in CallPatient.java";
            }
            if (response != null) {
                SlogAsync.sendLog(TAG, baseUrl + "call/" + apiModifier, "apiResponse,responseCode:" + String.valueOf(response.code()));
            }
        }
        return status;
    }

    /**
     * Returns null instead of throwing when execute fails or when call was never set.
     */
    public Response<Void> callServer() {
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
        }
        return response;
    }

    private class PhoneCallRequest {
        private String token;
        private String callee;

        public PhoneCallRequest(String token, String callee) {
            this.token = token;
            this.callee = callee;
        }
    }

    public static final String apiModifier = "call_direct";
}
