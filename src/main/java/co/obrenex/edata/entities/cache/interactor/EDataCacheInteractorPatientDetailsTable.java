/*
 * Caches one detail record per patient. The set method inserts or overwrites a patient's row, the
 * get method rebuilds a ModelPatientDetails from it, and a separate update stores the local URI of
 * the profile picture. Each method opens a DatabaseHandler, works on the patient_details table by
 * patient_id and closes the database and helper in finally. Results are SUCCESS or an error
 * string, or null from the getter.
 */
package co.obrenex.edata.entities.cache.interactor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.obrenex.edata.entities.cache.entity.DatabaseHandler;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;

public class EDataCacheInteractorPatientDetailsTable {

  public String setPatientDetailsInPatientDetailsTable(Context context, ModelPatientDetails modelPatientDetails) {
    String toReturn = "ERROR: in setPatientDetailsInPatientDetailsTable() EDataCacheInteractorPatientDetailsTable.java";
    if (context != null && !ModelPatientDetails.isNull( modelPatientDetails)) {
      DatabaseHandler databaseHandler = new DatabaseHandler(context);
      SQLiteDatabase db = databaseHandler.getWritableDatabase();
      Cursor cursor = null;
      // This lookup decides between insert and update: no row for this patient_id means a new row,
      // otherwise the existing row is overwritten.
      String selectQuery = "SELECT  * FROM " + DatabaseHandler.PATIENT_DETAILS_TABLE + " where patient_id" + " = ?;";
      cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(modelPatientDetails.getPatient_id())});
      try {
        ContentValues cv = new ContentValues();
        cv.put("patient_id", modelPatientDetails.getPatient_id());
        cv.put("full_name", modelPatientDetails.getFull_name());
        cv.put("date_of_birth", modelPatientDetails.getDate_of_birth());
        // The model's sex value goes into the gender column and its pic link into pic_id; the
        // getter reads them back from those same columns.
        cv.put("gender", modelPatientDetails.getSex());
        cv.put("address", modelPatientDetails.getAddress());
        cv.put("occupation", modelPatientDetails.getOccupation());
        cv.put("medical_summary", modelPatientDetails.getMedical_summary());
        cv.put("other_notes", modelPatientDetails.getOther_notes());
        cv.put("blood_group", modelPatientDetails.getBlood_group());
        cv.put("is_diabetic", modelPatientDetails.getIs_diabetic());
        cv.put("blood_pressure", modelPatientDetails.getBlood_pressure());
        cv.put("allergies", modelPatientDetails.getAllergies());
        // local_main_uri is not among these values, so an update keeps the URI already stored. A
        // new row starts with NULL there until updatePatientProfilePicLocalMainUri sets it.
        cv.put("pic_id", modelPatientDetails.getPic_link());

        if (cursor.getCount() == 0) {
          // insert returns -1 on failure, in which case the error text is returned.
          if (db.insert(DatabaseHandler.PATIENT_DETAILS_TABLE, null, cv) != -1) {
            toReturn = "SUCCESS";
          }
        } else {
          // The update's row count is not checked, so this branch reports SUCCESS once the call
          // returns without throwing. Exceptions are swallowed and leave the error text.
          db.update(DatabaseHandler.PATIENT_DETAILS_TABLE, cv, "patient_id" + " = ?", new String[]{modelPatientDetails.getPatient_id()});
          toReturn = "SUCCESS";
        }
      }catch (Exception e){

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
    return toReturn;
  }

  public ModelPatientDetails getParticularPatientDetailsFromPatientDetailsTable(Context context, String patient_id) {
    ModelPatientDetails modelPatientDetails = null;
    if (context != null && patient_id != null) {
      DatabaseHandler databaseHandler = new DatabaseHandler(context);
      SQLiteDatabase db = databaseHandler.getWritableDatabase();
      Cursor cursor = null;
      try {
        String selectQuery = "SELECT  * FROM " + DatabaseHandler.PATIENT_DETAILS_TABLE + " where patient_id" + " = ?;";
        cursor = db.rawQuery(selectQuery, new String[]{patient_id});
        // patient_id is the primary key, so the count is 0 or 1. With 0 rows, a null argument or
        // an exception, the method returns null.
        if (cursor.getCount() == 1) {
          cursor.moveToFirst();
          modelPatientDetails = new ModelPatientDetails(
              cursor.getString(cursor.getColumnIndex("address")),
              cursor.getString(cursor.getColumnIndex("allergies")),
              cursor.getString(cursor.getColumnIndex("blood_group")),
              cursor.getString(cursor.getColumnIndex("blood_pressure")),
              cursor.getString(cursor.getColumnIndex("date_of_birth")),
              cursor.getString(cursor.getColumnIndex("full_name")),
              cursor.getString(cursor.getColumnIndex("gender")),
              cursor.getString(cursor.getColumnIndex("is_diabetic")),
              cursor.getString(cursor.getColumnIndex("medical_summary")),
              cursor.getString(cursor.getColumnIndex("occupation")),
              cursor.getString(cursor.getColumnIndex("other_notes")),
              cursor.getString(cursor.getColumnIndex("patient_id")),
              cursor.getString(cursor.getColumnIndex("pic_id")),
              cursor.getString(cursor.getColumnIndex("local_main_uri"))
          );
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
    return modelPatientDetails;
  }

  public String updatePatientProfilePicLocalMainUri(Context context, String patient_id, String local_uri_main) {
    String toReturn = "ERROR";
    if (context != null && patient_id != null && local_uri_main != null) {
      DatabaseHandler databaseHandler = new DatabaseHandler(context);
      SQLiteDatabase db = databaseHandler.getWritableDatabase();
      try {
        ContentValues cv = new ContentValues();
        cv.put("local_main_uri", local_uri_main);
        // Only local_main_uri changes. SUCCESS is returned even when no row has this patient_id,
        // since the number of updated rows is ignored.
        db.update(DatabaseHandler.PATIENT_DETAILS_TABLE, cv, "patient_id" + " = ?", new String[]{patient_id + ""});
        toReturn = "SUCCESS";
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        db.close();
        databaseHandler.close();
      }
    }
    return toReturn;
  }

}
