/*
 * Checks that the launcher screen routes on the first-launch flag. A first start of MainActivity
 * opens the introduction and clears the flag in SharedPrefsSingleton, so a second start goes
 * straight to game selection. The two launches must run in this order, because the second relies
 * on the flag the first one left behind.
 */
package com.velrivex.temstem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrivex.temstem.activity.GameSelectionActivity;
import com.velrivex.temstem.activity.MainActivity;
import com.velrivex.temstem.activity.menu.MenuIntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchOpensIntroductionThenGameSelection() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MenuIntroductionActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedPrefsSingleton.getInstance(first).getFirstTimeComing());

        // A second launch within the same test: the flag cleared above is what makes it skip the
        // introduction.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(GameSelectionActivity.class.getName(), next.getComponent().getClassName());
    }
}
