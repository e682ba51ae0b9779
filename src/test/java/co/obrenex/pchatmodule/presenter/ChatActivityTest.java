/*
 * Drives ChatActivity end to end. It logs in against a StubServer and has RouterActivity open the
 * chat for patient p201. It then checks three things: cached records read through EDataBoundary,
 * the server's messages, records and blobs state, and the rows the adapter binds. Sends, uploads
 * and downloads finish in the background, so tests poll with AppFlow.until. AppFlow.result hands
 * the chat's finished result to the router, which shows which screen comes next. Some tests call
 * the adapter or the boundary directly, to set the order of binds, failures or concurrent reads
 * that the screen alone wouldn't produce reliably.
 */
package co.obrenex.pchatmodule.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.general.constants.Consts;
import co.obrenex.pchatmodule.R;
import co.obrenex.ppatientprofile.presenter.PatientProfileActivity;
import co.obrenex.psessionmanager.interactor.ILogin;
import co.obrenex.pshowimage.ShowImageActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    EDataBoundary data = new EDataBoundary();
    StubServer server;
    RouterActivity router;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // BASE_URL is static; each test points it at its own new server.
        Consts.BASE_URL = server.url();
        EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = null;
        // ImageLoader is a process-wide singleton; destroying it means no configuration from an
        // earlier test is carried into this one.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in and lets the router open the chat of p201 as a tap in the consultations list does. */
    ChatActivity openChat() throws Exception {
        // Logging in gives doctor id d100, which the from and to assertions below rely on.
        new ILogin().validateLogin("dr.rao", "pass1234", app);
        router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        Intent consultations = shadowOf(router).getNextStartedActivity();
        // Delivers the list's item-click result the way a finished list screen would; the picture
        // link points at a blob path on the StubServer.
        shadowOf(router).receiveResult(consultations, 10, new Intent().putExtra("activityName", "myConsultation")
                .putExtra("eventName", "eventPatientItemClicked").putExtra("patientId", "p201")
                .putExtra("name", "Arjun Sharma").putExtra("picLink", server.url() + "blobs/p1.png"));
        // Builds the chat activity the router just started and runs it through setup.
        return AppFlow.open(router);
    }

    ModelRecord cached(String serverIdOrText) {
        for (ModelRecord r : data.getPatientRecords(app, "p201")) {
            // Matches by server id (for example m900) or by text in the payload (for example
            // "Pending"); the first match wins, and null means not cached yet.
            if (r.getServer_id().equals(serverIdOrText) || r.getPayload().contains(serverIdOrText)) return r;
        }
        return null;
    }

    /** A small picture in the app's files, as a gallery or an earlier download leaves it. */
    File png(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16x16 bitmap compressed to PNG gives a small file that decodes as a real image.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    ModelRecord myImage() {
        // Returns the first image record sent by the doctor, or null until one has been cached.
        for (ModelRecord r : data.getPatientRecords(app, "p201")) if (r.getType() == ModelRecord.RECORD_IMAGE && r.getFrom_id().equals("d100")) return r;
        return null;
    }

    JsonObject serverMessage(String id) {
        for (JsonElement m : server.state().getAsJsonArray("messages")) {
            // Looks up a message by id in the StubServer's messages array; null if it isn't there.
            if (((JsonObject) m).get("id").getAsString().equals(id)) return (JsonObject) m;
        }
        return null;
    }

    /** A typed text is cached, posted to chat/msg and then holds the server's id with status "1". */
    @Test
    public void sendingTextCachesPostsAndMarksItSent() throws Exception {
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.textMessageEditTextId)).setText("Walk for 30 minutes");
        // The click caches the record at once; the server id and status "1" arrive only after the
        // background post returns.
        chat.findViewById(R.id.sendTextMessageImageViewId).performClick();
        ModelRecord r = cached("Walk for 30 minutes");
        assertEquals("d100", r.getFrom_id());
        assertEquals("p201", r.getTo_id());
        AppFlow.until(() -> cached("Walk for 30 minutes").getServer_communication_status().equals("1"));
        JsonObject m = serverMessage(cached("Walk for 30 minutes").getServer_id());
        assertEquals("Walk for 30 minutes", m.get("message").getAsString());
        assertEquals(ModelRecord.RECORD_TEXT_MESSAGE, m.get("message_type").getAsInt());
    }

    /** Opening resends unsent texts as typed, resets the unread count and downloads and shows the history. */
    @Test
    public void openingResendsUnsentResetsUnreadAndShowsHistory() throws Exception {
        // The quotes, comma, newline and backslash check that the text survives JSON encoding into
        // the payload, the post to the server and the bound row exactly as typed.
        String note = "Pending \"note\",\nsee C:\\scans";
        // The doctor's text has an empty server id, so it counts as not yet sent; the second
        // record is the patient's message m900.
        data.sendRecordInCache(new ModelRecord("", "", "d100", "p201", Payloads.getTextRecordDataInJSON(note),
                ModelRecord.RECORD_TEXT_MESSAGE, "0", "1", "2026-10-30T10:00:00", ""), app);
        data.sendRecordInCache(new ModelRecord("", "m900", "p201", "d100", Payloads.getTextRecordDataInJSON("Unread"),
                ModelRecord.RECORD_TEXT_MESSAGE, "1", "0", "2026-10-30T10:01:00", ""), app);
        ChatActivity chat = openChat();
        // The unread status is already updated when opening returns, before any background work is
        // waited for.
        assertEquals("1", cached("m900").getUnread_status());
        // m403 comes from the downloaded history; the wait covers both the download and the resend
        // of the pending text.
        AppFlow.until(() -> cached("m403") != null && cached("Pending").getServer_communication_status().equals("1"));
        assertEquals(note, serverMessage(cached("Pending").getServer_id()).get("message").getAsString());
        assertEquals(5, data.getPatientRecords(app, "p201").size());
        // The list fills after the cache does, so its row count is polled separately.
        AppFlow.until(() -> chat.recyclerView.getAdapter().getItemCount() == 5);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) chat.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.modelRecordArrayList.get(i).getPayload().contains("Pending")) continue;
            // Creates and binds a row directly, so the bound text can be read without depending on
            // which rows the RecyclerView has laid out.
            RecyclerViewAdapter.TextViewHolder row = (RecyclerViewAdapter.TextViewHolder) adapter.onCreateViewHolder(chat.recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            assertEquals(note, row.chat_message.getText().toString());
        }
    }

    /** The call item reaches call/call_direct and tells the doctor to wait; the header opens the profile. */
    @Test
    public void callingThePatientAndOpeningTheProfile() throws Exception {
        ChatActivity chat = openChat();
        shadowOf(chat).clickMenuItem(R.id.menu_item_call);
        // The call request runs in the background; the toast appears only once it has returned.
        AppFlow.until(() -> "Please wait while we call you".equals(ShadowToast.getTextOfLatestToast()));
        chat.findViewById(R.id.patientProfileLinearLayloutId).performClick();
        // The header click finishes the chat with a result; handing it to the router shows which
        // screen comes next.
        AppFlow.result(router, chat);
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(PatientProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p201", next.getStringExtra("patientId"));
    }

    /** A gallery image is uploaded as a dated record, on a French device too, and sent and cached as a type-2 message. */
    @Test
    public void galleryImageIsUploadedAndSentAsImageMessage() throws Exception {
        ChatActivity chat = openChat();
        File file = png("picked.png");
        Locale locale = Locale.getDefault();
        // Under the French default locale, the dates built during the upload are still checked
        // against the yyyy-MM-ddT form.
        Locale.setDefault(Locale.FRANCE);
        try {
            // Delivers the picked file the way a finished gallery pick would.
            chat.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            AppFlow.until(() -> myImage() != null);
        } finally {
            // The default locale is process-wide, so it is restored even if the wait fails.
            Locale.setDefault(locale);
        }
        ModelRecord image = myImage();
        assertTrue(new File(image.getLocal_uri_main()).exists());
        JsonObject m = serverMessage(image.getServer_id());
        assertEquals(ModelRecord.RECORD_IMAGE, m.get("message_type").getAsInt());
        // For an image message, the server's message text is the record id, and that id must match
        // the cached payload's record_id.
        String recordId = m.get("message").getAsString();
        assertEquals(recordId, Payloads.getValueFromJson(image.getPayload(), "record_id"));
        String blob = null;
        for (JsonElement r : server.state().getAsJsonArray("records")) {
            JsonObject o = (JsonObject) r;
            if (o.get("record_id").getAsString().equals(recordId)) {
                // The record's URI attribute names the uploaded blob, which must exist in the
                // server's blob store.
                blob = o.getAsJsonObject("attrib").get("URI").getAsString();
                assertTrue(o.get("date").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
            }
        }
        assertTrue(server.state().getAsJsonObject("blobs").has(blob));
    }

    /** With auto-download on, a history image row is fetched via rec/get_record_attributes; a tap opens it. */
    @Test
    public void imageRowDownloadsAndTapOpensShowImage() throws Exception {
        // With auto-download on, history images are fetched without a tap.
        data.setSettingsAutoDownload(app, "yes");
        ChatActivity chat = openChat();
        AppFlow.until(() -> cached("m402") != null && cached("m402").getLocal_uri_main() != null);
        RecyclerView list = chat.recyclerView;
        int row = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Finds m402's adapter position; row stays -1 if it is absent, and the lookup below
            // would then give no holder.
            if (((RecyclerViewAdapter) list.getAdapter()).modelRecordArrayList.get(i).getServer_id().equals("m402")) row = i;
        }
        ((RecyclerViewAdapter.ImageViewHolder) list.findViewHolderForAdapterPosition(row)).recordImageView.performClick();
        AppFlow.result(router, chat);
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cached("m402").getLocal_uri_main(), next.getStringExtra("uri"));
    }

    /** Resending stops at the first failed chat/msg: earlier texts get their id, later ones stay unsent. */
    @Test
    public void resendingStopsAtTheFirstFailure() throws Exception {
        MockWebServer mock = new MockWebServer();
        AtomicInteger sends = new AtomicInteger();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().endsWith("chat/msg")) return new MockResponse();
                // Only the first chat/msg succeeds, returning id s1; every later one gets a 500,
                // and other paths get an empty 200.
                return sends.incrementAndGet() == 1 ? new MockResponse().setBody("{\"id\":\"s1\"}") : new MockResponse().setResponseCode(500);
            }
        });
        mock.start();
        try {
            for (String text : new String[]{"one", "two", "three"}) {
                data.sendRecordInCache(new ModelRecord("", "", "d100", "p201", Payloads.getTextRecordDataInJSON(text),
                        ModelRecord.RECORD_TEXT_MESSAGE, "0", "1", "2026-10-30T10:00:00", ""), app);
            }
            // Calls the resend directly, with the mock's base URL and the token "t", so the
            // failure point is under the test's control.
            String result = data.sendUnsentRecordsToServer(mock.url("/").toString(), "t", app);
            assertTrue(result.startsWith("ERROR"));
            // Exactly two posts means the third text was never tried once the second failed.
            assertEquals(2, sends.get());
            assertEquals("s1", cached("one").getServer_id());
            assertEquals("1", cached("one").getServer_communication_status());
            for (String text : new String[]{"two", "three"}) {
                assertEquals("", cached(text).getServer_id());
                assertEquals("0", cached(text).getServer_communication_status());
            }
        } finally {
            mock.shutdown();
        }
    }

    /** A rebound image row keeps its own state when the old row's local decode or URL lookup ends late. */
    @Test
    public void aRecycledImageRowShowsOnlyItsOwnRecord() throws Exception {
        // With auto-download off, image rows show the download button until it is tapped.
        data.setSettingsAutoDownload(app, "no");
        ChatActivity chat = openChat();
        AppFlow.until(() -> cached("m402") != null);
        File file = png("old.png");
        ArrayList<ModelRecord> rows = new ArrayList<>();
        // Two rows with the same server id m7: the first has a local file, so binding it starts a
        // local decode; the second has no local file.
        for (String local : new String[]{file.getPath(), ""}) {
            rows.add(new ModelRecord("1", "m7", "p201", "d100", Payloads.getImageRecordDataInJSON("r-none", "prescription", "t", "n", "d", "x"),
                    ModelRecord.RECORD_IMAGE, "1", "0", "2026-10-30T10:00:00", local));
        }
        // The third row is the history image m402, which has to be fetched by URL.
        rows.add(cached("m402"));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(rows, "p201", "Arjun Sharma", null, chat);
        RecyclerViewAdapter.ImageViewHolder[] holders = new RecyclerViewAdapter.ImageViewHolder[3];
        for (int i = 0; i < holders.length; i++) {
            holders[i] = (RecyclerViewAdapter.ImageViewHolder) adapter.onCreateViewHolder(chat.recyclerView, adapter.getItemViewType(0));
        }
        // holders[0] starts decoding old.png for row 0 and is rebound at once to row 1, which has
        // no local file.
        adapter.onBindViewHolder(holders[0], 0);
        adapter.onBindViewHolder(holders[0], 1);
        // holders[1] starts the URL lookup for m402 with a tap and is then rebound to row 1 before
        // the lookup ends.
        adapter.onBindViewHolder(holders[1], 2);
        holders[1].downloadImageView.performClick();
        adapter.onBindViewHolder(holders[1], 1);
        // holders[2] stays on m402, and its tap is the only request whose result should be shown.
        adapter.onBindViewHolder(holders[2], 2);
        holders[2].downloadImageView.performClick();
        // Waits until holders[2] shows its image and the old.png decode has reached the memory
        // cache, so both late jobs have finished.
        AppFlow.until(() -> holders[2].recordImageView.getVisibility() == View.VISIBLE
                && ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.contains("old.png")));
        // The short sleep and the extra idle let any callback still queued reach holders 0 and 1
        // before they are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Both holders ended bound to row 1, so they must still show the download button and a
        // hidden image.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, holders[i].downloadImageView.getVisibility());
            assertEquals(View.GONE, holders[i].recordImageView.getVisibility());
        }
    }

    /** Reading the chat from the cache while the history is being stored, as the open screen does, loses no message. */
    @Test
    public void readingTheChatWhileHistoryIsStoredLosesNoMessage() throws Exception {
        EDataBoundary shared = new EDataBoundary();
        // Writes 100 history records through one shared boundary instance while the test thread
        // keeps reading through that same instance.
        Thread history = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                shared.updateAndSetRecordInRecordsTable(app, new ModelRecord("", "h" + i, "p201", "d100",
                        Payloads.getTextRecordDataInJSON("h" + i), ModelRecord.RECORD_TEXT_MESSAGE, "1", "1", "2026-10-30T10:00:00", ""));
            }
        });
        history.start();
        while (history.isAlive()) shared.getPatientRecords(app, "p201");
        // A separate instance must then find all 100 records.
        assertEquals(100, data.getPatientRecords(app, "p201").size());
    }
}
