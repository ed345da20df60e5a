package net.brineza.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.admob.AdMobInterstitialItem;
import net.brineza.plugins.admob.AdMobRewardedVideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs VPlayActivity under Robolectric and does what the app's native code does,
 * creating items and calling them, and prints each native callback it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        NativeSide.reset();
        NativeSide.echo = true;
        ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();

        // J1: an item gets the activity's pause and resume.
        new AbstractPluginItem(1)
        {
            @Override
            public void onPluginPause()
            {
                System.out.println("item 1: activity paused");
            }

            @Override
            public void onPluginResume()
            {
                System.out.println("item 1: activity resumed");
            }
        };
        controller.pause().resume();

        // J2, J3: an interstitial and a rewarded video are loaded, shown and closed by the user.
        NativeSide.answer("getAdUnitId", 2, "interstitial-unit");
        NativeSide.answer("getAdUnitId", 3, "rewarded-unit");
        AdMobInterstitialItem interstitial = new AdMobInterstitialItem(2);
        AdMobRewardedVideoItem rewarded = new AdMobRewardedVideoItem(3);
        interstitial.loadInterstitial();
        rewarded.loadRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showInterstitialIfLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        rewarded.showRewardedVideoIfLoaded();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
