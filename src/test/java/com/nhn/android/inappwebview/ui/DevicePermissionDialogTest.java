/*
 * Drives DevicePermissionDialog with FakeRequest, a PermissionRequest subclass that records grant
 * and deny instead of answering a real page. ask shows the dialog and fetches it as Robolectric's
 * latest AlertDialog. Each test clicks or cancels and then idles the main looper so that queued
 * dialog work runs before the recorded answer is checked.
 */
package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page's device request is shown with its devices named; allow grants the named ones,
 * deny and cancel refuse it.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePermissionDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A page's request that records the answer. */
    static class FakeRequest extends PermissionRequest {
        /**
         * The resources are held as given, so the dialog sees them in this order.
         */
        final String[] resources;
        /**
         * Stays null until grant is called, so a null value proves that nothing was granted.
         */
        String[] granted;
        /**
         * A count rather than a flag, so a refusal on a reused request is still visible.
         */
        int denied;

        FakeRequest(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse("https://page.test/"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] res) { granted = res; }
        @Override public void deny() { denied++; }
    }

    private AlertDialog ask(FakeRequest request) {
        new DevicePermissionDialog(activity, request).showDialog();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void namesTheDevicesAndAllowGrantsTheNamedOnes() {
        // "other" is not a known device: the message leaves it out and the grant omits it. The
        // three known devices keep their order, which is microphone, MIDI device, camera.
        FakeRequest request = new FakeRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE, "other",
                PermissionRequest.RESOURCE_MIDI_SYSEX, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        AlertDialog d = ask(request);
        assertEquals("Permission request", shadowOf(d).getTitle().toString());
        // The message is the origin, then the device names joined by commas without spaces, then
        // "Allow?".
        assertEquals("https://page.test/ wants to use: microphone,MIDI device,camera. Allow?",
                shadowOf(d).getMessage().toString());

        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted before the grant is inspected.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_MIDI_SYSEX,
                PermissionRequest.RESOURCE_VIDEO_CAPTURE}, request.granted);
        // Allowing never calls deny.
        assertEquals(0, request.denied);
    }

    @Test
    public void denyAndCancelRefuse() {
        FakeRequest request = new FakeRequest(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        ask(request).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, request.denied);

        // The same request is asked a second time; cancelling the dialog also refuses, taking
        // denied from 1 to 2.
        ask(request).cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, request.denied);
        // Neither refusal path granted anything.
        assertNull(request.granted);
    }
}
