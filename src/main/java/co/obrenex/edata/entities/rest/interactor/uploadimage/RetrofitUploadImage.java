/*
 * Uploads a local image file to Azure Blob Storage and registers it as a "Prescription" file
 * record, returning the new record id. uploadImageAndGetRecordIdRest checks every argument for
 * null, copies the arguments into fields, and builds the Retrofit interface.
 * uploadImageAndReturnRecordId then reads only those fields, so it depends on that order. It first
 * sends a GET to rec/get_upload_url for a blob URI and name, then writes the image bytes to that
 * URI, and finally POSTs to rec/add a record whose "URI" attribute holds the blob name. Each step
 * runs synchronously on the caller's thread.
 */
package co.obrenex.edata.entities.rest.interactor.uploadimage;

import android.content.Context;
import android.net.Uri;

import co.obrenex.edata.entities.models.oldmodels.RecordDataSet;
import co.obrenex.edata.entities.rest.interactor.logs.googleanalytics.MyApplication;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import com.microsoft.azure.storage.blob.CloudBlockBlob;

import de.greenrobot.common.io.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public class RetrofitUploadImage {
    public static String TAG = "#RetrofitUploadImage";
    RecAdderInterface api;
    Retrofit adapter;
    String token, myId, patientId, payload, path,baseUrl ; // path = file path of the image
    Context context ;

    public String uploadImageAndGetRecordIdRest(String base_url, String token, String myId, String patientId, String payload, String path, Context c){
        // If any argument is null, the method returns null without making a network call.
        if(base_url!=null && token!=null && myId!=null && patientId!=null && payload!=null && path!=null && c!=null){
            context = c;
            this.token = token;
            this.myId = myId;
            this.patientId = patientId;
            this.payload = payload;
            this.path = path;
            this.baseUrl = base_url;
            adapter =  new Retrofit.Builder()
                    .baseUrl(base_url+"rec/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            api = adapter.create(RecAdderInterface.class);

            return uploadImageAndReturnRecordId();
        }else{
            return null;
        }

    }

    private String uploadImageAndReturnRecordId(){
        String record = null;
        try{
            Call<GetUrlResponse> callToGetUrl = api.getUrl();
            Response<GetUrlResponse> responseToGetUrl = callToGetUrl.execute();
            // uri addresses the blob that receives the bytes, while name is the value later stored
            // in the record.
            String uri = responseToGetUrl.body().getUri();
            String name = responseToGetUrl.body().getName();
            URI azureUri = new URI(uri);
            CloudBlockBlob blob = new CloudBlockBlob(azureUri);
            Uri mImage = Uri.fromFile(new File(path));
            // The path is wrapped as a file Uri and read through the context's content resolver.
            // The whole image is then held in memory as one byte array.
            InputStream picStream = context.getContentResolver().openInputStream(mImage);
            final byte[] picture = IoUtils.readAllBytesAndClose(picStream);

            // The blob is written before the record is added, so if rec/add fails the uploaded
            // blob is left with no record pointing to it.
            blob.uploadFromByteArray(picture, 0, picture.length);

            String title = "Prescription";
            String tag = "Prescription";
            RecordDataSet requestRecordData = new RecordDataSet();
            requestRecordData.setRecord_type("FILE");
            requestRecordData.setTitle(title);
            String[] tags =  new String[1];
            tags[0] = tag;
            String dateOfRecord = getCurrentDate();
            requestRecordData.setTags(tags);
            requestRecordData.setDate(dateOfRecord);
            Map<String,String> mMap = new HashMap<>();
            // The attribute map links the key "URI" to the blob name rather than to the full
            // upload URI.
            mMap.put("URI",name);
            requestRecordData.setAttrib(mMap);

            // myId is sent as doctor and patientId as user, together with the token and the built
            // record.
            Call<AddRequestResponse> callToAddRecord = api.addRecord(new AddRecordRequest(token,myId,patientId,requestRecordData));
            Response<AddRequestResponse> responseToAddRecord = callToAddRecord.execute();
            // Only a 200 reply yields a record id; any other status returns null.
            if(responseToAddRecord.code() == HttpURLConnection.HTTP_OK){
                record = responseToAddRecord.body().getRecord();
            }
            if(responseToAddRecord!=null){
                SlogAsync.sendLog(TAG,baseUrl+"rec/add","apiResponse,responseCode:"+String.valueOf(responseToAddRecord.code()));
            }
        } catch (Exception e) {
            // Any failure in the chain, such as a missing body or an unreadable file, has its
            // stack trace sent to the server log and the exception reported to the analytics
            // tracker, and the method then returns null.
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            SlogAsync.sendLog(TAG,"catch()","error,stackTrace:"+errors.toString());
            MyApplication.getInstance().trackException(e);
        }
        return record;
    }

    private interface RecAdderInterface {
        @GET("get_upload_url")
        Call<GetUrlResponse> getUrl();
        @POST("add")
        Call<AddRequestResponse> addRecord(@Body AddRecordRequest data);
    }

    private class GetUrlResponse {
        String uri, name;

        public String getName() {
            return name;
        }

        public String getUri() {
            return uri;
        }
    }

    /**
     * Gson writes these private fields as the keys token, doctor, user and recordData.
     */
    public class AddRecordRequest {
        private String token , doctor , user;
        private RecordDataSet recordData;
        public AddRecordRequest(String token , String doctor , String user , RecordDataSet recordData){
            this.token = token;
            this.doctor = doctor;
            this.user =  user;
            this.recordData = recordData;
        }
    }

    private class AddRequestResponse{
        String record;

        public String getRecord() {
            return record;
        }

        public void setRecord(String record) {
            this.record = record;
        }
    }


    /**
     *
     * @return The current date in this format: "yyyy-MM-dd'T'HH:mm:ssZZZZZ" (RFC3339 format for dates). Its a String.
     * Not a Date object
     */
    private String getCurrentDate() {


        //incoming date object format
        final String INTERNAL_CONVERSION_DATE_FORMAT_RECORD = "EEE MMM dd hh:mm:ss zzz yyyy";

        // outgoing date string format
        final String RFC3339_DATE_FORMAT_SENDING_RECORD = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

        // The below line of code is just to create a DateFormat java object. Its just meant to
        // represent a date FORMAT ONLY. Date.toString() writes English names whatever the device's
        // language, so they are parsed in English.
        DateFormat dateFormat = new SimpleDateFormat(INTERNAL_CONVERSION_DATE_FORMAT_RECORD, Locale.US);

        //this format is also to hold only date format only and not a particular date
        DateFormat dateFormat2 = new SimpleDateFormat(RFC3339_DATE_FORMAT_SENDING_RECORD, Locale.getDefault());

        // code to get current date with timezone
        Calendar c = Calendar.getInstance();
        // After the switch to UTC, the fields read below are the current UTC year, month, day,
        // hour and minute. Seconds are never read, so the result is cut to the minute; for
        // example, 14:07:53 becomes 14:07:00.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The calendar is rebuilt from those fields with zero seconds, and its zone is set to UTC
        // before getTime is read.
        GregorianCalendar date = new GregorianCalendar(year, month, day, hour, minute);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date mDate = null;
        try {
            // The Date is turned into text and parsed back with dateFormat. If parsing throws, the
            // exception is printed and mDate stays null.
            mDate = dateFormat.parse(date.getTime().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formattedDate = "";
        // When parsing failed, the empty string is returned and becomes the record's date.
        if (mDate !=null) {
            // dateFormat2 writes the instant in the device's default time zone, with the numeric
            // offset that the ZZZZZ letters produce.
            formattedDate = dateFormat2.format(mDate);
        }
        return formattedDate;
    }
}
