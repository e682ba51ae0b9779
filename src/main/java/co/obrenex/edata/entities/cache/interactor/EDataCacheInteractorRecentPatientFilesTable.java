/*
 * Caches recent patient files keyed by server_id. The set method adds files from a list that are
 * not yet stored, the get method returns every cached file for one patient, and the update method
 * records a local URI for one file. Each call opens a DatabaseHandler, works on the
 * recent_patient_files table and closes the database and helper before returning.
 */
package co.obrenex.edata.entities.cache.interactor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.obrenex.edata.entities.cache.entity.DatabaseHandler;
import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;

import java.util.ArrayList;

public class EDataCacheInteractorRecentPatientFilesTable {

  public String setRecentPatientRecordsInRecentPatientFilesTable(Context context, ArrayList<ModelRecentPatientFile> modelRecentPatientRecord) {
    String toReturn = "ERROR : in setRecentPatientRecordsInRecentPatientFilesTable()  EDataCacheInteractorRecentPatientFilesTable.java";
    if (context != null && !ModelRecentPatientFile.isNull( modelRecentPatientRecord)) {
      DatabaseHandler databaseHandler = new DatabaseHandler(context);
      SQLiteDatabase db = databaseHandler.getWritableDatabase();
      int i = 0;
      try {
        for (i = 0; i < modelRecentPatientRecord.size(); i++) {
          String selectQuery = "SELECT  * FROM " + DatabaseHandler.RECENT_PATIENT_FILES_TABLE + " where server_id" + " = ?;";
          Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(modelRecentPatientRecord.get(i).getServer_id())});
          // Files whose server_id is already cached are skipped rather than updated, so a stored
          // payload or local URI is never overwritten here. Example: in a list of three where the
          // second is already stored, only the first and third are inserted.
          if (cursor.getCount() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("server_id", modelRecentPatientRecord.get(i).getServer_id());
            cv.put("patient_id", modelRecentPatientRecord.get(i).getPatient_id());
            cv.put("payload", modelRecentPatientRecord.get(i).getPayload());
            cv.put("local_uri_main", modelRecentPatientRecord.get(i).getLocal_uri_main());
            // A failed insert returns -1 without throwing and is not checked, so it neither stops
            // the loop nor changes the result.
            db.insert(DatabaseHandler.RECENT_PATIENT_FILES_TABLE, null, cv);
          }
          cursor.close();
        }
      } catch (Exception e) {

      } finally {
        db.close();
        databaseHandler.close();
      }
      // An exception ends the loop early with i below the list size, which keeps the error text; a
      // loop that completes gives SUCCESS.
      if (i == modelRecentPatientRecord.size()) {
        toReturn = "SUCCESS";
      }
    }
    return toReturn;
  }

  public ArrayList<ModelRecentPatientFile> getRecentPatientAllRecordsFromRecentPatientFilesTable(Context context, String patient_id) {
    ArrayList<ModelRecentPatientFile> modelRecentPatientFilesArrayList = new ArrayList<ModelRecentPatientFile>();
    if (context != null && patient_id != null) {
      DatabaseHandler databaseHandler = new DatabaseHandler(context);
      SQLiteDatabase db = databaseHandler.getWritableDatabase();
      Cursor cursor = null;
      try {
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns. A null
        // argument, no match or an error gives an empty list.
        String selectQuery = "SELECT  * FROM " + DatabaseHandler.RECENT_PATIENT_FILES_TABLE + " where patient_id" + " = ?;";
        cursor = db.rawQuery(selectQuery, new String[]{patient_id});
        if (cursor.moveToFirst()) {
          do {
            modelRecentPatientFilesArrayList.add(
                new ModelRecentPatientFile(
                    cursor.getString(cursor.getColumnIndex("patient_id")),
                    cursor.getString(cursor.getColumnIndex("payload")),
                    cursor.getString(cursor.getColumnIndex("server_id")),
                    cursor.getString(cursor.getColumnIndex("local_uri_main"))
                )
            );
          }
          while (cursor.moveToNext());
        }
      } catch (Exception e) {

      } finally {
        db.close();
        databaseHandler.close();
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return modelRecentPatientFilesArrayList;
  }

  public String updateRecentPatientFilesLocalUri(Context context, String server_id, String local_uri_main) {
    String toReturn = "ERROR in updateRecentPatientFilesLocalUri()";
    if (context != null && server_id != null && local_uri_main != null) {
      DatabaseHandler databaseHandler = new DatabaseHandler(context);
      SQLiteDatabase db = databaseHandler.getWritableDatabase();
      try {
        ContentValues cv = new ContentValues();
        cv.put("local_uri_main", local_uri_main);
        // The updated row count is ignored, so SUCCESS is returned even if no file has this
        // server_id.
        db.update(DatabaseHandler.RECENT_PATIENT_FILES_TABLE, cv, "server_id" + " = ?", new String[]{server_id + ""});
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
