/*
 * Checks that Slog and SlogAsync post a JSON log to data/log on a MockWebServer, each gated by its
 * own static flag (Consts.SERVER_LOGS or SERVER_LOGS_ASYNC), and that a null event sends nothing.
 * Both classes' static baseUrl fields are pointed at the mock in setUp, and in tearDown the URLs
 * are restored and both flags set back to true.
 */
package co.obrenex.edata.entities.rest.interactor.logs.serverlogs;

import static org.junit.Assert.assertEquals;

import co.obrenex.general.constants.Consts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlogTest {

    MockWebServer server = new MockWebServer();
    /**
     * Saves the real URLs so tearDown can restore them for later tests.
     */
    String slogUrl = Slog.baseUrl, slogAsyncUrl = SlogAsync.baseUrl;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path other than /data/log still gets a reply, a 404, and next() then fails
                // on the path check.
                return new MockResponse().setResponseCode(request.getPath().equals("/data/log") ? 200 : 404);
            }
        });
        server.start();
        // Both loggers share one server, so the request count covers both.
        Slog.baseUrl = SlogAsync.baseUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        // The tests switch these static flags; both are set back to true whatever they were
        // before.
        Consts.SERVER_LOGS = Consts.SERVER_LOGS_ASYNC = true;
        Slog.baseUrl = slogUrl;
        SlogAsync.baseUrl = slogAsyncUrl;
        server.shutdown();
    }

    JsonObject next() throws InterruptedException {
        // takeRequest returns null after 10 s with no request, and the test then fails at the
        // getPath call.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/data/log", request.getPath());
        return new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    }

    static void assertLog(String tag, String event, String tags, JsonObject log) {
        assertEquals(tag, log.get("activity_tag").getAsString());
        assertEquals(event, log.get("event").getAsString());
        assertEquals(tags, log.get("event_tags").getAsString());
        // Every log checked here carries the platform value "CAD".
        assertEquals("CAD", log.get("platform").getAsString());
    }

    /** Slog posts data/log when SERVER_LOGS is on (through the app's analytics), and nothing when off or given a null. */
    @Test
    public void slogPostsOnlyWhenServerLogsIsOn() throws Exception {
        Consts.SERVER_LOGS = true;
        Consts.SERVER_LOGS_ASYNC = false;
        Slog.sendLog("ChatActivity", "sendMessage", "p201");
        assertLog("ChatActivity", "sendMessage", "p201", next());

        // Neither the null event nor the call made with SERVER_LOGS off reaches the server: the
        // next request is "marker", and the count is 2.
        Slog.sendLog("ChatActivity", null, "p201");
        Consts.SERVER_LOGS = false;
        Slog.sendLog("ChatActivity", "off", "p201");
        Consts.SERVER_LOGS = true;
        Slog.sendLog("SettingsActivity", "marker", "-");
        assertEquals("marker", next().get("event").getAsString());
        assertEquals(2, server.getRequestCount());
    }

    /** SlogAsync posts data/log at once when SERVER_LOGS_ASYNC is on, and nothing when off or given a null. */
    @Test
    public void slogAsyncPostsOnlyWhenServerLogsAsyncIsOn() throws Exception {
        Consts.SERVER_LOGS = false;
        Consts.SERVER_LOGS_ASYNC = true;
        SlogAsync.sendLog("RouterActivity", "start", "d100");
        // The count is checked straight after the call, before takeRequest could wait, so the
        // request must already have arrived.
        assertEquals(1, server.getRequestCount());
        assertLog("RouterActivity", "start", "d100", next());

        SlogAsync.sendLog("RouterActivity", null, "d100");
        Consts.SERVER_LOGS_ASYNC = false;
        SlogAsync.sendLog("RouterActivity", "off", "d100");
        // The count stays at 1 after the null event and after the call made with the flag off.
        assertEquals(1, server.getRequestCount());
    }
}
