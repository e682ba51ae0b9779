/*
 * Retrieves all records of one user by POSTing the user token and the user id to rec/get, and
 * returns the decoded RecordDataSet array. getRecords stores the prepared call in the call field,
 * and callServer executes it synchronously. When execute throws, callServer returns null, so no
 * status is logged and getRecords returns null.
 */
package co.obrenex.edata.entities.rest.interactor.records;

import co.obrenex.edata.entities.models.oldmodels.RecordDataSet;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

/*
Get records of patient
*/


public class RetrofitPatientRecords {
    public static String TAG = "#RetrofitPatientRecords";
    Call<RecordDataSet[]> call;

    public RecordDataSet[] getRecords (String baseUrl, String userToken,String userId){
        RecordDataSet[] records = null;

        // Any null argument returns null at once, before any network work.
        if(baseUrl == null  || userToken == null || userId == null){
            return records;
        }
        // Dates in the returned records are parsed with this pattern, which expects six
        // fractional-second digits after the seconds.
        final String RFC3339_DATE_FORMAT_RECEIVING = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
        Gson gson = new GsonBuilder()
                .setDateFormat(RFC3339_DATE_FORMAT_RECEIVING)
                .create();
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(baseUrl+"rec/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RecordsInterface api = adapter.create(RecordsInterface.class);
        call = api.getRecordsData(new RecordRequest(userToken,userId));
        Response<RecordDataSet[]> sResponse = callServer();
        if(sResponse!=null) {
            if (sResponse.code() == HttpURLConnection.HTTP_OK) {
                // Only a 200 reply fills the result; any other status leaves it null even though
                // the status is still logged.
                records = sResponse.body();
            }
            SlogAsync.sendLog(TAG,baseUrl+"rec/get","apiResponse,responseCode:"+String.valueOf(sResponse.code()));
        }

        return records;
    }

    private interface RecordsInterface {
        @POST("get")
        Call<RecordDataSet[]> getRecordsData( @Body RecordRequest data);
    }

    /**
     * Sent as JSON with keys user and token, and the constructor takes the token before the user.
     */
    public class RecordRequest {
        String user,token;
        public RecordRequest(String token , String user){
            this.token = token;
            this.user = user;
        }

    }



    public Response<RecordDataSet[]> callServer(){
        Response<RecordDataSet[]> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
        }
        return response;
    }
}
