/*
 * WebScreen hosts an InAppFileUploader and plays the page's part. Its request method stands for a
 * page asking for a file, each answer the uploader gives the page is appended to answers, and
 * activity results are handed on to the uploader. Each request first asks for the camera
 * permission, so the tests answer that, read the intent the uploader then started from the shadow
 * activity, and feed a result back with receiveResult. startFails makes the next start throw, as
 * on a device that can't start the picker.
 */
package com.nhn.android.inappwebview.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.FileChooserParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A page's file request asks for the camera, opens the camera or a picker, and answers the page. */
@RunWith(RobolectricTestRunner.class)
public class InAppFileUploaderTest {
    /** The web screen: hands results of its pickers to the uploader. */
    public static class WebScreen extends CommonBaseFragmentActivity {
        final InAppFileUploader uploader = new InAppFileUploader(this);
        /**
         * Holds one entry per answer; null stands for nothing chosen.
         */
        final List<Uri[]> answers = new ArrayList<>();
        /** Thrown by the next start of a picker, as by a device that can't start it. */
        RuntimeException startFails;

        void request(final String type, final boolean capture) {
            // There is no WebView. The page's callback is answers::add, and the platform params
            // give one accept type and the capture flag.
            uploader.onShowFileChooser(null, answers::add, new FileChooserParams(new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[] {type}; }
                public boolean isCaptureEnabled() { return capture; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return null; }
            }));
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // Cleared before throwing, so only one start fails and the uploader's next start goes
            // through.
            RuntimeException failure = startFails;
            startFails = null;
            if (failure != null) {
                throw failure;
            }
            super.startActivityForResult(intent, requestCode);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // After the base class has had its turn, the uploader turns the result into the page's
            // answer.
            uploader.onResult(requestCode, resultCode, data);
        }
    }

    private void answerCamera(WebScreen screen, int grant) {
        // Every request is expected to ask for the camera first, whatever its type or capture
        // flag.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(RuntimePermissions.REQUEST_CAMERA, new String[] {Manifest.permission.CAMERA}, new int[] {grant});
    }

    @Test
    public void capturedPhotoReachesThePage() throws Exception {
        WebScreen screen = Robolectric.setupActivity(WebScreen.class);
        screen.request("image/*", true);
        // Also granted to the application, so a later check of the permission agrees with the
        // granted answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCamera(screen, PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names where the photo goes; creating that file plays the part of the
        // camera writing it.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(photo.getPath()).createNewFile();
        // The camera returns no data, so the answer comes from the output uri and is exactly that
        // photo.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, screen.answers.get(0));

        // A later chooser without the camera, cancelled, answers nothing rather than that photo.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        screen.request("*/*", false);
        // The camera is refused, so a picker opens instead of the camera.
        answerCamera(screen, PackageManager.PERMISSION_DENIED);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(screen.answers.get(1));
    }

    /**
     * Without the camera, image capture falls back to an image picker; any type opens the content
     * picker; a cancel answers null, as does a picker that can't start or the fallback's cancel.
     */
    @Test
    public void pickersAndCancel() {
        WebScreen screen = Robolectric.setupActivity(WebScreen.class);
        screen.request("image/*", true);
        // Capture was wanted but the camera was refused, so the uploader opens a picker for images
        // instead.
        answerCamera(screen, PackageManager.PERMISSION_DENIED);
        Intent images = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", images.getAction() + " " + images.getType());

        // The image picker above is never answered; this new request's picker gets the next
        // result.
        screen.request("*/*", false);
        answerCamera(screen, PackageManager.PERMISSION_DENIED);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", picker.getAction() + " " + picker.getType());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // That picker's cancel is the only answer so far, a single null.
        assertEquals(Collections.singletonList(null), screen.answers);

        // The next picker start throws SecurityException; the page is still answered, with null.
        screen.startFails = new SecurityException();
        screen.request("*/*", false);
        answerCamera(screen, PackageManager.PERMISSION_DENIED);
        // The image picker's start throws ActivityNotFoundException, so the uploader falls back to
        // a picker of any type.
        screen.startFails = new ActivityNotFoundException();
        screen.request("image/*", false);
        answerCamera(screen, PackageManager.PERMISSION_DENIED);
        Intent fallback = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", fallback.getAction() + " " + fallback.getType());
        shadowOf(screen).receiveResult(fallback, Activity.RESULT_CANCELED, null);
        // The three nulls are the first cancel, the failed start and the fallback's cancel.
        assertEquals(Arrays.asList(null, null, null), screen.answers);
    }
}
