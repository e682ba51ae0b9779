package co.obrenex.general.misc;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;

import java.util.ArrayList;
import java.util.Set;

/**
 * Saves the stored service numbers as one phone contact, so calls from those numbers show a known
 * name.
 */
public class AddPhoneContact {

    static String TAG = "#AddPhoneContact";

    static final String CONTACT_NAME = "OBRENEX";

    /**
     * Request code handled by SessionManagerActivity.onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST = 1;

    /**
     * Without WRITE_CONTACTS nothing is written; the permissions are asked for instead when the
     * context is an Activity. Nothing is written either while no numbers have been fetched.
     */
    public static void writePhoneContact(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST);
            }
            return;
        }

        Set<String> numbers = new EDataBoundary().getObrenexNumbers(context);
        if (numbers == null) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Every row below refers back to this raw contact, the operation at index 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, CONTACT_NAME)
                .build());

        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());
        }

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Slog.sendLog(TAG, "catch()", "error,stackTrace:" + e.toString());
        }
    }
}
