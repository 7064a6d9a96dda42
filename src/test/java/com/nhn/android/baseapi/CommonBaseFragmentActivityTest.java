/*
 * Runs two empty subclasses of the base activity through Robolectric lifecycles and checks several
 * things: the static activity counts, the list of resumed screen names, the fan-out of lifecycle
 * and back-key calls to an added StateControllable, and how permission results reach a waiting
 * listener. The counters and the list are static, so reset clears them before each test. Each Item
 * writes one short token per call into a shared StringBuilder, so one string comparison checks
 * both the order and the number of calls.
 */
package com.nhn.android.baseapi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.nhn.android.system.RuntimePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.nhn.android.baseapi.CommonBaseFragmentActivity.mActivityCount;
import static com.nhn.android.baseapi.CommonBaseFragmentActivity.mRunningActivityCount;
import static com.nhn.android.baseapi.CommonBaseFragmentActivity.pushToResumedList;
import static com.nhn.android.baseapi.CommonBaseFragmentActivity.sResumedStack;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The base activity's counts, resumed list, state-controller fan-out and permission results. */
@RunWith(RobolectricTestRunner.class)
public class CommonBaseFragmentActivityTest {
    /**
     * Two distinct classes give two distinct simple names in the resumed list.
     */
    public static class First extends CommonBaseFragmentActivity { }

    public static class Second extends CommonBaseFragmentActivity { }

    /** Writes each call it gets to a shared log; takes the back key when told to. */
    static class Item implements StateControllable {
        final String name;
        final StringBuilder log;
        final boolean takesBack;
        /**
         * Starts as UNKNOWN; StateControllerTest reads it back after destroy.
         */
        final ControlState state = new ControlState(ControlState.UNKNOWN);

        Item(String name, StringBuilder log, boolean takesBack) {
            this.name = name;
            this.log = log;
            this.takesBack = takesBack;
        }

        public boolean init() { return true; }
        /**
         * Tokens, each after the item's name: '+' for resume, '-' for pause, '<' for the back key,
         * '#' for destroy.
         */
        public void onResume() { log.append(name).append("+ "); }
        public void onPause() { log.append(name).append("- "); }
        /**
         * Answers with takesBack, so an item built with true claims the back key.
         */
        public boolean onBackKeyPressed() { log.append(name).append("< "); return takesBack; }
        public void onDestroy() { log.append(name).append("# "); }
        public boolean onActivityResult(int request, int result, Intent data) { return false; }
        public void finish() { }
        public ControlState getState() { return state; }
    }

    @Before
    public void reset() {
        // These are static, so they are cleared before each test rather than left from activities
        // of an earlier one.
        mActivityCount = 0;
        mRunningActivityCount = 0;
        sResumedStack.clear();
    }

    @Test
    public void twoScreensCountResumeAndForward() {
        StringBuilder log = new StringBuilder();
        ActivityController<First> first = Robolectric.buildActivity(First.class).create();
        // Added after create and before start, so the item sees First's first resume as "i+".
        first.get().addToStateController(new Item("i", log, true));
        first.start().resume();
        // setup runs create, start and resume; First is not paused by it, so the item logs nothing
        // here.
        ActivityController<Second> second = Robolectric.buildActivity(Second.class).setup();
        assertEquals(2, mActivityCount);
        assertEquals(2, mRunningActivityCount);

        second.pause().resume();
        first.pause().resume();
        // Second's repeated resume adds no entry, because its name already sits on top, so three
        // names are expected, not four.
        assertEquals(Arrays.asList("First", "Second", "First"), sResumedStack);

        // Reaches the item, which logs "i<" and takes the key.
        first.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        RuntimePermissions.requestCamera(second.get(), (code, ok, perms) -> log.append(ok).append(' '));
        // Passes back exactly the permissions the request asked for, so the result matches the
        // request.
        String[] asked = shadowOf(second.get()).getLastRequestedPermission().requestedPermissions;
        second.get().onRequestPermissionsResult(RuntimePermissions.REQUEST_CAMERA, asked, new int[] {PackageManager.PERMISSION_GRANTED});

        first.pause().stop().destroy();
        second.pause().stop().destroy();
        // Traced: resume "i+", First's pause and resume "i- i+", back "i<", the granted camera
        // "true", then First's pause "i-" and destroy "i#"; Second has no item and logs nothing.
        assertEquals("i+ i- i+ i< true i- i# ", log.toString());
        // Destroying both activities brings both counts back to zero.
        assertEquals(0, mActivityCount);
        assertEquals(0, mRunningActivityCount);
    }

    @Test
    public void resumedListDropsNullAndOldestPastTwelve() {
        // The null is dropped, not stored.
        pushToResumedList(null);
        for (int i = 0; i < 13; i++) {
            pushToResumedList("S" + i);
        }
        // Thirteen names go into a list that keeps twelve, so S0, the oldest, falls out; that
        // leaves S1 at index 0 and S12 on top.
        assertEquals(12, sResumedStack.size());
        assertEquals("S1", sResumedStack.get(0));
        assertEquals("S12", sResumedStack.peek());
    }

    /** A refusal answers the waiting listener not ok, and once; a granted permission is answered without asking. */
    @Test
    public void permissionRefusedOnceGrantedAtOnce() {
        First screen = Robolectric.setupActivity(First.class);
        StringBuilder log = new StringBuilder();
        RuntimePermissions.requestMic(screen, (code, ok, perms) -> log.append("mic ").append(ok).append(' '));
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The same mic request is answered twice, first denied and then granted.
        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            screen.onRequestPermissionsResult(RuntimePermissions.REQUEST_MIC, asked, new int[] {result});
        }
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RuntimePermissions.requestCamera(screen, (code, ok, perms) -> log.append("camera ").append(ok));
        // Only the first answer, the refusal, reaches the mic listener. The camera was granted
        // beforehand, so it is answered true at once.
        assertEquals("mic false camera true", log.toString());
        // The last request is still the mic's, so the camera permission was never asked for.
        assertEquals(RuntimePermissions.REQUEST_MIC, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
