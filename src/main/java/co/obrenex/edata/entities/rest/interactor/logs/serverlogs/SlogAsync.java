/*
 * Posts event logs to the data/log endpoint with a blocking call, gated by
 * Consts.SERVER_LOGS_ASYNC; the HTTP interactors shown call it after each response. sendLog checks
 * its arguments, records them in static fields and, when server logging is on, passes them to
 * sendDataToServer. That method builds an adapter from the static baseUrl and executes the post on
 * the caller's thread. Unlike Slog, it neither writes to the Android log nor calls analytics, and
 * any exception while sending is printed and dropped.
 */
package co.obrenex.edata.entities.rest.interactor.logs.serverlogs;

import co.obrenex.general.constants.Consts;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class SlogAsync {

    /**
     * Read at each send, so a change to it affects the next log.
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
     * Returns silently if any argument is null. Because the send is synchronous, the caller's
     * thread waits for the log server too; RetrofitObrenexNumbers, for example, calls this right
     * after its own blocking request.
     */
    public static void sendLog(String activityTag, String event, String eventTags) {

        if (activityTag != null && event != null && eventTags != null) {


            // These static fields are overwritten by each call that passes the null check;
            // sendDataToServer is handed this call's own values, so concurrent calls don't mix.
            lastEventTags = eventTags;

            lastActivityTag = activityTag;
            SlogAsync.event = event;


            if (Consts.SERVER_LOGS_ASYNC) {
                if (token == null ||
                        appVersion == null || platform == null ||
                        eventTags == null || lastActivityTag == null) {
                    return;
                }

                sendDataToServer(activityTag, event, eventTags);

            }

        }

    }

    /**
     * This function sends the data to server
     */

    static void sendDataToServer(String activityTag, String event, String eventTags) {
        try {
            final Retrofit adapter = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();


            final LogDataInterface api = adapter.create(LogDataInterface.class);

            Call<Void> call = api.sendLog(new LogData(activityTag,
                    appVersion, event, eventTags, platform, token));

            // The response is ignored; only exceptions are noticed, through printStackTrace.
            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface LogDataInterface {

        @POST("data/log")
        Call<Void> sendLog(@Body LogData logData);

    }

    /**
     * Same JSON shape as Slog.LogData.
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
