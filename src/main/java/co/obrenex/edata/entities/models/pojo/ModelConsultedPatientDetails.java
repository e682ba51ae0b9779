/*
 * Holds one consulted patient's summary as six public string fields with getters, and offers a
 * static check that a whole array of these summaries is fully filled in.
 */
package co.obrenex.edata.entities.models.pojo;

public class ModelConsultedPatientDetails {
    public String patient_id;
    public String full_name;
    public String dob;
    public String gender;
    public String ts;
    public String pic_link;

    public ModelConsultedPatientDetails(String patient_id, String full_name, String dob, String gender, String ts, String pic_link) {
        this.patient_id = patient_id;
        this.full_name = full_name;
        this.dob = dob;
        this.gender = gender;
        this.ts = ts;
        this.pic_link = pic_link;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getTs() {
        return ts;
    }

    public String getPic_link() {
        return pic_link;
    }

    /**
     * Returns true when the array is null, holds a null element, or any element has a null in any
     * of its six fields, and the first such element ends the scan. An empty array returns false
     * because the loop never runs.
     */
    public static boolean isNull(ModelConsultedPatientDetails[] modelConsultedPatientDetails) {
        if(modelConsultedPatientDetails != null){
            for(int i=0;i<modelConsultedPatientDetails.length;i++){
                ModelConsultedPatientDetails obj = modelConsultedPatientDetails[i];
                if(obj == null) return true;
                if(obj.getPatient_id() == null || obj.getGender() == null ||
                    obj.getFull_name() == null || obj.getDob() == null || obj.getPic_link() == null || obj.getTs() == null){
                    return true;
                }
            }
            return false;
        }
        else return true;
    }
}
