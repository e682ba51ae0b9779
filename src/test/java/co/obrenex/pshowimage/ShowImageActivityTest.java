/*
 * One Robolectric test of the image viewer as the records screen opens it. It writes a 40×30 PNG
 * into the router's files directory. It then hands the router a result for the intent the router
 * started, with activityName "patientRecords", the open-image event, patient "p7" and the file
 * path as "uri". The router starts ShowImageActivity, and the test waits until the image has
 * loaded and checks its width. Back returns "finishShowImage", and the router reopens
 * PatientRecordsActivity for the same patient.
 */
package co.obrenex.pshowimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.ppatientrecords.presenter.PatientRecordsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    /** From the records screen: the file of extra uri is shown; Back returns finishShowImage and the router reopens the records. */
    @Test
    public void showsTheFileAndBackReopensTheScreenBefore() throws Exception {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        File file = new File(router.getFilesDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 px wide image, so the width checked below can only come from this file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(router).receiveResult(shadowOf(router).getNextStartedActivity(), 10, new Intent().putExtra("activityName", "patientRecords")
                .putExtra("eventName", "eventPatientRecordsActivityOpenImageRecord").putExtra("patientId", "p7").putExtra("uri", file.getPath()));
        ShowImageActivity show = AppFlow.open(router);
        ImageView image = (ImageView) show.findViewById(R.id.imageViewShowImageActivityId);
        // The image is set after loading rather than at once, so the test polls until a drawable
        // is present.
        AppFlow.until(() -> image.getDrawable() != null);
        assertEquals(40, image.getDrawable().getIntrinsicWidth());

        show.onBackPressed();
        assertEquals("finishShowImage", shadowOf(show).getResultIntent().getStringExtra("eventName"));
        AppFlow.result(router, show);
        Intent before = shadowOf(router).getNextStartedActivity();
        assertEquals(PatientRecordsActivity.class.getName(), before.getComponent().getClassName());
        // The patient id given with the open request is passed on to the records screen when it is
        // reopened.
        assertEquals("p7", before.getStringExtra("patientId"));
    }
}
