/*
 * Carries one patient's full record as fourteen public string fields, with getters, two setters
 * and a readable toString. The single-record isNull decides whether a record is complete, and the
 * list overload applies that same check to each element, so both share one rule. local_main_uri is
 * the only field the checks ignore, so a record still counts as complete before any local copy is
 * known.
 */
package co.obrenex.edata.entities.models.pojo;

import java.util.ArrayList;

public class ModelPatientDetails {
    public String address;
    public String allergies;
    public String blood_group;
    public String blood_pressure;
    public String dob;
    public String full_name;
    public String sex;
    public String diabetic;
    public String medical_history;
    public String occupation;
    public String other_notes;
    public String patient_id;
    public String pic_link;
    public String local_main_uri;

    /**
     * Three parameters land in fields with other names: date_of_birth goes to dob, is_diabetic to
     * diabetic and medical_summary to medical_history, while the getters keep the parameter names.
     */
    public ModelPatientDetails(String address, String allergies, String blood_group, String blood_pressure, String date_of_birth, String full_name, String sex, String is_diabetic, String medical_summary, String occupation, String other_notes, String patient_id, String pic_link, String local_main_uri) {
        this.address = address;
        this.allergies = allergies;
        this.blood_group = blood_group;
        this.blood_pressure = blood_pressure;
        this.dob = date_of_birth;
        this.full_name = full_name;
        this.sex = sex;
        this.diabetic = is_diabetic;
        this.medical_history = medical_summary;
        this.occupation = occupation;
        this.other_notes = other_notes;
        this.patient_id = patient_id;
        this.pic_link = pic_link;
        this.local_main_uri = local_main_uri;
    }

    public String getAddress() {
        return address;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getBlood_pressure() {
        return blood_pressure;
    }

    public String getDate_of_birth() {
        return dob;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getSex() {
        return sex;
    }

    public String getIs_diabetic() {
        return diabetic;
    }

    public String getMedical_summary() {
        return medical_history;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getOther_notes() {
        return other_notes;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public String getPic_link() {
        return pic_link;
    }

    public String getLocal_main_uri() {
        return local_main_uri;
    }

    /**
     * Only local_main_uri and patient_id have setters, though every field is public and can also
     * be written directly.
     */
    public void setLocal_main_uri(String local_main_uri) {
        this.local_main_uri = local_main_uri;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    @Override
    public String toString() {
        // Uses the parameter-style labels, so dob prints as date_of_birth, sex as gender, diabetic
        // as is_diabetic and medical_history as medical_summary; keep this in mind when matching
        // printed output to fields.
        return "ModelPatientDetails{" +
                "address='" + address + '\'' +
                ", patient_id='" + patient_id + '\'' +
                ", full_name='" + full_name + '\'' +
                ", date_of_birth='" + dob + '\'' +
                ", gender='" + sex + '\'' +
                ", occupation='" + occupation + '\'' +
                ", medical_summary='" + medical_history + '\'' +
                ", other_notes='" + other_notes + '\'' +
                ", blood_group='" + blood_group + '\'' +
                ", is_diabetic='" + diabetic + '\'' +
                ", pic_link='" + pic_link + '\'' +
                ", blood_pressure='" + blood_pressure + '\'' +
                ", allergies='" + allergies + '\'' +
                ", local_main_uri='" + local_main_uri + '\'' +
                '}';
    }

    public static boolean isNull(ModelPatientDetails modelPatientDetails) {
        // Thirteen fields are tested, every one but local_main_uri. The null test on the object
        // comes first, so the getter calls after it never run on a null reference.
        if (
                modelPatientDetails == null
                        || modelPatientDetails.getPatient_id() == null
                        || modelPatientDetails.getPic_link() == null
                        || modelPatientDetails.getOther_notes() == null
                        || modelPatientDetails.getOccupation() == null
                        || modelPatientDetails.getMedical_summary() == null
                        || modelPatientDetails.getIs_diabetic() == null
                        || modelPatientDetails.getSex() == null
                        || modelPatientDetails.getFull_name() == null
                        || modelPatientDetails.getDate_of_birth() == null
                        || modelPatientDetails.getAddress() == null
                        || modelPatientDetails.getBlood_pressure() == null
                        || modelPatientDetails.getBlood_group() == null
                        || modelPatientDetails.getAllergies() == null){
            return true;
        }
        return false;
    }

    public static boolean isNull(ArrayList<ModelPatientDetails> patientDetailsArrayList) {
        // A null list counts as incomplete and an empty list as complete. Otherwise the first
        // element that fails the single-record check, a null element included, ends the loop with
        // true.
        if(patientDetailsArrayList != null){
            for(int i=0;i<patientDetailsArrayList.size();i++){
                if(isNull(patientDetailsArrayList.get(i))) return true;
            }
            return false;
        }
        return true;
    }

}
