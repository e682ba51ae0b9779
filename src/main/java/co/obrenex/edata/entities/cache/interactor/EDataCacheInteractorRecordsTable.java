package co.obrenex.edata.entities.cache.interactor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.cache.entity.DatabaseHandler;
import co.obrenex.edata.entities.models.pojo.ModelRecord;

import java.util.ArrayList;

public class EDataCacheInteractorRecordsTable {

    public static String TAG = "#EDataCacheInteractorRecordsTable";

    // Every method works through these fields, so the methods are synchronized: a list read on the
    // main thread cannot close the database under a history download on another thread.
    public Cursor cursor;
    public DatabaseHandler databaseHandler;
    public SQLiteDatabase db;
    ContentValues cv;


    /***
     * This method sets a record in records_table in cache
     *
     * @param ctx
     * @param recordsModel
     * @param boundary
     * @return String Status
     */
    public synchronized String setRecordInRecordsTable(Context ctx, ModelRecord recordsModel, EDataBoundary boundary) {

        /***
         * Information and flags
         *
         * RECORDS_TABLE(`server_id` , `type` , `payload`,`from_id`, `to_id`
         * , `server_communication_status`, `unread_status`,`local_uri_main` , `timestamp`)
         *
         */

        String status = "ERROR in Cache setRecordsInRecordsTable() ";

        if (ctx != null && !ModelRecord.isNull(recordsModel)) {

            try {


                /***
                 * Initialise handlers and databases
                 */
                databaseHandler = new DatabaseHandler(ctx);
                db = databaseHandler.getWritableDatabase();

                /***
                 * Initialise content values and add the data to be stored
                 */
                cv = new ContentValues();
                cv.put("server_id", recordsModel.getServer_id());
                cv.put("type", recordsModel.getType());
                cv.put("payload", recordsModel.getPayload());
                cv.put("from_id", recordsModel.getFrom_id());
                cv.put("to_id", recordsModel.getTo_id());
                cv.put("timestamp", recordsModel.getTimestamp());
                cv.put("server_communication_status", recordsModel.getServer_communication_status());
                cv.put("unread_status", recordsModel.getUnread_status());
                cv.put("local_uri_main", recordsModel.getLocal_uri_main());

                /***
                 * Insert data into the table
                 */

                if (db.insert(DatabaseHandler.RECORDS_TABLE, null, cv) != -1L) {
                    status = "SUCCESS";
                    boundary.onCacheChanged("cache changes successfully");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                /***
                 * Database handlers close()
                 */
                if (db != null) {
                    db.close();
                }
                if (databaseHandler != null) {
                    databaseHandler.close();
                }
            }
        } else {
            status = status + " : null value(s) received";
        }
        return status;
    }


    /**
     * This method updates and sets all the details of a record contained in
     * records_table in cache
     *
     * @param ctx
     * @param recordsModel
     * @return String Status
     */
    public synchronized String updateAndSetRecordInRecordsTable(
            Context ctx, ModelRecord recordsModel) {

        /***
         * Information and flags
         *
         * RECORDS_TABLE(`server_id` , `type` , `payload`,`from_id`, `to_id`
         * , `server_communication_status`,`timestamp`)
         *
         */

        String status = "ERROR in setRecordsInRecordsTable() [Normal] " +
                "EDataCacheInteractorRecordsTable.java";

        if (ctx != null && !ModelRecord.isNull(recordsModel)) {

            try {


                /***
                 * Initialise handlers and databases
                 */
                databaseHandler = new DatabaseHandler(ctx);
                db = databaseHandler.getWritableDatabase();

                /***
                 * Fetches a cursor containing all records table entries
                 * with server_id == recordsModel.getServer_id()
                 */

                String fetchQuery = "SELECT * FROM records_table WHERE server_id =?;";

                cursor = db.rawQuery(fetchQuery, new String[]{String.valueOf(recordsModel.getServer_id())});

                /***
                 * Extract the number of entries fetched by above query and
                 * store it !!
                 *
                 * Also, initialise unread status
                 */

                int count = cursor.getCount();

                /***
                 * Initialise content values and add the data to be stored
                 */
                cv = new ContentValues();
                cv.put("server_id", recordsModel.getServer_id());
                cv.put("type", recordsModel.getType());
                cv.put("payload", recordsModel.getPayload());
                cv.put("from_id", recordsModel.getFrom_id());
                cv.put("to_id", recordsModel.getTo_id());
                cv.put("timestamp", recordsModel.getTimestamp());
                cv.put("server_communication_status", recordsModel.getServer_communication_status());


                /***
                 * If the entry does not exist, insert it into records_table
                 * with unread status "0". Else, update the existing entry,
                 * leaving its unread status untouched.
                 */

                if (count == 0) {


                    cv.put("unread_status", "0");
                    if ((db.insert(DatabaseHandler.RECORDS_TABLE, null, cv)) != -1) {
                        status = "SUCCESS";
                    }
                } else {

                    db.update(DatabaseHandler.RECORDS_TABLE, cv, "server_id=?"
                            , new String[]{recordsModel.getServer_id()});
                    status = "SUCCESS";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                /***
                 * Database and cursor close()
                 */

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
        return status;
    }


    public synchronized ArrayList<ModelRecord> getPatientRecordsFromRecordsTable(Context ctx, String patient_id) {


        /***
         * Variable to store the fetched values
         */
        ArrayList<ModelRecord> recordsModelArrayList =
                new ArrayList<>();

        if (ctx != null && patient_id != null) {


            try {

                /***
                 * Initialise handlers and databases
                 */
                databaseHandler = new DatabaseHandler(ctx);
                db = databaseHandler.getWritableDatabase();
                cursor = null;

                String selectQuery = "SELECT  * FROM records_table where " +
                        "from_id = ? OR to_id = ?;";
                cursor = db.rawQuery(selectQuery, new String[]{patient_id, patient_id});

                /***
                 * Iterate through the rows to store the value.
                 */
                if (cursor.moveToFirst()) {
                    do {
                        ModelRecord recordsModel = new ModelRecord(cursor.getString(cursor.
                                getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("server_id")),
                                cursor.getString(cursor.getColumnIndex("from_id")),
                                cursor.getString(cursor.getColumnIndex("to_id")),
                                cursor.getString(cursor.getColumnIndex("payload")),
                                cursor.getInt(cursor.getColumnIndex("type")),
                                cursor.getString(cursor.getColumnIndex("server_communication_status")),
                                cursor.getString(cursor.getColumnIndex("unread_status")),
                                cursor.getString(cursor.getColumnIndex("timestamp")),
                                cursor.getString(cursor.getColumnIndex("local_uri_main")));

                        recordsModelArrayList.add(recordsModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                /***
                 * Database and cursor close()
                 */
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
        return recordsModelArrayList;

    }


    /**
     * Returns all records that have no server_id yet.
     *
     * @param ctx
     * @return list of unsent records
     */
    public synchronized ArrayList<ModelRecord> getUnsentRecords(Context ctx) {


        /***
         * Variable to store the fetched values
         */
        ArrayList<ModelRecord> recordsModelArrayList =
                new ArrayList<>();

        if (ctx != null) {


            try {

                /***
                 * Initialise handlers and databases
                 */
                databaseHandler = new DatabaseHandler(ctx);
                db = databaseHandler.getWritableDatabase();
                cursor = null;

                String selectQuery = "SELECT  * FROM records_table where " +
                        "server_id = '';";
                cursor = db.rawQuery(selectQuery, null);

                /***
                 * Iterate through the rows to store the value.
                 */
                if (cursor.moveToFirst()) {
                    do {
                        ModelRecord recordsModel = new ModelRecord(cursor.getString(cursor.
                                getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("server_id")),
                                cursor.getString(cursor.getColumnIndex("from_id")),
                                cursor.getString(cursor.getColumnIndex("to_id")),
                                cursor.getString(cursor.getColumnIndex("payload")),
                                cursor.getInt(cursor.getColumnIndex("type")),
                                cursor.getString(cursor.getColumnIndex("server_communication_status")),
                                cursor.getString(cursor.getColumnIndex("unread_status")),
                                cursor.getString(cursor.getColumnIndex("timestamp")),
                                cursor.getString(cursor.getColumnIndex("local_uri_main")));

                        recordsModelArrayList.add(recordsModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                /***
                 * Database and cursor close()
                 */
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
        return recordsModelArrayList;

    }


    /**
     * This method sets the server_id of a record contained in
     * records_table in cache and marks it as sent.
     *
     * @param ctx
     * @param localCacheId
     * @param server_id
     * @param dataBoundary
     */
    public synchronized void updateRecordServerIdForText(Context ctx, String localCacheId,
                                            String server_id, EDataBoundary dataBoundary) {

        if (ctx != null || localCacheId != null || server_id != null) {

            try {


                /***
                 * Initialise handlers and databases
                 */
                databaseHandler = new DatabaseHandler(ctx);
                db = databaseHandler.getWritableDatabase();

                /***
                 * Initialise content values and add the data to be stored
                 */
                ContentValues cv = new ContentValues();
                cv.put("server_id", server_id);
                cv.put("server_communication_status", "1");

                db.update(DatabaseHandler.RECORDS_TABLE, cv, "id = ?"
                        , new String[]{String.valueOf(localCacheId)});
                dataBoundary.onCacheChanged("cache changes successfully");


            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                /***
                 * Database handlers close()
                 */

                if (db != null) {
                    db.close();
                }
                if (databaseHandler != null) {
                    databaseHandler.close();
                }
            }
        }
    }

    /**
     * Sets local_uri_main of the record with the given local id.
     *
     * @param ctx
     * @param localCacheId
     * @param localMainUri
     * @return String Status
     */
    public synchronized String updateRecordLocalMainUri(Context ctx, String localCacheId,
                                           String localMainUri) {

        String status = "ERROR in updateRecordLocalMainUri()";

        if (ctx != null && localCacheId != null && localMainUri != null) {

            try {


                /***
                 * Initialise handlers and databases
                 */
                databaseHandler = new DatabaseHandler(ctx);
                db = databaseHandler.getWritableDatabase();

                /***
                 * Initialise content values and add the data to be stored
                 */
                ContentValues cv = new ContentValues();
                cv.put("local_uri_main", localMainUri);

                db.update(DatabaseHandler.RECORDS_TABLE, cv, "id = ?"
                        , new String[]{String.valueOf(localCacheId)});
                status = "SUCCESS";

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                /***
                 * Database handlers close()
                 */

                if (db != null) {
                    db.close();
                }
                if (databaseHandler != null) {
                    databaseHandler.close();
                }

            }
        }
        return status;
    }

    public synchronized String resetUnreadStatus(Context ctx, String patient_id) {

        /***
         * Marks all records of the patient as read (unread_status = "1")
         */

        String status = "ERROR in updateUnreadStatus()";

        if (ctx != null) {

            try {


                /***
                 * Initialise handlers and databases
                 */
                databaseHandler = new DatabaseHandler(ctx);
                db = databaseHandler.getWritableDatabase();

                /***
                 * Initialise content values and add the data to be stored
                 */
                ContentValues cv = new ContentValues();
                cv.put("unread_status", "1");

                db.update(DatabaseHandler.RECORDS_TABLE, cv,"from_id = ? OR " +
                                "to_id" +"= ? "
                        , new
                                String[]{patient_id, patient_id});
                status = "SUCCESS";

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                /***
                 * Database handlers close()
                 */

                if (db != null) {
                    db.close();
                }
                if (databaseHandler != null) {
                    databaseHandler.close();
                }

            }
        }
        return status;
    }


}
