/*
 * Checks the launcher's two routes without a server. A new user's typed number reaches SignUp as
 * the "mobile" extra, and a stored login flag sends splash straight to Intro, whose three buttons
 * each open their screen. Building each started screen afterwards checks that it can be created
 * from the intent it was given.
 */
package com.gallalix.freesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserEntersMobileAndGoesToSignUp() {
        splash start = Robolectric.setupActivity(splash.class);
        ((EditText) start.findViewById(R.id.mobile)).setText("9876543210");
        start.findViewById(R.id.button).performClick();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SignUp.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
        Robolectric.buildActivity(SignUp.class, next).setup();
    }

    @Test
    public void loggedInUserGoesToIntroWhichOpensEarnRedeemAndSent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("texterBase", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true).commit();
        splash start = Robolectric.setupActivity(splash.class);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        Intro intro = Robolectric.buildActivity(Intro.class, next).setup().get();
        int[] buttons = {R.id.earn, R.id.redeem, R.id.sent};
        // Parallel arrays: button i must open screen i.
        Class<?>[] screens = {Earn.class, Redeem.class, Sent.class};
        for (int i = 0; i < buttons.length; i++) {
            intro.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(intro).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // asSubclass turns Class<?> into the Activity type that buildActivity requires, and
            // throws ClassCastException if a listed class is not an activity.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), opened).setup();
        }
    }
}
