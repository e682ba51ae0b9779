/*
 * Posts a token and an integer status to the presence_status endpoint and reduces the outcome to
 * the string "SUCCESS" or "ERROR". setAvailability builds the adapter and request body, stores the
 * call in a field, and has callServer execute it synchronously. Any status code received is logged
 * through SlogAsync. An exception while building or sending leaves the result at "ERROR".
 */
package co.obrenex.edata.entities.rest.interactor.isavailable;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitSetAvailability {

    Call<Void> call;
    public static String TAG = "#RetrofitSetAvailability";

    /**
     * Returns "SUCCESS" only on HTTP 200. A null url or token, no response, another status or an
     * exception all return "ERROR"; a 500 reply, for example, logs responseCode:500 and returns
     * "ERROR".
     */
    public String setAvailability(String url, String token, int status) {
        String errorStatus = "ERROR";
        if (url == null || token == null) {
            return errorStatus;
        }
        try {
            final Retrofit adapter = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            final SetStatusInterface api = adapter.create(SetStatusInterface.class);

            SetStatusRequest request = new SetStatusRequest(token, status);

            call = api.updateStatus(request);

            // Blocks until the server replies or the call fails.
            Response<Void> response = callServer();
            if (response != null && response.code() == 200) {

                errorStatus = "SUCCESS";
            }
            if (response != null) {
                SlogAsync.sendLog(TAG, url + "presence_status", "apiResponse,responseCode:"
                        + String.valueOf(response.code()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorStatus;
    }

    /**
     * Needs call set by setAvailability first; null stands for no response.
     */
    public Response<Void> callServer() {
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            // connection failures yield a null response
        }
        return response;
    }

    /**
     * Gson serializes this as the JSON body with the fields token and status.
     */
    private class SetStatusRequest {
        String token;
        int status;

        public SetStatusRequest(String token, int status) {
            this.token = token;
            this.status = status;
        }
    }

    public interface SetStatusInterface {
        @POST("presence_status")
        Call<Void> updateStatus(@Body SetStatusRequest request);
    }

}
