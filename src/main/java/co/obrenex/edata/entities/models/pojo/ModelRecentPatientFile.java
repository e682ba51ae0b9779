/*
 * Holds a recent file entry for a patient as four package-private strings read through getters,
 * with a static check that a list of such entries is complete.
 */
package co.obrenex.edata.entities.models.pojo;

import java.util.ArrayList;

public class ModelRecentPatientFile {
    String patient_id;
    String payload;
    String server_id;
    String local_uri_main;

    public ModelRecentPatientFile(String patient_id, String payload, String server_id, String local_uri_main) {
        this.patient_id = patient_id;
        this.payload = payload;
        this.server_id = server_id;
        this.local_uri_main = local_uri_main;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public String getPayload() {
        return payload;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getLocal_uri_main() {
        return local_uri_main;
    }

    @Override
    public String toString() {
        // Prints the fields in the reverse of their declared order.
        return "ModelRecentPatientFile{" +
                "local_uri_main='" + local_uri_main + '\'' +
                ", server_id='" + server_id + '\'' +
                ", payload='" + payload + '\'' +
                ", patient_id='" + patient_id + '\'' +
                '}';
    }

    /**
     * Only patient_id, payload and server_id must be non-null, so local_uri_main may be null. A
     * null list or a null element returns true, while an empty list returns false.
     */
    public static boolean isNull(ArrayList<ModelRecentPatientFile> modelRecentPatientRecord) {
        if(modelRecentPatientRecord != null){
            for(int i=0;i<modelRecentPatientRecord.size();i++){
                if(modelRecentPatientRecord.get(i) == null) return true;
                if(modelRecentPatientRecord.get(i).getPatient_id() == null || modelRecentPatientRecord.get(i).getPayload() == null
                        || modelRecentPatientRecord.get(i).getServer_id() == null){
                    return true;
                }
            }
            return false;
        }
        else return true;
    }
}
