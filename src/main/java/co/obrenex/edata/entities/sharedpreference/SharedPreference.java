/*
 * Keeps the signed-in user's tokens, profile fields, settings and a set of numbers in one private
 * preferences file named "GlobalPrefs", with one key per value. Each getter reads its key and
 * supplies a fixed default when nothing has been stored. Each setter writes through a fresh editor
 * with apply(), so a following get sees the new value at once while the disk write finishes in the
 * background. Every instance opens the same file by name, so a value written through one instance
 * is read by any other.
 */
package co.obrenex.edata.entities.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreference {

    /**
     * These string fields are the key names inside the file; renaming one leaves whatever was
     * saved under the old key unreachable.
     */
    private String myToken = "myToken";
    private String myGcmToken = "myGcmToken";
    private String myAvailability = "myAvailability";
    private String settingsAutoDownload = "settingsAutoDownload";
    private String settingsAudioTone = "settingsAudioTone";
    private String settingsVibration = "settingsVibration";
    private String myCallFlag = "myCallFlag";
    private String myObrenexNumbers = "myObrenexNumbers";
    private String myAppUpdateStatus = "myAppUpdateStatus";

    private String myId = "myId";
    private String myName = "myName";
    private String myDob = "myDob";
    private String myGender = "myGender";
    private String myAddress = "myAddress";
    private String mySpecialization = "mySpecialization";
    private String myHospital = "myHospital";
    private String myExperience = "myExperience";
    private String mySummary = "mySummary";

    private String gcmTokenSentToServer = "gcmTokenSentToServer";


    /**
     * Assigned once in the constructor and never replaced; every accessor reads and writes through
     * it.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Context.MODE_PRIVATE limits the file to this app.
     */
    public SharedPreference(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
        }
    }

    /**
     * String getters with an empty default cannot tell a key that was never written from one
     * written as an empty string.
     */
    public String getMyToken() {
        return sharedPreferences.getString(myToken, "");
    }

    public void setMyToken(String token) {
        sharedPreferences.edit().putString(myToken, token).apply();
    }

    public String getMyAddress() {
        return sharedPreferences.getString(myAddress, "");
    }

    public void setMyAddress(String address) {
        sharedPreferences.edit().putString(myAddress, address).apply();
    }

    /**
     * Falls back to the string "3" rather than a blank value when availability was never saved.
     */
    public String getMyAvailability() {
        String availability = sharedPreferences.getString(myAvailability, "3");
        return availability;
    }

    public void setMyAvailability(String myavailability) {
        sharedPreferences.edit().putString(myAvailability, myavailability).apply();
    }

    /**
     * Reads false until setMyCallFlag(true) has been called.
     */
    public boolean getMyCallFlag() {
        return sharedPreferences.getBoolean(myCallFlag, false);
    }

    public void setMyCallFlag(boolean callFlag) {
        sharedPreferences.edit().putBoolean(myCallFlag, callFlag).apply();
    }

    public String getMyDob() {
        return sharedPreferences.getString(myDob, "");
    }

    public void setMyDob(String dob) {
        sharedPreferences.edit().putString(myDob, dob).apply();
    }

    public String getMyGcmToken() {
        return sharedPreferences.getString(myGcmToken, "");
    }

    public void setMyGcmToken(String gcmToken) {
        sharedPreferences.edit().putString(myGcmToken, gcmToken).apply();
    }

    public String getMyGender() {
        return sharedPreferences.getString(myGender, "");
    }

    public void setMyGender(String gender) {
        sharedPreferences.edit().putString(myGender, gender).apply();
    }

    public String getMyHospital() {
        return sharedPreferences.getString(myHospital, "");
    }

    public void setMyHospital(String hospital) {
        sharedPreferences.edit().putString(myHospital, hospital).apply();
    }

    public String getMyId() {
        return sharedPreferences.getString(myId, "");
    }

    public void setMyId(String id) {
        sharedPreferences.edit().putString(myId, id).apply();
    }

    public String getMyName() {
        return sharedPreferences.getString(myName, "");
    }

    public void setMyName(String name) {
        sharedPreferences.edit().putString(myName, name).apply();
    }

    public String getMySpecialization() {
        return sharedPreferences.getString(mySpecialization, "");
    }

    public void setMySpecialization(String specialization) {
        sharedPreferences.edit().putString(mySpecialization, specialization).apply();
    }


    public String getMySummary() {
        return sharedPreferences.getString(mySummary, "");
    }

    public void setMySummary(String summary) {
        sharedPreferences.edit().putString(mySummary, summary).apply();
    }

    public String getMyExperience() {
        return sharedPreferences.getString(myExperience, "");
    }

    public void setMyExperience(String experience) {
        sharedPreferences.edit().putString(myExperience, experience).apply();
    }

    public String getSettingsAudioTone() {
        return sharedPreferences.getString(settingsAudioTone, "");
    }

    public void setSettingsAudioTone(String audioTone) {
        sharedPreferences.edit().putString(settingsAudioTone, audioTone).apply();
    }

    /**
     * Defaults to "yes", so auto-download reads as on until a different value is stored.
     */
    public String getSettingsAutoDownload() {
        return sharedPreferences.getString(settingsAutoDownload, "yes");
    }

    public void setSettingsAutoDownload(String autoDownload) {
        sharedPreferences.edit().putString(settingsAutoDownload, autoDownload).apply();
    }

    public String getSettingsVibration() {
        return sharedPreferences.getString(settingsVibration, "");
    }

    public void setSettingsVibration(String vibration) {
        sharedPreferences.edit().putString(settingsVibration, vibration).apply();
    }

    /**
     * Reads false until setGcmTokenSentToServer stores otherwise, so a fresh install reports the
     * token as not yet sent.
     */
    public boolean isGcmTokenSentToServer() {
        return sharedPreferences.getBoolean(gcmTokenSentToServer, false);
    }

    public void setGcmTokenSentToServer(boolean status) {
        sharedPreferences.edit().putBoolean(gcmTokenSentToServer, status).apply();
    }

    /**
     * Defaults to "no" when nothing has been stored.
     */
    public String getMyAppUpdateStatus() {
        return sharedPreferences.getString(myAppUpdateStatus, "no");
    }

    public void setMyAppUpdateStatus(String status) {
        sharedPreferences.edit().putString(myAppUpdateStatus, status).apply();
    }

    /**
     * Returns null, not an empty set, when setCurefyno was never called, so callers must check for
     * null before iterating.
     */
    public Set<String> getCurefyno() {
        return sharedPreferences.getStringSet(myObrenexNumbers, null);

    }

    /**
     * Copies the array into a HashSet, so duplicates collapse and order is lost: {"a","b","a"} is
     * stored as the two values "a" and "b". A null array throws NullPointerException in the loop
     * before anything is written. Each call replaces the whole stored set.
     */
    public void setCurefyno(String[] curefyno) {
        Set<String> list = new HashSet<>();
        for (String s : curefyno) {
            list.add(s);
        }
        sharedPreferences.edit().putStringSet(myObrenexNumbers, list).apply();
    }
}
