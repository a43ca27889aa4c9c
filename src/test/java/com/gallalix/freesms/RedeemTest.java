/*
 * Exercises Redeem against the local backend: picking a redeem item, submitting it and reading the
 * refreshed balance. The tests reach straight into Redeem's fields (points, loader, rid, the red_*
 * items, pref, server_msg), so those must stay visible to this package. Server failures are
 * simulated by registering HTML error pages for single PHP endpoints.
 */
package com.gallalix.freesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest extends WithBackend {

    /** Redeem with the balance shown and stored once redPoints.php has answered. */
    private Redeem redeem(int points) throws InterruptedException {
        Redeem redeem = Robolectric.setupActivity(Redeem.class);
        // Both conditions are needed, because the balance text alone would not prove the loader
        // was hidden once redPoints.php answered.
        waitFor(() -> redeem.points.getText().toString().equals(String.valueOf(points))
                && redeem.loader.getVisibility() == View.GONE);
        return redeem;
    }

    private static int background(View item) {
        // Compares the drawable resource each background was inflated from, which is how the
        // selected item is told apart.
        return shadowOf(item.getBackground()).getCreatedFromResId();
    }

    @Test
    public void redeemsSelectedItemAndRefreshesBalance() throws InterruptedException {
        Backend.Account account = account(100);
        Redeem redeem = redeem(100);
        assertEquals("+91-9876543210", redeem.mobile.getText().toString());

        // Picking the second item sets rid to "2" and swaps only its background to the selected
        // drawable; the others keep redeem_item.
        redeem.red_two.performClick();
        assertEquals("2", redeem.rid);
        assertEquals(R.drawable.redeem_item_selected, background(redeem.red_two));
        assertEquals(R.drawable.redeem_item, background(redeem.red_one));

        redeem.submit.performClick();
        waitFor(() -> "Redeem Request Received".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> redeem.points.getText().toString().equals("15"));
        assertEquals(15, account.userPoints);
        assertEquals("15", redeem.pref.getString("userPoints", null));
        // The balance of 100 minus the 85-point cost of item two leaves 15, and this is checked on
        // the server, on screen and in preferences.
        assertEquals("Your Redeem Request of 85 Points is in Process", redeem.server_msg.getText().toString());
    }

    @Test
    public void refusesNoItemTooFewPointsAndShowsServerRefusal() throws InterruptedException {
        Backend.Account account = account(25);
        Redeem redeem = redeem(25);

        // With no item chosen the screen refuses locally, so no reply is awaited.
        redeem.submit.performClick();
        assertEquals("Please Select Amount that You Want To Redeem", ShadowToast.getTextOfLatestToast());

        // Item one costs more than the 25 points held, so the phone refuses before posting and the
        // loader stays hidden.
        redeem.red_one.performClick();
        redeem.submit.performClick();
        assertEquals("Insufficient Points", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, redeem.loader.getVisibility());

        redeem.red_four.performClick();
        // Lowering only the server balance lets the phone's cached 25 pass its own check, so the
        // server's refusal, prefixed "Error:", is what shows.
        account.userPoints = 5;
        redeem.submit.performClick();
        waitFor(() -> "Error:Insufficient Points".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, account.userPoints);

        backend.errorPages.put("pointRedeem.php", ERROR_PAGE);
        redeem.submit.performClick();
        waitFor(() -> "Unable To Update, Error in Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, redeem.loader.getVisibility());
        // Clearing toasts first stops the next wait from matching the identical toast left by the
        // previous step.
        ShadowToast.reset();
        backend.errorPages.put("redPoints.php", ERROR_PAGE);
        // update() is called directly so that the balance is fetched again, this time from the
        // failing redPoints.php.
        redeem.update();
        waitFor(() -> "Unable To Update, Error in Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, redeem.loader.getVisibility());
    }

    @Test
    public void closingAnAdShowsNoOtherOnReturn() throws Exception {
        account(0);
        ActivityController<Redeem> controller = Robolectric.buildActivity(Redeem.class).setup();
        // The listener captured before pause is the one a closed ad calls. The first resume after
        // that close must keep the same interstitial, while a later plain pause and resume
        // replaces it.
        AdListener shown = EarnTest.interstitial(controller.get(), "mInterstitialAd").getAdListener();
        controller.pause();
        shown.onAdClosed();
        controller.resume();
        assertSame(shown, EarnTest.interstitial(controller.get(), "mInterstitialAd").getAdListener());
        controller.pause().resume();
        assertNotSame(shown, EarnTest.interstitial(controller.get(), "mInterstitialAd").getAdListener());
    }
}
