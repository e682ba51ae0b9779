/*
 * Fetches one patient's profile by POSTing a token and a patient id to profile_by_id, and returns
 * the patient model found inside the reply. A Retrofit adapter and interface are built for each
 * call, and execute blocks the caller until the server answers. The response status is sent to the
 * server log. Any exception is only printed.
 */
package co.obrenex.edata.entities.rest.interactor.patientdetails;

import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import java.net.HttpURLConnection;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitPatientDetails {
    public static String TAG = "#RetrofitPatientDetails";

    public ModelPatientDetails getPatientDetailsFromRest(String base_url, String token, String patientId){
        ModelPatientDetails modelPatientDetails=null;
        try{
            Retrofit adapter = new Retrofit.Builder()
                    .baseUrl(base_url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            PatientDetailsInterface api = adapter.create(PatientDetailsInterface.class);
            // Gson sends the request fields as the JSON keys id and token, and the constructor
            // takes the token first.
            Call<ProfileInfoResponse> call = api.getPatientProfileInfo(new ProfileInfoRequest(token, patientId));
            Response<ProfileInfoResponse> response = null;
            response = call.execute();
            if (response != null) {
               if(response.code()==HttpURLConnection.HTTP_OK){
                   // The nested patient_data object becomes the result. Its local URI is blanked,
                   // and its patient id is overwritten with the reply's top-level id.
                   modelPatientDetails = response.body().getPatient_data();
                   modelPatientDetails.setLocal_main_uri("");
                   modelPatientDetails.setPatient_id(response.body().getId());

               }
            }
            // The status goes to the server log for every response that arrived, not just for a
            // 200.
            if(response!=null)
                SlogAsync.sendLog(TAG,base_url+"profile_by_id","apiResponse,responseCode:"+String.valueOf(response.code()));

        } catch(Exception e){
            // After a failure the method returns whatever modelPatientDetails held at that point,
            // which is null if the failure came before it was assigned.
            e.printStackTrace();
        }
        return modelPatientDetails;
    }

    private interface PatientDetailsInterface {
        @POST("profile_by_id")
        Call<ProfileInfoResponse> getPatientProfileInfo(@Body ProfileInfoRequest data);
    }


    private class ProfileInfoRequest {
        String id;
        String token;
        public ProfileInfoRequest(String token, String id) {
            this.id = id;
            this.token = token;
        }
    }
    /**
     * Mirrors the profile_by_id reply, though only id and patient_data are read here.
     */
    private class ProfileInfoResponse {
        String dr_one_liner,id,is_promo_code_valid,name,pic;
        ModelPatientDetails patient_data;
        int role;

        public String getDr_one_liner() {
            return dr_one_liner;
        }

        public String getId() {
            return id;
        }

        public String getIs_promo_code_valid() {
            return is_promo_code_valid;
        }

        public String getName() {
            return name;
        }

        public ModelPatientDetails getPatient_data() {
            return patient_data;
        }

        public String getPic() {
            return pic;
        }

        public int getRole() {
            return role;
        }
    }


}
