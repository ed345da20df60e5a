/*
 * Robolectric tests that drive an AdMob interstitial item (id 1) and a rewarded-video item (id 2)
 * and check which events they send to NativeSide, in order, and how often they ask it for an ad
 * unit id. Before each test, NativeSide is reset, an activity is fully set up, and both ids are
 * answered with the unit "unit". The helpers load or show both items and idle the main looper, so
 * that posted callbacks are recorded before a test reads the calls back by name prefix.
 */
package net.brineza.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.admob.AdMobInterstitialItem;
import net.brineza.plugins.admob.AdMobRewardedVideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest
{
    /**
     * The controller is kept so that tests can pause, stop, restart or destroy the activity
     * between loads and shows.
     */
    private ActivityController<VPlayActivity> c;
    private AdMobInterstitialItem i;
    private AdMobRewardedVideoItem r;

    @Before
    public void start() throws Exception
    {
        NativeSide.reset();
        c = Robolectric.buildActivity(VPlayActivity.class).setup();
        i = new AdMobInterstitialItem(1);
        r = new AdMobRewardedVideoItem(2);
        // The answers must be in place before any load, because each fresh ad request asks
        // NativeSide for the unit keyed by the item's id.
        unit("unit");
    }

    private static void unit(String id)
    {
        NativeSide.answer("getAdUnitId", 1, id);
        NativeSide.answer("getAdUnitId", 2, id);
    }

    private static void idle()
    {
        // Runs every task queued on the main looper; without it, callbacks posted by the items
        // would not yet be in NativeSide when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void load()
    {
        i.loadInterstitial();
        r.loadRewardedVideo();
        idle();
    }

    private void show()
    {
        i.showInterstitialIfLoaded();
        r.showRewardedVideoIfLoaded();
    }

    /**
     * Keeps the recorded call names that start with the prefix, in call order, minus the prefix:
     * "interstitialOpened" with prefix "interstitial" gives "Opened".
     */
    private static List<String> ev(String prefix)
    {
        List<String> result = new ArrayList<>();
        for (String name : NativeSide.names())
            if (name.startsWith(prefix))
                result.add(name.substring(prefix.length()));
        return result;
    }

    private static int asks()
    {
        // Each fresh request asks once per item, so this count shows whether a load reused an ad
        // or requested a new one.
        return NativeSide.calls("getAdUnitId").size();
    }

    @Test
    public void interstitialIsReceivedOpenedAndClosed()
    {
        i.loadInterstitial();
        idle();
        i.showInterstitialIfLoaded();
        idle();
        assertEquals(List.of("Received", "Opened", "Closed"), ev("interstitial"));
    }

    @Test
    public void rewardedVideoIsReceivedOpenedStartedRewardedAndClosed()
    {
        r.loadRewardedVideo();
        idle();
        r.showRewardedVideoIfLoaded();
        idle();
        assertEquals(List.of("Received", "Opened", "Started", "Rewarded", "Closed"), ev("rewardedVideo"));
        // The reward arguments are the item id 2 as a long, the amount 10 and the type "coins".
        assertEquals(List.of(List.of(2L, 10, "coins")), NativeSide.calls("rewardedVideoRewarded"));
    }

    @Test
    public void anEmptyAdUnitFailsAndTheNextLoadAsksAgain()
    {
        unit("");
        load();
        load();
        assertEquals(List.of("FailedToReceive", "FailedToReceive"), ev("interstitial"));
        assertEquals(List.of("FailedToReceive", "FailedToReceive"), ev("rewardedVideo"));
        // An empty unit fails and nothing is kept, so two loads of two items ask 2 × 2 = 4 times.
        assertEquals(4, asks());
    }

    @Test
    public void aLoadedAdIsReusedUntilTheActivityIsDestroyed()
    {
        load();
        load();
        // The second load reuses both loaded ads, so there are only 2 asks. After destroy, the
        // next load asks again (4). Every load still reports Received, giving three.
        assertEquals(2, asks());
        c.pause().stop().destroy();
        load();
        assertEquals(4, asks());
        assertEquals(List.of("Received", "Received", "Received"), ev("interstitial"));
        assertEquals(List.of("Received", "Received", "Received"), ev("rewardedVideo"));
    }

    @Test
    public void showWithoutAdSendsNothingAShownAdIsRequestedAnewAndOnlyAStopWhileItIsOpenIsReported()
    {
        // A show before any load records nothing. The ad shown second is not reused, so the later
        // load asks again, for 4 in all. The first stop comes after Closed and is not reported;
        // the last one, while an ad is open, becomes LeftApplication.
        show();
        load();
        show();
        idle();
        c.pause().stop();
        c.restart().resume();
        load();
        assertEquals(4, asks());
        show();
        c.pause().stop();
        idle();
        assertEquals(List.of("Received", "Opened", "Closed", "Received", "Opened", "LeftApplication", "Closed"), ev("interstitial"));
        assertEquals(List.of("Received", "Opened", "Started", "Rewarded", "Closed", "Received", "Opened", "Started", "LeftApplication", "Rewarded", "Closed"), ev("rewardedVideo"));
    }
}
