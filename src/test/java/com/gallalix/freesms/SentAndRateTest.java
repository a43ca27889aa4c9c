/*
 * Tests screens that need no server: Sent, which builds its list from the "texterSent"
 * preferences, and the Rate dialog opened from Intro. History is stored as a count under "list"
 * plus from_, to_, time_ and msg_ keys ending in the entry's index, and each row is checked
 * through a path of child indexes. The Rate test inspects the dialog's content by position and the
 * intents Intro is asked to start.
 */
package com.gallalix.freesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SentAndRateTest {

    private static String text(ViewGroup group, int... path) {
        // Follows child indexes from the group, so text(first, 0, 1) is the second child of the
        // first child; a wrong path throws ClassCastException or NullPointerException.
        View view = group;
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return ((TextView) view).getText().toString();
    }

    @Test
    public void sentShowsLastFiveOldestFirstAndClearWipesThem() {
        SharedPreferences.Editor sent = RuntimeEnvironment.getApplication().getSharedPreferences("texterSent", Context.MODE_PRIVATE).edit();
        // Seven entries with indexes 0 to 6; only the last five, 2 to 6, are expected on screen.
        sent.putInt("list", 7);
        for (int i = 0; i < 7; i++) {
            sent.putString("from_" + i, "f" + i).putString("to_" + i, "t" + i)
                    .putString("time_" + i, "10:0" + i).putString("msg_" + i, "hello " + i);
        }
        sent.commit();
        Sent screen = Robolectric.setupActivity(Sent.class);

        assertEquals(5, screen.history.getChildCount());
        ViewGroup first = (ViewGroup) screen.history.getChildAt(0);
        // Within a row, child 0 holds From and To, child 1 the time and child 2 the message;
        // finding entry 2 first confirms oldest-first order.
        assertEquals("From: f2", text(first, 0, 0));
        assertEquals("To: t2", text(first, 0, 1));
        assertEquals("at 10:02", text(first, 1));
        assertEquals("hello 2", text(first, 2));
        assertEquals("hello 6", text((ViewGroup) screen.history.getChildAt(4), 2));
        assertEquals(View.GONE, screen.nofound.getVisibility());

        screen.clear(null);
        assertEquals(0, screen.history.getChildCount());
        assertEquals(View.VISIBLE, screen.nofound.getVisibility());
        assertEquals(0, screen.getSharedPreferences("texterSent", Context.MODE_PRIVATE).getInt("list", 0));
    }

    @Test
    public void sentWithNoEntriesShowsNoneFound() {
        Sent screen = Robolectric.setupActivity(Sent.class);
        assertEquals(0, screen.history.getChildCount());
        assertEquals(View.VISIBLE, screen.nofound.getVisibility());
    }

    private static ViewGroup openRateDialog(Intro intro) {
        intro.findViewById(R.id.rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's own layout is the first child of android.R.id.content, and its children are
        // then addressed by position: message text, Rate, Remind Me Later.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void rateOpensStoreListingAndRemindMeLaterCloses() {
        Intro intro = Robolectric.setupActivity(Intro.class);
        ViewGroup rate = openRateDialog(intro);
        assertTrue(text(rate, 0).startsWith("If You Enjoy Using"));
        Button rateButton = (Button) rate.getChildAt(1);
        assertEquals("Rate :)", rateButton.getText().toString());
        rateButton.performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so the later assertNull
        // sees only what Remind Me Later started.
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.gallalix.freesms", store.getDataString());
        // getLatestDialog is the dialog just opened, so this checks that Rate dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Button later = (Button) openRateDialog(intro).getChildAt(2);
        assertEquals("Remind Me Later", later.getText().toString());
        later.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // With no app-store client, Rate opens nothing and still closes.
        shadowOf(intro.getApplication()).checkActivities(true);
        openRateDialog(intro).getChildAt(1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
