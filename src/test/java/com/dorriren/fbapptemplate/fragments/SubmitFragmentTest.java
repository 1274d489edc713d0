/*
 * Exercises SubmitFragment inside a real MainActivity: gallery picks, camera capture and crop,
 * uploads to a local GraphServer, login when there is no session, and the dialogs shown when
 * posting is disabled. The preview bitmap's width tells which image is showing. It is 256 before
 * any pick or after a successful upload, 48 for the launcher icon the gallery helper supplies, and
 * 32 for a cropped bitmap.
 */
package com.dorriren.fbapptemplate.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.GraphServer;
import com.dorriren.fbapptemplate.R;
import com.dorriren.fbapptemplate.TestSupport;
import com.dorriren.fbapptemplate.activities.MainActivity;
import com.dorriren.fbapptemplate.util.FBUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubmitFragmentTest {
    private MainActivity activity;
    private ShadowActivity shadow;
    private ImageView preview;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so the fragment's views exist when preview is
        // looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        preview = activity.findViewById(R.id.iv_photo_for_upload);
    }

    /** The media provider's file scan, which Android asks for before handing a file Uri on. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every scan answers with the same media Uri, whatever file was asked for.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining provider methods do nothing; only call is used.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private int previewWidth() {
        // Expects the preview to hold a BitmapDrawable; any other drawable makes this cast throw.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void galleryPickShowsThePickedImage() throws Exception {
        assertEquals(256, previewWidth());
        TestSupport.pickFromGallery(activity);
        assertEquals(48, previewWidth());
    }

    /** Takes a photo with the camera button and returns the crop step that the capture starts. */
    private Intent captureAndCrop() {
        // Registers MediaScanner under the media authority, so the capture's file Uri can be
        // scanned.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        activity.findViewById(R.id.ib_camera).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A camera that writes to EXTRA_OUTPUT returns no data intent, hence the null.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    @Test
    public void cameraCaptureIsCroppedIntoTheCaptureFileAndShown() throws Exception {
        Intent crop = captureAndCrop();
        // The crop's data Uri is the capture file, which the fragment must fill with the cropped
        // bitmap.
        File file = new File(crop.getData().getPath());
        Bitmap cropped = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // A 32x32 bitmap in the data extra plays the crop's answer, so the file must become
        // non-empty and the preview 32 wide.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertTrue(file.length() > 0);
        assertEquals(32, previewWidth());
    }

    @Test
    public void cameraKeepsTheCaptureWithoutACroppedBitmapAndReportsAFolderItCannotMake() throws Exception {
        Intent crop = captureAndCrop();
        File file = new File(crop.getData().getPath());
        // Writes the 48-pixel icon into the capture file and returns no data bitmap, so the
        // fragment must fall back to the file itself.
        Files.write(file.toPath(), TestSupport.image("ic_launcher_appicon.png"));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, crop.getData()));
        assertEquals(48, previewWidth());

        // Removes the capture folder and puts a dangling symlink at its path that points under a
        // plain file. The folder can't be created again, so the next capture fails before it
        // starts.
        file.delete();
        file.getParentFile().delete();
        File unmounted = File.createTempFile("unmounted", null);
        Files.createSymbolicLink(file.getParentFile().toPath(), new File(unmounted, "storage").toPath());
        activity.findViewById(R.id.ib_camera).performClick();
        assertEquals("Error while taking photo", ShadowToast.getTextOfLatestToast());
        // No capture intent is started after the failure.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void galleryPickWithoutAFilePathTellsTheUserAndKeepsTheSelection() throws Exception {
        TestSupport.pickFromGallery(activity);
        RoboCursor noPath = new RoboCursor();
        // A cursor with only _ID, so no file path can be read from it.
        noPath.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        noPath.setResults(new Object[][] {{7}});
        shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://cloud/images/7"), noPath);
        // The first Uri has that cursor and the second has none registered at all. Both must toast
        // and leave the earlier 48-pixel pick on screen.
        for (String picked : new String[] {"content://cloud/images/7", "content://none/images/8"}) {
            activity.findViewById(R.id.ib_gallery).performClick();
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            assertEquals("Error while taking photo", ShadowToast.getTextOfLatestToast());
            assertEquals(48, previewWidth());
        }
    }

    @Test
    public void uploadSendsThePhotoToFacebookAndClearsTheSelection() throws Exception {
        activity.findViewById(R.id.ib_upload).performClick();
        // An upload with nothing selected only toasts.
        assertEquals("Please select photo for upload", ShadowToast.getTextOfLatestToast());

        try (GraphServer graph = new GraphServer()) {
            graph.answer("/me/photos", "{\"id\":\"101\"}");
            // A token with an expiry 3600000 ms (one hour) ahead makes the session valid, so
            // postPhoto skips the login and posts at once.
            FBUtility.mFacebook.setAccessToken("test-token");
            FBUtility.mFacebook.setAccessExpires(System.currentTimeMillis() + 3600000);
            File photo = TestSupport.pickFromGallery(activity);
            activity.findViewById(R.id.ib_upload).performClick();
            
            // The answer arrives on the runner's thread; the preview going back to 256 shows that
            // the callback ran on the UI thread and cleared the selection.
            TestSupport.await(() -> previewWidth() == 256);

            assertEquals(Arrays.asList("POST /me/photos"), graph.requests);
            byte[] sent = graph.bodies.get(0);
            byte[] file = Files.readAllBytes(photo.toPath());
            // ISO-8859-1 maps each byte to one char, so contains checks that the file's bytes
            // appear unchanged inside the multipart body.
            assertTrue(new String(sent, "ISO-8859-1").contains(new String(file, "ISO-8859-1")));
        }
        // After a success the selection is gone, so a second upload toasts again.
        activity.findViewById(R.id.ib_upload).performClick();
        assertEquals("Please select photo for upload", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedUploadTellsTheUserAndKeepsTheSelection() throws Exception {
        try (GraphServer graph = new GraphServer()) {
            // A Graph error object; its message is what the user must see.
            graph.answer("/me/photos", "{\"error\":{\"message\":\"Upload refused\",\"type\":\"OAuthException\"}}");
            FBUtility.mFacebook.setAccessToken("test-token");
            FBUtility.mFacebook.setAccessExpires(System.currentTimeMillis() + 3600000);
            TestSupport.pickFromGallery(activity);
            activity.findViewById(R.id.ib_upload).performClick();
            TestSupport.await(() -> "Upload refused".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The failed upload leaves the picked image in place.
        assertEquals(48, previewWidth());
    }

    @Test
    public void uploadWithoutSessionLogsInWithPublishPermission() throws Exception {
        TestSupport.pickFromGallery(activity);
        activity.findViewById(R.id.ib_upload).performClick();
        // Lets queued main-thread work run, so the login activity gets started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        Object request = login.getExtras().get("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // publish_actions must be the only permission the login asks for.
        assertEquals(Arrays.asList("publish_actions"), permissions.invoke(request));
    }

    @Test
    public void everyButtonExplainsWhenPostingIsNotAllowed() {
        ((FBAppTemplateApplication) activity.getApplication()).setCanPost(false);
        // Each button must show a dialog whose message ends with this text, and must start
        // nothing.
        String expected = activity.getString(R.string.cannot_post_message);
        for (int id : new int[] {R.id.ib_gallery, R.id.ib_upload, R.id.ib_camera}) {
            activity.findViewById(id).performClick();
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(expected));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // Clearing the record means a button that shows no dialog can't pass on the previous
            // button's one.
            ShadowAlertDialog.reset();
        }
        // None of the buttons started the gallery, the camera or a login.
        assertEquals(null, shadow.getNextStartedActivityForResult());
    }
}
