/*
 * Caches the list of consulted patients and keeps their display order. The set method replaces the
 * whole table with an array, giving rows order_id 1, 2, 3 in array order, and the get method reads
 * them back sorted by order_id. updateTimeStampForPatient moves one patient to position 1 and
 * pushes those ahead of it down by one. Each call opens its own DatabaseHandler and closes the
 * database and helper before returning, and the write methods report SUCCESS or an error text.
 */
package co.obrenex.edata.entities.cache.interactor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.obrenex.edata.entities.cache.entity.DatabaseHandler;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;

import java.util.ArrayList;

/**
 * The fields hold state shared across calls, so the methods are synchronized: one instance serves
 * one caller at a time.
 */
public class EDataCacheInteractorConsultedPatients {

  /**
   * db, cursor and databaseHandler are reassigned at the start of every call and closed by its
   * end, so they carry no data from one call to the next.
   */
  public SQLiteDatabase db;
  public Cursor cursor;
  public DatabaseHandler databaseHandler;
  ContentValues cv;
  public static String TAG = "#EDataCacheInteractorConsultedPatients ";

  public synchronized String setConsultedPatientsInConsultedPatientsTable(Context context, ModelConsultedPatientDetails[] modelConsultedPatientDetails) {
    String toReturn = "ERROR: in setConsultedPatientsInConsultedPatientsTable() EDataCacheInteractorConsultedPatients .java";

    if (context != null && modelConsultedPatientDetails != null) {
      try {
        databaseHandler = new DatabaseHandler(context);
        db = databaseHandler.getWritableDatabase();
        int i;
        // All existing rows are removed before inserting, so the table ends up holding only the
        // given array; an empty array leaves it empty and still returns SUCCESS.
        db.execSQL("delete from " + DatabaseHandler.CONSULTED_PATIENTS_TABLE);
        for (i = 0; i < modelConsultedPatientDetails.length; i++) {
          // Pauses 10 ms per row, so 50 patients take at least half a second; an interrupt lands
          // in the outer catch and the call returns the error text.
          Thread.sleep(10);
          int order_id = 0;
          // An aggregate query always returns one row, and on the emptied table its value is NULL.
          // That either reads as 0 or throws and is set to 0, so the first row gets order_id 1 and
          // each later row gets the current maximum plus one.
          String selectQuery = "SELECT  MAX(order_id) FROM " + DatabaseHandler.CONSULTED_PATIENTS_TABLE + ";";
          cursor = db.rawQuery(selectQuery, null);
          if (cursor.getCount() == 1) {
            try {
              cursor.moveToFirst();
              order_id = cursor.getInt(0);
            } catch (Exception e) {
              order_id = 0;
              e.printStackTrace();
            }
          }
          cursor.close();
          order_id = order_id + 1;
          cv = new ContentValues();
          cv.put("patient_id", modelConsultedPatientDetails[i].getPatient_id());
          cv.put("full_name", modelConsultedPatientDetails[i].getFull_name());
          cv.put("ts", modelConsultedPatientDetails[i].getTs());
          cv.put("dob", modelConsultedPatientDetails[i].getDob());
          cv.put("gender", modelConsultedPatientDetails[i].getGender());
          cv.put("pic_link", modelConsultedPatientDetails[i].getPic_link());
          cv.put("order_id", order_id);

          if (db.insert(DatabaseHandler.CONSULTED_PATIENTS_TABLE, null, cv) == -1) {
            // Stopping here leaves i below the array length, so the result stays the error text,
            // while the earlier delete and the rows already inserted remain.
            break;
          }

        }
        if (i == modelConsultedPatientDetails.length) {
          toReturn = "SUCCESS";
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (db != null) {
          db.close();
        }
        if (databaseHandler != null) {
          databaseHandler.close();
        }
      }
    }
    return toReturn;
  }


  public synchronized ArrayList<ModelConsultedPatientDetails> getConsultedPatientListFromConsultedPatientsTable(Context context) {
    ArrayList<ModelConsultedPatientDetails> modelConsultedPatientDetailsArrayList = new ArrayList<>();

    if (context != null) {
      try {
        databaseHandler = new DatabaseHandler(context);
        db = databaseHandler.getWritableDatabase();
        cursor = null;
        // Ascending order_id puts position 1 first, which after updateTimeStampForPatient is the
        // patient updated most recently. On a null context the list is empty, and on an error it
        // holds only the rows read so far.
        String selectQuery = "SELECT * FROM " + DatabaseHandler.CONSULTED_PATIENTS_TABLE + " ORDER BY order_id ASC" + ";";
        cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
          do {
            modelConsultedPatientDetailsArrayList.add(new ModelConsultedPatientDetails(
                cursor.getString(cursor.getColumnIndex("patient_id")),
                cursor.getString(cursor.getColumnIndex("full_name")),
                cursor.getString(cursor.getColumnIndex("dob")),
                cursor.getString(cursor.getColumnIndex("gender")),
                cursor.getString(cursor.getColumnIndex("ts")),
                cursor.getString(cursor.getColumnIndex("pic_link"))
            ));
          }
          while (cursor.moveToNext());
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (db != null) {
          db.close();
        }
        if (databaseHandler != null) {
          databaseHandler.close();
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return modelConsultedPatientDetailsArrayList;
  }

  public synchronized String updateTimeStampForPatient(Context context, String patient_id, String ts) {
    String toReturn = "ERROR";
    databaseHandler = new DatabaseHandler(context);
    db = databaseHandler.getWritableDatabase();
    cursor = null;
    try {
      String selectQuery = "SELECT * FROM " + DatabaseHandler.CONSULTED_PATIENTS_TABLE + " where patient_id" + "=?;";
      cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(patient_id)});
      // Only a patient with exactly one row is moved; zero or several matches return ERROR and
      // change nothing. Exceptions from the queries propagate after the finally block closes the
      // resources.
      if (cursor.getCount() == 1) {
        cursor.moveToFirst();
        int order_id = cursor.getInt(cursor.getColumnIndex("order_id"));
        // Shift every patient ahead of this one back by one, then move this one to the top
        selectQuery = "UPDATE " + DatabaseHandler.CONSULTED_PATIENTS_TABLE + " set order_id" + "=" + "order_id+1" + " where " + "patient_id" + " <>? AND order_id < " + String.valueOf(order_id) + ";";
        db.execSQL(selectQuery, new Object[]{String.valueOf(patient_id)});
        // Example: with A=1, B=2, C=3, updating C shifts A to 2 and B to 3, then sets C to 1.
        // Updating A matches no row in the shift, so only its ts changes.
        selectQuery = "UPDATE " + DatabaseHandler.CONSULTED_PATIENTS_TABLE + " set " + "order_id=1, ts=?" + " where " + "patient_id" + "=?;";
        db.execSQL(selectQuery, new Object[]{String.valueOf(ts), String.valueOf(patient_id)});
        toReturn = "SUCCESS";
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
      databaseHandler.close();
    }
    return toReturn;
  }
}
