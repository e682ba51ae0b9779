/*
 * Fetches the chat history with one user by posting the auth token and that user's id to
 * chat/history under baseUrl. getHistory builds a Gson with a custom Date reader and wraps it in
 * the Retrofit converter. It stores the prepared call in the call field and runs it through
 * callServer, which executes synchronously and turns any exception into a null response. The
 * messages array of a 200 reply is returned; every other outcome returns null, and the status code
 * is logged whenever a response came back.
 */
package co.obrenex.edata.entities.rest.interactor.chatmessage;

import co.obrenex.edata.entities.models.oldmodels.MessageObject;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitHistoryMessage {

    String TAG = "#RetrofitHistoryMessage";

    public interface RxvChatInterface {
        @POST(apiModifier)
        Call<HistoryResponse> getHistory(@Body HistoryRequest obj);
    }

    public class HistoryResponse {
        MessageObject[] messages;

        public HistoryResponse(MessageObject[] messages) {
            this.messages = messages;
        }

        public MessageObject[] getMessages() {
            return messages;
        }


    }

    private class HistoryRequest {
        /**
         * Gson uses these field names as JSON keys, so renaming token or to_user_id changes the
         * request body.
         */
        String token;
        String to_user_id;

        public HistoryRequest(String token, String to_user_id) {
            this.token = token;
            this.to_user_id = to_user_id;
        }
    }

    Call<HistoryResponse> call;

    public MessageObject[] getHistory(String baseUrl, String authToken, String toUserId) {
        MessageObject[] msg = null;
        if (baseUrl != null && authToken != null && toUserId != null) {

            // Any Date value in the response body is read with DateDeserializer instead of Gson's
            // default date handling.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();


            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl + "chat/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            RxvChatInterface service = retrofit.create(RxvChatInterface.class);

            call = service.getHistory(new HistoryRequest(authToken, toUserId));
            Response<HistoryResponse> response = callServer();
            if (response != null) {
                if (response.code() == 200) {
                    msg = response.body().getMessages();

                }
            }
            if (response != null) {
                SlogAsync.sendLog(TAG, baseUrl + "chat/" + apiModifier, "apiResponse,responseCode:" + String.valueOf(response.code()));
            }
        }
        return msg;
    }

    public Response<HistoryResponse> callServer() {
        Response<HistoryResponse> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
        }
        return response;
    }

    public static final String apiModifier = "history";

    public class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Takes characters by fixed position: year at 0–3, month 5–6, day 8–9, hour 11–12,
            // minute 14–15, second 17–18. The separators can be any single character, but the
            // string must be at least 19 characters long. The substring calls sit outside the try,
            // so a shorter value throws instead of yielding null.
            String date = json.getAsString();
            String yy = date.substring(0, 4);
            String MM = date.substring(5, 7);
            String dd = date.substring(8, 10);
            String hh = date.substring(11, 13);
            String mm = date.substring(14, 16);
            String ss = date.substring(17, 19);

            Date parsedDate = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The fields are read as GMT, so the resulting Date does not depend on the device's
            // time zone. A parse failure is printed and returns null.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                String DateStr = yy + "/" + MM + "/" + dd + " " + hh + ":" + mm + ":" + ss;
                parsedDate = format.parse(DateStr);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return parsedDate;
        }
    }


}
