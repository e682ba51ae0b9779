/*
 * Holds one record's data in plain fields with getters and some setters, and checks or derives
 * nothing. Its two constructors fill different groups of fields. The thirteen-argument one sets
 * person and listing details such as dob, sex, earnings and user_name, while the five-argument one
 * sets record_type, title, rec_date, tags and attrib and leaves the rest null. toString prints
 * every field, so its output shows which constructor built the object.
 */
package co.obrenex.edata.entities.models.oldmodels;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;

public class RecordDataSet {
    private String date;


    private String dob;




    private String earnings;

    private int id;

    public String getDob() {
        return dob;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    private String sex;








    public String getEarnings() {
        return earnings;
    }

    public String getPic_link() {
        return pic_link;
    }

    private String pic_link;




    public String getOne_liner() {
        return one_liner;
    }



    private String one_liner;
    private String dr_id;

    public String getDr_id() {
        return dr_id;
    }

    public String getUser_id() {
        return user_id;
    }

    private String user_id;



    private String user_name;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getRecord_id() {
        return record_id;
    }

    private String record_id;

    /**
     * Copies each argument into the field of the same name; attrib, rec_date and tags stay null.
     */
    public RecordDataSet(String date, String dob, String dr_id, String earnings, int id, String one_liner, String pic_link, String record_id, String record_type, String sex, String title, String user_id, String user_name) {
        this.date = date;
        this.dob = dob;
        this.dr_id = dr_id;
        this.earnings = earnings;
        this.id = id;
        this.one_liner = one_liner;
        this.pic_link = pic_link;
        this.record_id = record_id;
        this.record_type = record_type;
        this.sex = sex;
        this.title = title;
        this.user_id = user_id;
        this.user_name = user_name;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this object.
     */
    public Map<String, String> getAttrib() {
        return attrib;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAttrib(Map<String, String> attrib) {
        this.attrib = attrib;
    }

    public String getTitle() {
        return title;
    }

    public String getRecord_type() {
        return record_type;
    }

    /**
     * Returns the field's own array, so editing its elements edits this record's tags.
     */
    public String[] getTags() {
        return tags;
    }

    /**
     * Unlike the other fields, attrib is package-private, so classes in this package can read or
     * replace it without the accessors.
     */
    Map<String, String> attrib;
    private String title;
    private String record_type;
    /**
     * Set only by the five-argument constructor and read only by toString; it has no getter or
     * setter.
     */
    private GregorianCalendar rec_date;

    private String[] tags;

    /**
     * Leaves strings null and id 0. dob, earnings, pic_link, one_liner, dr_id, user_id and
     * record_id have no setters, so an object built here keeps them null.
     */
    public RecordDataSet() {

    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setRecord_type(String record_type) {
        this.record_type = record_type;

    }


    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * rec_type goes into record_type; id stays 0 and the person fields stay null.
     */
    public RecordDataSet(String rec_type, String title, GregorianCalendar rec_date, String[] tags, Map<String, String> attribute) {
        this.record_type = rec_type;
        this.title = title;
        this.rec_date = rec_date;
        this.tags = tags;
        attrib = attribute;
    }




    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // tags goes through Arrays.toString so its elements print, not the array's identity, while
        // a null array prints as "null".
        return "RecordDataSet{" +
                "attrib=" + attrib +
                ", title='" + title + '\'' +
                ", user_name='" + user_name + '\'' +
                ", pic_link='" + pic_link + '\'' +
                ", one_liner='" + one_liner + '\'' +
                ", dr_id='" + dr_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", record_type='" + record_type + '\'' +
                ", dob='" + dob + '\'' +
                ", sex='" + sex + '\'' +
                ", rec_date=" + rec_date +
                ", tags=" + Arrays.toString(tags) +
                ", date='" + date + '\'' +
                ", earnings='" + earnings + '\'' +
                ", record_id='" + record_id + '\'' +
                '}';
    }
}
