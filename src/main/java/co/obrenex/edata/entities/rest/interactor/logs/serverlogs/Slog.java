/*
 * Records an app event in the Android log, in analytics through MyApplication, and on the server's
 * data/log endpoint, each gated by a Consts flag. sendLog stores its arguments in static fields
 * and optionally writes them to the Android log. When server logging is on, it tracks a screen
 * view and an event, then posts a LogData built from the arguments plus the static token, version,
 * platform and base url. The post is enqueued, so sendLog returns before the server replies, and a
 * failure only reaches the Android log.
 */
package co.obrenex.edata.entities.rest.interactor.logs.serverlogs;

import android.util.Log;

import co.obrenex.edata.entities.rest.interactor.logs.googleanalytics.MyApplication;
import co.obrenex.general.constants.Consts;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The arguments of the latest sendLog are kept in static fields, shared by every caller and thread.
 * sendDataToServer is handed each call's own values, so concurrent calls don't mix.
 */
public class Slog {

    /**
     * Public and static, so other code can change the identity sent with every later log.
     */
    public static String token = Consts.TOKEN;
    public static String appVersion = String.valueOf(Consts.ANDROID_APP_VERSION);

    public static String platform = "CAD";
    public static String baseUrl = Consts.BASE_URL;
    static String TAG = "#Slog";
    static String lastActivityTag;
    static String event;
    static String lastEventTags;


    /**
     * Does nothing if any argument is null.
     */
    public static void sendLog(String activityTag, String event, String eventTags) {

        if (activityTag != null && event != null && eventTags != null) {


            lastEventTags = eventTags;

            lastActivityTag = activityTag;
            Slog.event = event;

            if (Consts.LOCAL_LOGS) {
                // The activity tag serves as the Android log tag and the event as the message;
                // eventTags is not printed.
                Log.v(lastActivityTag, Slog.event);
            }

            // Analytics and the server post are both skipped when token, appVersion, platform,
            // eventTags or lastActivityTag is null.
            if (Consts.SERVER_LOGS) {


                // google analytics methods


                if (token == null ||
                        appVersion == null || platform == null ||
                        eventTags == null || lastActivityTag == null) {
                    return;
                }
                // Analytics errors are swallowed, so the server post still goes out.
                try {

                    MyApplication.getInstance().trackScreenView(activityTag);

                    MyApplication.getInstance().trackEvent(activityTag, event, eventTags);
                } catch (Exception e) {

                }

                sendDataToServer(activityTag, event, eventTags);

            }

        }

    }

    /**
     * This function sends the data to server
     */

    static void sendDataToServer(String activityTag, String event, String eventTags) {

        // A new adapter is built on each call from the current baseUrl, so a change to baseUrl
        // applies to the next log.
        final Retrofit adapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        final LogDataInterface api = adapter.create(LogDataInterface.class);

        Call<Void> call = api.sendLog(new LogData(activityTag,
                appVersion, event, eventTags, platform, token));

        // enqueue runs the request in the background and reports through this callback; a non-200
        // status and a failure print the same message.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                if (response.code() != 200) {
                    Log.v(TAG, "Slog Server Logs not working");
                }

            }

            @Override
            public void onFailure(Throwable t) {
                Log.v(TAG, "Slog Server Logs not working");
            }
        });


    }

    interface LogDataInterface {

        @POST("data/log")
        Call<Void> sendLog(@Body LogData logData);

    }

    /**
     * The field names are the JSON keys Gson sends to the server.
     */
    static class LogData {

        String activity_tag;
        String app_version;
        String event;
        String event_tags;
        String platform;
        String token;

        public LogData(String activity_tag, String app_version, String event, String event_tags,
                       String platform, String token) {
            this.activity_tag = activity_tag;
            this.app_version = app_version;
            this.event = event;
            this.event_tags = event_tags;
            this.platform = platform;
            this.token = token;
        }
    }
}
