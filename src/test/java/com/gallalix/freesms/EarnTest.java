/*
 * Drives the Earn screen under Robolectric against the local backend and moves the main looper's
 * clock forward to play out its timers. Ad interaction is simulated by calling the interstitial's
 * AdListener callbacks directly, and private ad fields are read by reflection. The "ts" long in
 * the "adTimer" preferences records when an ad last counted. Together the tests pin these rules:
 * an ad must be clicked and kept open five seconds to earn, a five-minute wait follows, and a
 * points lookup that cannot be read is reported without a crash.
 */
package com.gallalix.freesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.vungle.publisher.VunglePub;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EarnTest extends WithBackend {

    /**
     * Moves the main looper's clock by the given amount and runs every posted task that falls due,
     * without real sleeping; wait(0) only runs what is already queued.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The interstitial the user sees, by the screen's field name. */
    static InterstitialAd interstitial(Activity screen, String field) throws Exception {
        // getDeclaredField sees only fields declared on the exact runtime class, so this throws
        // NoSuchFieldException if the field is renamed or inherited.
        Field ad = screen.getClass().getDeclaredField(field);
        ad.setAccessible(true);
        return (InterstitialAd) ad.get(screen);
    }

    private static long adTime() {
        // Gives 0 when no ad has counted yet, which the tests treat as the unset value.
        return RuntimeEnvironment.getApplication().getSharedPreferences("adTimer", Context.MODE_PRIVATE).getLong("ts", 0);
    }

    private static String text(Earn earn, int id) {
        return ((TextView) earn.findViewById(id)).getText().toString();
    }

    @Test
    public void countsPointsAndRewardsAClickedAdViewedForFiveSeconds() throws Exception {
        // The headline waited for below reads 35, not the 25 set here, so Earn does not display
        // the raw server balance.
        account(25);
        ActivityController<Earn> controller = Robolectric.buildActivity(Earn.class).setup();
        Earn earn = controller.get();
        waitFor(() -> text(earn, R.id.earn_headintro).equals("35 Points"));
        assertEquals("YO! :) An Ad is Available, Click Button Below To View", text(earn, R.id.info));
        wait(5000);
        assertEquals(View.GONE, earn.findViewById(R.id.loader).getVisibility());

        earn.findViewById(R.id.view).performClick();
        wait(0);
        assertEquals("Click This Ad & View Webpage For 5 Sec To Earn A Point", ShadowToast.getTextOfLatestToast());
        InterstitialAd ad = interstitial(earn, "mInterstitialAd");
        // Leaving the app, five simulated seconds and then closing is the sequence that counts as
        // a viewed ad, so the stored timestamp becomes nonzero.
        ad.getAdListener().onAdLeftApplication();
        wait(5000);
        ad.getAdListener().onAdClosed();
        wait(0);
        assertTrue(adTime() > 0);
        // The next ad earns nothing again until it too is clicked.
        earn.findViewById(R.id.view).performClick();
        ad.getAdListener().onAdClosed();
        assertEquals("You Have To Click The Ad To Earn Point", ShadowToast.getTextOfLatestToast());

        // After a pause and resume, closing the ad reports the five-minute wait, because adTime
        // was stamped above.
        controller.pause().resume();
        ad.getAdListener().onAdClosed();
        assertEquals("You Can View Next Ad after 5 Min", ShadowToast.getTextOfLatestToast());
        interstitial(earn, "mInterstitialAd2").getAdListener().onAdClosed();
        assertTrue(earn.isFinishing());
    }

    @Test
    public void adViewedUnderFiveMinutesAgoMakesTheUserWait() {
        account(0);
        SharedPreferences timer = RuntimeEnvironment.getApplication().getSharedPreferences("adTimer", Context.MODE_PRIVATE);
        // A timestamp 60 s old leaves 240 s of the 300 s wait. After the 6 s waited below, about
        // 234 s remain, which is 3 min 54 s, and the 5\d pattern allows for drift during setup.
        timer.edit().putLong("ts", System.currentTimeMillis() - 60000).commit();
        Earn earn = Robolectric.setupActivity(Earn.class);
        wait(6000);
        assertEquals(View.VISIBLE, earn.findViewById(R.id.loader).getVisibility());
        assertTrue(text(earn, R.id.timer_text).matches("Wait 3 min & 5\\d sec to View Next AD"));
        // Another 240 s goes past the five-minute mark, so the countdown must have ended, hiding
        // the loader and showing the toast.
        wait(240000);
        assertEquals(View.GONE, earn.findViewById(R.id.loader).getVisibility());
        assertEquals("Now You Can View Next Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unclickedOrBrieflyOpenedAdEarnsNothing() throws Exception {
        account(0);
        Earn earn = Robolectric.setupActivity(Earn.class);
        wait(5000);
        InterstitialAd ad = interstitial(earn, "mInterstitialAd");

        earn.findViewById(R.id.view).performClick();
        // Closing without onAdLeftApplication means the ad was never clicked, so no timestamp is
        // stored.
        ad.getAdListener().onAdClosed();
        assertEquals("You Have To Click The Ad To Earn Point", ShadowToast.getTextOfLatestToast());
        assertEquals(0, adTime());

        earn.findViewById(R.id.view).performClick();
        ad.getAdListener().onAdLeftApplication();
        // Only 4 s between leaving and closing falls short of the 5 s needed, yet the timer is
        // still stamped, so the user must wait as the toast says.
        wait(4000);
        ad.getAdListener().onAdClosed();
        assertEquals("You Must Keep The Web Page Open For 5 Sec To Earn A Point. Try Again After 5 min",
                ShadowToast.getTextOfLatestToast());
        assertTrue(adTime() > 0);

        // The wait cut short above ends without counting for the next ad.
        wait(2000);
        earn.findViewById(R.id.view).performClick();
        ad.getAdListener().onAdLeftApplication();
        ad.getAdListener().onAdClosed();
        wait(0);
        // adViewed is read directly, so it must stay visible to this package.
        assertFalse(earn.adViewed);
    }

    @Test
    public void resumeKeepsAdColonyAdAndReportsUnreadablePoints() throws InterruptedException {
        account(0);
        // points.php answers with HTML, so the screen gets a reply it cannot parse and must show
        // the connection-error toast instead of crashing.
        backend.errorPages.put("points.php", ERROR_PAGE);
        // With Vungle reporting no ads, AdColony is left as the only ad source, so the info text
        // after resume shows that its ad was kept.
        VunglePub.getInstance().adsAvailable = false;
        try {
            ActivityController<Earn> controller = Robolectric.buildActivity(Earn.class).setup();
            waitFor(() -> "Unable To Update, Error in Connection".equals(ShadowToast.getTextOfLatestToast()));
            controller.pause().resume();
            assertTrue(controller.get().findViewById(R.id.view).isEnabled());
            assertEquals("YO! :) An Ad is Available, Click Button Below To View", text(controller.get(), R.id.info));
        } finally {
            VunglePub.getInstance().adsAvailable = true;
        }
    }
}
