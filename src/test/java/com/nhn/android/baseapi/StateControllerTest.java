/*
 * Drives one StateController with three Items that share a log. It checks that a duplicate add is
 * refused, a repeated state is not passed on, the back key stops at the first item that takes it,
 * and nothing is passed on after destroy.
 */
package com.nhn.android.baseapi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The controller tells its items of real changes only, stops back at the first taker, and empties on destroy. */
@RunWith(RobolectricTestRunner.class)
public class StateControllerTest {
    @Test
    public void fansOutOnlyRealChanges() {
        StringBuilder log = new StringBuilder();
        StateController controller = new StateController();
        CommonBaseFragmentActivityTest.Item a = new CommonBaseFragmentActivityTest.Item("a", log, false);
        assertTrue(controller.add(a));
        assertTrue(controller.add(new CommonBaseFragmentActivityTest.Item("b", log, true)));
        assertTrue(controller.add(new CommonBaseFragmentActivityTest.Item("c", log, false)));
        // a is already held, so this add is refused and a is called only once per change.
        assertFalse(controller.add(a));
        ShadowLooper.idleMainLooper();
        controller.onResume();
        controller.onPause();
        controller.onPause();
        // a declines and b takes the key, so c is never asked and the controller reports true.
        assertTrue(controller.onBackKeyPressed());
        controller.onDestroy();
        // This resume comes after destroy, so it logs nothing.
        controller.onResume();
        assertEquals("a+ b+ c+ a- b- c- a< b< a# b# c# ", log.toString());
        assertEquals(ControlState.DESTORYED, a.getState().getState());
    }
}
