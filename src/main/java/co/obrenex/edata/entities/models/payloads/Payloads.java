/*
 * Builds and reads the small JSON strings kept as message payloads: text, image record details and
 * call log entries. The int codes name the payload type and the String constants are the JSON
 * keys. The builders write with org.json and the reader parses with Gson, so a string made by a
 * builder can be read back by getValueFromJson using the same key constant.
 */
package co.obrenex.edata.entities.models.payloads;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class Payloads {
    /**
     * Same values as ModelRecord's RECORD_TEXT_MESSAGE, RECORD_IMAGE and RECORD_CALL_LOG, so
     * record types and payload types line up by number.
     */
    public static final int PAYLOAD_TYPE_INT_TEXT_MESSAGE = 1;
    public static final int PAYLOAD_TYPE_INT_IMAGE_MESSAGE = 2;
    public static final int PAYLOAD_TYPE_INT_CALL_LOG_MESSAGE = 10;

    public static final String TEXT_MESSAGE = "text_message";
    public static final String IMAGE_RECORD_ID = "record_id";
    public static final String IMAGE_RECORD_TYPE = "image_record_type";
    public static final String IMAGE_RECORD_TITLE = "image_record_title";
    public static final String IMAGE_RECORD_NAME = "image_record_name";
    public static final String IMAGE_RECORD_DATE = "image_record_date";
    public static final String IMAGE_RECORD_TIMESTAMP = "image_record_timestamp";
    public static final String CALL_LOG = "call_log";

    /**
     * Expects value to be a JSON object whose key holds a string. For {"text_message":"say \"hi\""}
     * and key "text_message", it gives say "hi", with quotes, backslashes and line breaks decoded.
     */
    public static String getValueFromJson(String value, String key){
        //parse value and read the decoded string
        JsonParser jsonParser = new JsonParser();
        // The cast throws ClassCastException when value parses to an array or a primitive rather
        // than an object.
        JsonObject jsonObject = (JsonObject) jsonParser.parse(value);
        // An absent key makes get return null, so getAsString then throws NullPointerException.
        return jsonObject.get(key).getAsString();
    }

    public static String getImageRecordDataInJSON(String record_id, String media_type, String image_title, String image_name, String image_record_date, String image_record_timestamp){
        //register the payload
        final JSONObject jsonObject = new JSONObject();
        // org.json drops a key whose value is null, so a null argument leaves that field out of
        // the output instead of writing null.
        try {
            jsonObject.put(IMAGE_RECORD_ID, record_id);
            jsonObject.put(IMAGE_RECORD_TYPE, media_type);
            jsonObject.put(IMAGE_RECORD_TITLE, image_title);
            jsonObject.put(IMAGE_RECORD_NAME, image_name);
            jsonObject.put(IMAGE_RECORD_DATE, image_record_date);
            jsonObject.put(IMAGE_RECORD_TIMESTAMP, image_record_timestamp);
        } catch (Exception e) {
            // A failure is only printed, and the object is still serialised with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String getTextRecordDataInJSON(String text){
        //register the payload
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TEXT_MESSAGE, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String getCallLogRecordDataInJSON(String timestamp){
        //register the payload
        final JSONObject jsonObject = new JSONObject();
        try {
            // The call log payload holds just the timestamp string, stored under the call_log key.
            jsonObject.put(CALL_LOG, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
