/*
 * Defines the on-device SQLite schema. The helper opens the database by its fixed name and
 * version, and on first creation builds four tables: records, patient details keyed by patient_id,
 * recent patient files keyed by server_id, and consulted patients ordered by order_id. The
 * interactor classes open a DatabaseHandler for each call, read or write these tables through the
 * table-name constants, then close it.
 */
package co.obrenex.edata.entities.cache.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
  public static final String DATABASE_NAME = "drapp_obrenex_db";
  public static final int DATABASE_VERSION = 1;

  public static final String RECORDS_TABLE = "records_table";
  public static final String CONSULTED_PATIENTS_TABLE = "consulted_patients_table";
  public static final String PATIENT_DETAILS_TABLE = "patient_details_table";
  public static final String RECENT_PATIENT_FILES_TABLE = "recent_patient_files_table";

  public DatabaseHandler(Context context) {
    // Passing a null CursorFactory uses the default cursors. SQLiteOpenHelper calls onCreate only
    // when no database file of this name exists yet, not on every open.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Each of the four calls creates one table with a single statement, and no table refers to
    // another, so their order does not matter.
    createRecordsTable(db);
    createPatientDetailsTable(db);
    createRecentPatientFilesTable(db);
    createConsultedPatientsTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  private void createRecordsTable(SQLiteDatabase db) {
    final String CREATE_TABLE = "CREATE TABLE " + RECORDS_TABLE + "("
        + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "server_id" + " TEXT,"
        + "type" + " TEXT,"
        + "payload" + " TEXT,"
        + "from_id" + " TEXT,"
        + "to_id" + " TEXT,"
        + "timestamp" + " TEXT,"
        + "server_communication_status" + " TEXT,"
        + "unread_status" + " TEXT,"
        + "local_uri_main" + " TEXT" +
        ")";
    db.execSQL(CREATE_TABLE);
  }

  private void createPatientDetailsTable(SQLiteDatabase db) {
    // patient_id is the primary key, so a patient has at most one row here; every other column,
    // including is_diabetic, is stored as TEXT.
    final String CREATE_TABLE = "CREATE TABLE " + PATIENT_DETAILS_TABLE + "("
        + "patient_id" + " TEXT PRIMARY KEY,"
        + "full_name" + " TEXT,"
        + "date_of_birth" + " TEXT,"
        + "gender" + " TEXT,"
        + "address" + " TEXT,"
        + "occupation" + " TEXT,"
        + "medical_summary" + " TEXT,"
        + "other_notes" + " TEXT,"
        + "blood_group" + " TEXT,"
        + "is_diabetic" + " TEXT,"
        + "blood_pressure" + " TEXT,"
        + "allergies" + " TEXT,"
        + "pic_id" + " TEXT,"
        + "local_main_uri" + " TEXT" +
        ")";
    db.execSQL(CREATE_TABLE);
  }

  private void createConsultedPatientsTable(SQLiteDatabase db) {
    // The autoincrement id is separate from order_id, which holds the display position that the
    // consulted-patients interactor rewrites; patient_id is not unique in this table.
    final String CREATE_TABLE = "CREATE TABLE " + CONSULTED_PATIENTS_TABLE + "("
        + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "patient_id" + " TEXT,"
        + "full_name" + " TEXT,"
        + "dob" + " TEXT,"
        + "gender" + " TEXT,"
        + "ts" + " TEXT,"
        + "pic_link" + " TEXT,"
        + "order_id" + " INTEGER" +
        ")";
    db.execSQL(CREATE_TABLE);
  }

  private void createRecentPatientFilesTable(SQLiteDatabase db) {
    final String CREATE_TABLE = "CREATE TABLE " + RECENT_PATIENT_FILES_TABLE + "("
        + "server_id" + " TEXT PRIMARY KEY,"
        + "payload" + " TEXT,"
        + "patient_id" + " TEXT,"
        + "local_uri_main" + " TEXT" +
        ")";
    db.execSQL(CREATE_TABLE);
  }

}
