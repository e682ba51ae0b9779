/*
 * Stand-in for the app's own back-end server, which can't be had here. A small working
 * replacement: it keeps its state in memory, seeded from stubs/server/seed.json (or the file the
 * system property "stubserver.seed" names), and answers the calls of the app's Retrofit classes
 * with their field names as JSON keys. It also takes the blob PUT of the Azure storage client and
 * serves blobs back at <url>blobs/<name>. Each request is printed as "POST /in 200".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    static final Gson GSON = new Gson();
    final HttpServer http;
    /** The whole state: the seed, plus the "tokens", "presence", "gcm" and "leads" the app sends. */
    final JsonObject state;
    int nextId = 1000;

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.url());
        Thread.currentThread().join();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("stubserver.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            state = GSON.fromJson(r, JsonObject.class);
        }
        for (String key : new String[]{"tokens", "presence", "gcm"}) state.add(key, new JsonObject());
        state.add("leads", new JsonArray());
        for (JsonElement p : state.getAsJsonArray("patients")) {
            JsonObject data = ((JsonObject) p).getAsJsonObject("patient_data");
            data.addProperty("patient_id", str(p, "id"));
            data.addProperty("pic_link", url() + "blobs/" + str(p, "pic"));
            data.addProperty("local_main_uri", "");
        }
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state, for tests to read what the app stored (e.g. state().getAsJsonArray("messages")). */
    public JsonObject state() {
        return state;
    }

    void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().substring(1);
        int code;
        try {
            code = answer(ex, method, path, ex.getRequestBody().readAllBytes());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = send(ex, 400, null, null);
        }
        System.out.println(method + " /" + path + " " + code);
        ex.close();
    }

    int answer(HttpExchange ex, String method, String path, byte[] in) throws IOException {
        JsonObject blobs = state.getAsJsonObject("blobs");
        if (path.startsWith("blobs/")) {
            String name = path.substring(6);
            // Any PUT is stored, whatever its headers or query string; Azure Blob Storage instead
            // rejects a Put Blob that lacks the x-ms-blob-type header or a valid key or signature.
            if (method.equals("PUT")) {
                blobs.addProperty(name, Base64.getEncoder().encodeToString(in));
                ex.getResponseHeaders().add("ETag", "\"0x" + Integer.toHexString(nextId++) + "\"");
                ex.getResponseHeaders().add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
                return send(ex, 201, null, null);
            }
            if (!blobs.has(name)) return send(ex, 404, null, null);
            // The Content-Type is guessed from the blob name, and no header is sent when the guess
            // is null; Azure returns the content type given at upload, or application/octet-stream
            // when none was given.
            return send(ex, 200, Base64.getDecoder().decode(str(blobs, name)), URLConnection.guessContentTypeFromName(name));
        }
        if (path.equals("get_no")) return json(ex, obj("number", state.get("numbers")));
        if (path.equals("rec/get_upload_url")) {
            String name = "upload-" + nextId++ + ".jpg";
            return json(ex, obj("uri", url() + "blobs/" + name, "name", name));
        }
        JsonObject b = in.length == 0 ? new JsonObject() : GSON.fromJson(new String(in, StandardCharsets.UTF_8), JsonObject.class);
        switch (path) {
            case "in":
                for (JsonElement d : state.getAsJsonArray("doctors")) {
                    if (str(d, "handle").equals(str(b, "handle")) && str(d, "password").equals(str(b, "password"))) {
                        String token = UUID.randomUUID().toString();
                        state.getAsJsonObject("tokens").addProperty(token, str(d, "id"));
                        return json(ex, obj("token", token, "id", str(d, "id")));
                    }
                }
                return send(ex, 401, null, null);
            case "varVersion":
                int version = b.get("version").getAsInt();
                return json(ex, obj("isNewVersionAvailable", version < state.get("newestVersion").getAsInt(),
                        "isOK", version >= state.get("oldestVersion").getAsInt()));
            case "get_dr_lead":
                state.getAsJsonArray("leads").add(b);
                return send(ex, 200, null, null);
            case "data/log":
                System.out.println("  log " + b);
                return send(ex, 200, null, null);
        }
        String doctor = b.has("token") ? str(state.getAsJsonObject("tokens"), str(b, "token")) : null;
        if (doctor == null) return send(ex, 401, null, null);
        switch (path) {
            case "presence_status":
                state.getAsJsonObject("presence").add(doctor, b.get("status"));
                return send(ex, 200, null, null);
            case "gcm/register":
                state.getAsJsonObject("gcm").add(doctor, b.get("gcm_token"));
                return json(ex, obj("status", "registered"));
            case "v2/getDoctorConsults":
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement p : state.getAsJsonArray("patients")) {
                    if (!str(p, "doctor").equals(doctor)) continue;
                    JsonObject data = ((JsonObject) p).getAsJsonObject("patient_data");
                    list.add(obj("patient_id", str(p, "id"), "full_name", str(data, "full_name"), "dob", str(data, "dob"),
                            "gender", str(data, "sex"), "ts", str(p, "ts"), "pic_link", str(data, "pic_link")));
                }
                list.sort(Comparator.comparing((JsonObject p) -> str(p, "ts")).reversed());
                return json(ex, GSON.toJsonTree(list));
        }
        // The rest concern one patient of this doctor, named by whichever of these keys the call uses.
        JsonObject patient = null;
        String patientId = null;
        for (String key : new String[]{"id", "user", "patient_id", "to_user_id", "callee"}) {
            if (b.has(key)) patientId = str(b, key);
        }
        for (JsonElement p : state.getAsJsonArray("patients")) {
            if (str(p, "id").equals(patientId) && str(p, "doctor").equals(doctor)) patient = (JsonObject) p;
        }
        if (patient == null) return send(ex, 404, null, null);
        JsonArray records = state.getAsJsonArray("records"), messages = state.getAsJsonArray("messages");
        switch (path) {
            case "profile_by_id":
                JsonObject data = patient.getAsJsonObject("patient_data");
                return json(ex, obj("id", patientId, "name", str(data, "full_name"), "pic", str(data, "pic_link"),
                        "role", patient.get("role"), "patient_data", data));
            case "rec/get":
                JsonArray own = new JsonArray();
                for (JsonElement r : records) if (str(r, "user_id").equals(patientId)) own.add(r);
                return json(ex, own);
            case "rec/add":
                JsonObject record = b.getAsJsonObject("recordData");
                record.addProperty("record_id", "r" + nextId++);
                record.addProperty("user_id", patientId);
                record.addProperty("dr_id", doctor);
                records.add(record);
                return json(ex, obj("record", str(record, "record_id")));
            case "rec/get_record_attributes":
                for (JsonElement r : records) {
                    if (!str(r, "record_id").equals(str(b, "record")) || !str(r, "user_id").equals(patientId)) continue;
                    JsonArray types = new JsonArray(), values = new JsonArray();
                    for (Map.Entry<String, JsonElement> a : ((JsonObject) r).getAsJsonObject("attrib").entrySet()) {
                        types.add(new JsonPrimitive(a.getKey()));
                        values.add(a.getKey().equals("URI") ? new JsonPrimitive(url() + "blobs/" + a.getValue().getAsString()) : a.getValue());
                    }
                    return json(ex, obj("attribute_type", types, "attribute", values));
                }
                return send(ex, 404, null, null);
            case "chat/msg":
                String ts = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(ZonedDateTime.now(ZoneOffset.UTC));
                JsonObject m = obj("id", "m" + nextId++, "from_user_id", doctor, "to_user_id", patientId,
                        "message_type", b.get("message_type"), "message", b.get("message"), "timestamp", ts);
                messages.add(m);
                patient.addProperty("ts", ts);
                return json(ex, obj("id", str(m, "id")));
            case "chat/history":
                List<JsonObject> talk = new ArrayList<>();
                for (JsonElement e : messages) {
                    String from = str(e, "from_user_id"), to = str(e, "to_user_id");
                    if (from.equals(doctor) && to.equals(patientId) || from.equals(patientId) && to.equals(doctor)) talk.add((JsonObject) e);
                }
                talk.sort(Comparator.comparing((JsonObject e) -> str(e, "timestamp")));
                return json(ex, obj("messages", GSON.toJsonTree(talk)));
            case "call/call_direct":
                return send(ex, 200, null, null);
        }
        return send(ex, 404, null, null);
    }

    static String str(JsonElement o, String key) {
        JsonElement e = ((JsonObject) o).get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON object of key, value pairs; values are JsonElements, Strings, Numbers or Booleans. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    int json(HttpExchange ex, JsonElement body) throws IOException {
        return send(ex, 200, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    static int send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
        return code;
    }
}
