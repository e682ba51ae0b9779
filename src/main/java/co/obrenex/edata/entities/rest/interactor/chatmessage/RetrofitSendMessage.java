/*
 * Sends one chat message to a user and returns the id the server gives it. sendMessageAndGetMsgId
 * posts the token, recipient id, integer message type and text to chat/msg under baseUrl. It
 * stores the prepared call in the call field for callServer to execute synchronously. A 200
 * reply's id is returned, any other outcome returns null, and the status code goes to the server
 * log whenever a response arrived.
 */
package co.obrenex.edata.entities.rest.interactor.chatmessage;

import android.content.Context;
import android.util.Log;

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

public class RetrofitSendMessage {
    public interface RxvChatInterface {
        @POST(apiModifier)
        Call<MsgResponse> send(@Body Msg msg);
    }

    private class Msg {
        /**
         * Gson writes these field names as JSON keys, so renaming one changes the request body.
         */
        String token;
        String to_user_id;
        int message_type;
        String message;

        public Msg(String token, String to_user_id, int message_type, String message) {
            this.token = token;
            this.to_user_id = to_user_id;
            this.message_type = message_type;
            this.message = message;
        }
    }


    public class MsgResponse {
        public String getId() {
            return id;
        }

        String id;

        public MsgResponse(String id) {
            this.id = id;
        }
    }

    Call<MsgResponse> call;
    String TAG = "#RetrofitSendMessage";

    /**
     * Kept on the instance but reset to null at the start of each send, so a failed send never
     * returns the id of an earlier message.
     */
    String serverId = null;


    public String sendMessageAndGetMsgId(String baseUrl, String authToken, String toUserId, int messageType, String message, Context context) {
        serverId = null;
        // A null context or any other null object argument skips the request and returns null.
        // messageType is an int and is sent as is.
        if (baseUrl != null && authToken != null && toUserId != null && message != null && context != null) {

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl + "chat/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            RxvChatInterface service = retrofit.create(RxvChatInterface.class);
            call = service.send(new Msg(authToken, toUserId, messageType, message));
            Response<MsgResponse> response = callServer();
            if (response != null) {
                if (response.code() == 200) {
                    serverId = response.body().getId();
                }
            }
            if (response != null) {
                SlogAsync.sendLog(TAG, baseUrl + "chat/" + apiModifier, "apiResponse,responseCode:" + String.valueOf(response.code()));
            }
        }
        return serverId;
    }

    /**
     * Any exception from execute, or a call that was never set, gives a null response.
     */
    public Response<MsgResponse> callServer() {
        Response<MsgResponse> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
        }
        return response;
    }

    public static final String apiModifier = "msg";

    public class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Same fixed-position reading as in RetrofitHistoryMessage: characters 0–3, 5–6, 8–9,
            // 11–12, 14–15 and 17–18 become year, month, day, hour, minute and second. The value
            // therefore needs at least 19 characters, and the rebuilt string is parsed as GMT.
            String date = json.getAsString();
            String yy = date.substring(0, 4);
            String MM = date.substring(5, 7);
            String dd = date.substring(8, 10);
            String hh = date.substring(11, 13);
            String mm = date.substring(14, 16);
            String ss = date.substring(17, 19);

            Date parsedDate = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                String DateStr = yy + "/" + MM + "/" + dd + " " + hh + ":" + mm + ":" + ss;
                // The rebuilt string and the resulting Date are logged at verbose level. A parse
                // exception skips the second log and returns null.
                Log.v(TAG, "My Date String: " + DateStr);
                parsedDate = format.parse(DateStr);
                Log.v(TAG, "Converted Date : " + parsedDate.toString());


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return parsedDate;
        }
    }


}
