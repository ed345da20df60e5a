/*
 * Tests a ChartboostItem (id 1, completed with "app" and "sig") by reading back the native
 * callbacks it sends, in order, for caching, showing, dismissing with a back press and errors.
 * NativeSide is reset and an activity is set up before each test. The calls() helper idles the
 * main looper, turns each recorded call into one short string and clears the record, so each
 * assert sees only what happened since the previous call.
 */
package net.brineza.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.chartboost.ChartboostItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartboostItemTest
{
    private VPlayActivity activity;
    private ChartboostItem item;

    @Before
    public void start() throws Exception
    {
        NativeSide.reset();
        // The activity is kept so that tests can send it back presses and check whether it is
        // finishing.
        activity = Robolectric.buildActivity(VPlayActivity.class).setup().get();
        item = new ChartboostItem(1);
        item.componentComplete("app", "sig");
    }

    private static List<String> calls()
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> result = new ArrayList<>();
        for (Object[] call : NativeSide.calls)
        {
            // Drops the first six characters of the name, so "nativeBoolCallback" becomes
            // "BoolCallback"; the arguments after the item id are then appended with spaces.
            StringBuilder line = new StringBuilder(((String) call[0]).substring(6));
            for (int i = 2; i < call.length; i++)
                line.append(' ').append(call[i]);
            // Index 1 of each call is the item id, which must be the 1L given in setup.
            assertEquals(1L, call[1]);
            result.add(line.toString());
        }
        NativeSide.calls.clear();
        return result;
    }

    @Test
    public void eachKindIsCachedShownAndClosedByABackPress()
    {
        item.cacheRewardedVideo("r");
        item.cacheInterstitial("i");
        item.cacheMoreApps("m");
        // Interstitial and more-apps requests first ask native whether to request. Rewarded video
        // has no such check, which is why its cached callback comes first.
        assertEquals(List.of("BoolCallback shouldRequestInterstitial i", "BoolCallback shouldRequestMoreApps m",
                "Callback rewardedVideoCached r", "Callback interstitialCached i", "Callback moreAppsCached m"), calls());
        assertTrue(item.hasRewardedVideo("r") && item.hasInterstitial("i") && item.hasMoreApps("m"));
        item.showRewardedVideo("r");
        // Each back press dismisses the ad on screen, which reports Dismissed and then Closed
        // before the next kind is shown.
        activity.onBackPressed();
        item.showInterstitial("i");
        activity.onBackPressed();
        item.showMoreApps("m");
        activity.onBackPressed();
        assertEquals(List.of("BoolCallback shouldDisplayRewardedVideo r", "Callback rewardedVideoDisplaying r",
                "Callback rewardedVideoDisplayed r", "IntCallback rewardedVideoCompleted r 10",
                "Callback rewardedVideoDismissed r", "Callback rewardedVideoClosed r",
                "BoolCallback shouldDisplayInterstitial i", "Callback interstitialDisplayed i",
                "Callback interstitialDismissed i", "Callback interstitialClosed i",
                "BoolCallback shouldDisplayMoreApps m", "Callback moreAppsDisplayed m",
                "Callback moreAppsDismissed m", "Callback moreAppsClosed m"), calls());
    }

    @Test
    public void nativeAnsweringNoStopsTheRequestOrTheDisplay()
    {
        // Every bool callback for item 1 now answers false.
        NativeSide.answer("nativeBoolCallback", 1, false);
        item.cacheInterstitial("no");
        item.cacheMoreApps("no");
        item.cacheRewardedVideo("no");
        // Clears the request-stage calls so that the next assert sees only the display check.
        calls();
        // The refusal stops interstitial and more-apps caching. Rewarded video is still cached
        // because it has no request check, and its refused display leaves it cached.
        assertFalse(item.hasInterstitial("no") || item.hasMoreApps("no"));
        item.showRewardedVideo("no");
        assertEquals(List.of("BoolCallback shouldDisplayRewardedVideo no"), calls());
        assertTrue(item.hasRewardedVideo("no"));
    }

    @Test
    public void showingWhatIsNotCachedReportsTheErrorByName()
    {
        item.showRewardedVideo("none");
        item.showInterstitial("none");
        item.showMoreApps("none");
        assertEquals(List.of("ErrorCallback rewardedVideoFailedToLoad none NO_AD_CACHED",
                "ErrorCallback interstitialFailedToLoad none NO_AD_CACHED",
                "ErrorCallback moreAppsFailedToLoad none NO_AD_CACHED"), calls());
    }

    @Test
    public void aBackPressReachesTheActivityOnlyWhenNoAdIsShown()
    {
        item.cacheInterstitial("b");
        calls();
        item.showInterstitial("b");
        activity.onBackPressed();
        // The first back press is taken by the shown ad and does not finish the activity. The
        // second one reaches the activity and produces no callbacks.
        assertFalse(activity.isFinishing());
        calls();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), calls());
    }
}
