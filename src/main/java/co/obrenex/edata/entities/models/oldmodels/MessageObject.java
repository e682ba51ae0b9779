package co.obrenex.edata.entities.models.oldmodels;

import java.util.Date;

/**
 * One message of chat/history as the server sends it. Gson fills the fields by name, so they keep
 * the server's keys; timestamp is read through RetrofitHistoryMessage's DateDeserializer.
 */
public class MessageObject {
    String id;
    String from_user_id;
    String to_user_id;
    int message_type;
    String message;
    Date timestamp;

    public String getId() {
        return id;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getMessage() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
