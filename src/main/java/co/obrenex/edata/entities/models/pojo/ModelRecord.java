/*
 * Describes one message record between two ids, with a type code, a payload string, server and
 * local identifiers, status strings and a timestamp. The three RECORD_ codes equal the Payloads
 * type ints. Fields are package-private and only local_uri_main can change after construction. Two
 * static isNull overloads apply the same completeness rule, one to a single record and one to each
 * element of a list, and toString prints every field.
 */
package co.obrenex.edata.entities.models.pojo;

import java.util.ArrayList;

public class ModelRecord {
    //----------------> PUBLIC STATIC FINALS <---------------
    public static final int RECORD_TEXT_MESSAGE = 1;
    public static final int RECORD_IMAGE = 2;
    public static final int RECORD_CALL_LOG = 10;

    //-------------------> VARIABLES <---------------
    String from_id;
    String id;
    String server_id;
    /**
     * type is an int, so neither isNull check can test it and any value passes.
     */
    int type;
    String payload;
    String to_id;
    String timestamp;
    String server_communication_status;
    String unread_status;
    String local_uri_main;

    //-------------------> CONSTRUCTOR <---------------------
    public ModelRecord(String id, String server_id, String from_id, String to_id,
                       String payload, int type, String server_communication_status, String unread_status, String timestamp, String local_uri_main) {
        // The constructor's argument order (id, server_id, from_id, to_id, payload, type, the two
        // statuses, timestamp, local_uri_main) differs from the assignment order here. Callers
        // must follow the parameter list, and because most arguments are Strings a swapped pair
        // still compiles.
        this.from_id = from_id;
        this.local_uri_main = local_uri_main;
        this.payload = payload;
        this.server_id = server_id;
        this.server_communication_status = server_communication_status;
        this.unread_status = unread_status;
        this.timestamp = timestamp;
        this.to_id = to_id;
        this.type = type;
        this.id = id;
    }

    /**
     * The only setter, so a record built with a null local_uri_main fails isNull until this fills
     * it in.
     */
    public void setLocal_uri_main(String local_uri_main) {
        this.local_uri_main = local_uri_main;
    }

    //-------------------> GETTER METHODS <-------------------
    public String getFrom_id() {
        return from_id;
    }

    public String getLocal_uri_main() {
        return local_uri_main;
    }

    public String getId() {
        return id;
    }

    public String getPayload() {
        return payload;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_communication_status() {
        return server_communication_status;
    }

    public String getUnread_status() {
        return unread_status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTo_id() {
        return to_id;
    }

    public int getType() {
        return type;
    }

    //-------------------> PUBLIC STATIC METHODS <--------------------------

    public static boolean isNull(ArrayList<ModelRecord> modelRecordArrayList) {
        // A null list returns true and an empty one false. Each element fails on null or on a null
        // in any of the nine string fields, local_uri_main included, which is the same rule as the
        // single-record overload.
        if(modelRecordArrayList != null){
            for(int i=0;i<modelRecordArrayList.size();i++){
                if(modelRecordArrayList.get(i) == null) return true;
                if(modelRecordArrayList.get(i).getFrom_id() == null || modelRecordArrayList.get(i).getId() == null
                || modelRecordArrayList.get(i).getLocal_uri_main() == null || modelRecordArrayList.get(i).getPayload() == null
                || modelRecordArrayList.get(i).getServer_id() == null || modelRecordArrayList.get(i).getServer_communication_status() == null
                || modelRecordArrayList.get(i).getUnread_status() == null || modelRecordArrayList.get(i).getTimestamp() == null
                || modelRecordArrayList.get(i).getTo_id() == null){
                    return true;
                }
            }
            return false;
        }
        else return true;
    }

    public static boolean isNull(ModelRecord modelRecord) {
        // Tests all nine string fields; unlike the checks in ModelPatientDetails and
        // ModelRecentPatientFile, local_uri_main is required here.
        if (modelRecord == null || modelRecord.getFrom_id() == null || modelRecord.getId() == null
                || modelRecord.getLocal_uri_main() == null || modelRecord.getPayload() == null
                || modelRecord.getServer_id() == null || modelRecord.getServer_communication_status() == null
                || modelRecord.getUnread_status() == null || modelRecord.getTimestamp() == null
                || modelRecord.getTo_id() == null) {
            return true;
        } else {
            return false;
        }
    }

    //-------------------> OVERRIDDEN METHODS <-----------------------------
    @Override
    public String toString() {
        return "ModelRecord{" +
                "from_id='" + from_id + '\'' +
                ", id='" + id + '\'' +
                ", server_id='" + server_id + '\'' +
                ", type=" + type +
                ", payload='" + payload + '\'' +
                ", to_id='" + to_id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", server_communication_status='" + server_communication_status + '\'' +
                ", unread_status='" + unread_status + '\'' +
                ", local_uri_main='" + local_uri_main + '\'' +
                '}';
    }
}
