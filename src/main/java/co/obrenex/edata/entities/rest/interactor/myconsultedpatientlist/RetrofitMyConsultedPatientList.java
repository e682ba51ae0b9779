/*
 * Fetches the array of consulted patient records for a token from the v2 getDoctorConsults
 * endpoint. getMyConsultedPatientsRest builds an adapter with a custom Gson under url + "v2/",
 * stores the call in a field, and callServer executes it synchronously. The response code is then
 * logged through SlogAsync together with the full endpoint path. callServer needs the call field
 * set, so requests must go through getMyConsultedPatientsRest.
 */
package co.obrenex.edata.entities.rest.interactor.myconsultedpatientlist;

import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitMyConsultedPatientList {


    Call<ModelConsultedPatientDetails[]> call;
    public static String TAG = "#RetrofitMyConsultedPatientList";

    /**
     * Returns the body on HTTP 200. Returns null for a null url or token, for no response, or for
     * any other status.
     */
    public ModelConsultedPatientDetails[] getMyConsultedPatientsRest(String url, String token) {
        ModelConsultedPatientDetails[] patientDetailsList = null;

        if (url == null || token == null) {
            return patientDetailsList;
        }

        // A custom Gson is handed to the converter, so its date-format setting governs how date
        // fields in the response are parsed.
        final Gson gson = new GsonBuilder()
                .setDateFormat("")
                .create();
        // "v2/" is appended to the base url, so a url "X/" sends requests to
        // "X/v2/getDoctorConsults".
        final Retrofit adapter = new Retrofit.Builder()
                .baseUrl(url + "v2/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        final PatientListInterface api = adapter.create(PatientListInterface.class);

        call = api.getMyConsultedPatientList(new PatientListRequest(token));

        Response<ModelConsultedPatientDetails[]> response = callServer();

        if (response != null) {
            if (response.code() == 200) {
                patientDetailsList = response.body();
            }
            // Logged for every status received; a 401, for example, logs
            // "apiResponse,responseCode:401" while the method returns null.
            SlogAsync.sendLog(TAG, url + "v2/"
                    + "getDoctorConsults", "apiResponse,responseCode:"
                    + String.valueOf(response.code()));
        }

        return patientDetailsList;
    }

    /**
     * Blocks on execute; null means execute threw.
     */
    public Response<ModelConsultedPatientDetails[]> callServer() {
        Response<ModelConsultedPatientDetails[]> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            // connection failures yield a null response
        }
        return response;
    }

    private interface PatientListInterface {

        @POST("getDoctorConsults")
        Call<ModelConsultedPatientDetails[]>
        getMyConsultedPatientList(@Body PatientListRequest patientListRequest);
    }

    /**
     * Gson sends this as a JSON body with the single key token.
     */
    public class PatientListRequest {
        String token;

        public PatientListRequest(String token) {
            this.token = token;
        }
    }

}
