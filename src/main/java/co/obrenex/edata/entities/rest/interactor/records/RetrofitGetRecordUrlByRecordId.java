/*
 * Looks up the URL stored on one record by POSTing the token, the record id and the patient id to
 * rec/get_record_attributes. The server answers with two parallel arrays, attribute_type and
 * attribute. getRecordUrlRest finds where "URI" sits among the types and returns the value at the
 * same position. getRecordUrlRest keeps the prepared call in a field, and callServer then executes
 * it synchronously. A thrown exception, a non-200 status, or a missing entry all give null.
 */
package co.obrenex.edata.entities.rest.interactor.records;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

/*
Gets the URL of a record: the value whose attribute type is "URI".
*/


public class RetrofitGetRecordUrlByRecordId {
    public static String TAG = "#RetrofitGetRecordUrlByRecordId";
    Call<ResponseRecordURI> call;

    public String getRecordUrlRest(String base_url, String token, String patientId, String recordId){
        String recordUrl = null;
        final String RFC3339_DATE_FORMAT_RECEIVING = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
        Gson gson = new GsonBuilder()
                .setDateFormat(RFC3339_DATE_FORMAT_RECEIVING)
                .create();
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(base_url+"rec/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RecordInterface api = adapter.create(RecordInterface.class);
        call = api.getRecordUri(new RequestRecordURI(token,recordId,patientId));
        Response<ResponseRecordURI> response =  callServer();
        if(response!=null){
            if(response.code()==HttpURLConnection.HTTP_OK){
                ResponseRecordURI mResponseRecordURI = response.body();
                // A missing body, or either array missing, skips the search and leaves the result
                // null.
                if(mResponseRecordURI!=null)
                if(mResponseRecordURI.getAttribute_type()!=null && mResponseRecordURI.getAttribute()!=null){
                    ArrayList<String> list_attrib_type = new ArrayList<String>(Arrays.asList(mResponseRecordURI.getAttribute_type()));
                    ArrayList<String> list_attrib = new ArrayList<String>(Arrays.asList(mResponseRecordURI.getAttribute()));
                    // Worked example: types ["TEXT","URI"] with values ["v1","v2"] give index 1,
                    // so "v2" is returned. If "URI" is absent, indexOf gives -1 and nothing is
                    // returned. Only the first "URI" entry counts.
                    int indexOfUri = list_attrib_type.indexOf("URI");
                    // The bounds check covers a values array that is shorter than the types array,
                    // and a null value at that position also leaves the result null.
                    if (indexOfUri >= 0 && indexOfUri < list_attrib.size() && list_attrib.get(indexOfUri) != null) {
                        recordUrl = list_attrib.get(indexOfUri);
                    }
                }

            }
            // Logged for every response that arrived, whatever its status.
            SlogAsync.sendLog(TAG,base_url+"rec/get_record_attributes","apiResponse,responseCode:"+String.valueOf(response.code()));

        }

        return recordUrl;
    }

    private interface RecordInterface {
        @POST("get_record_attributes")
        Call<ResponseRecordURI> getRecordUri(@Body RequestRecordURI mRequestRecordURI);
    }

    public class RequestRecordURI {
        String token , record , patient_id;
        public RequestRecordURI(String token , String record , String patient_id){
            this.token = token;
            this.record = record;
            this.patient_id = patient_id;
        }
    }

    /**
     * The two arrays are read in parallel, so attribute[i] holds the value whose type is
     * attribute_type[i].
     */
    public class ResponseRecordURI {
        String[] attribute;
        String[] attribute_type;
        public ResponseRecordURI(String[] attribute_type , String[] attribute){
            this.attribute_type = attribute_type;
            this.attribute = attribute;
        }

        public String[] getAttribute() {
            return attribute;
        }

        public void setAttribute(String[] attribute) {
            this.attribute = attribute;
        }

        public String[] getAttribute_type() {
            return attribute_type;
        }

        public void setAttribute_type(String[] attribute_type) {
            this.attribute_type = attribute_type;
        }
    }

    /**
     * Returns null when execute throws, and getRecordUrlRest treats that as having no URL and
     * sends no log.
     */
    public Response<ResponseRecordURI> callServer(){
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
        }
        return response;
    }
}
