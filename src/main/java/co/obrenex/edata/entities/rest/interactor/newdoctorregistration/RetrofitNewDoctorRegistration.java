/*
 * Sends a doctor's registration details to the server as a JSON POST to the get_dr_lead path under
 * the given base URL, and reports the outcome as a string. sendDoctorRegistrationDataRest builds a
 * new Retrofit adapter on every call and stores the prepared request in the public call field.
 * callServer then executes that stored call synchronously, so the field must be set before
 * callServer runs.
 */
package co.obrenex.edata.entities.rest.interactor.newdoctorregistration;

import java.net.HttpURLConnection;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitNewDoctorRegistration {
    public Call<Void> call;

    public String sendDoctorRegistrationDataRest(String baseUrl , String name , String contact_number , String email_id , String reg_id , String hospital_name){
        // Returned when the request throws, when no response arrives, or when the server answers
        // with any status other than 200.
        String result="ERROR : in sendDoctorRegistrationData";
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        DoctorRegistrationDataInterface api = adapter.create(DoctorRegistrationDataInterface.class);
        // The request constructor takes the registration id and the hospital before the email,
        // which is not this method's parameter order.
        call = api.sendDoctorsRegistrationData(new DoctorRegistrationDataRequest(name,contact_number,reg_id,hospital_name, email_id));
        Response<Void> response =  callServer();
        if(response!=null){
            if(response.code() == HttpURLConnection.HTTP_OK){
               return "SUCCESS";
            }
        }
        return result;
    }

    public interface DoctorRegistrationDataInterface {
        @POST("get_dr_lead")
        Call<Void> sendDoctorsRegistrationData(@Body DoctorRegistrationDataRequest data);
    }

    public class DoctorRegistrationDataRequest {
        String name,mobile_no,registration_id,hospital_name,email_id;
        public DoctorRegistrationDataRequest(String name,String mobile_no,String registration_id,String hospital_name,String email_id){
            this.name = name;
            this.mobile_no = mobile_no;
            this.registration_id = registration_id;
            this.hospital_name = hospital_name;
            this.email_id = email_id;
        }
    }

    /**
     * Executes the stored call on the current thread, and any exception is dropped so that the
     * method returns null.
     */
    private Response<Void> callServer(){
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
        }
        return response;
    }
}
