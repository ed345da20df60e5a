/*
 * Connects one AdMob rewarded ad to native code identified by m_nativeRef, reporting each outcome
 * through the static native methods at the end. Native code calls loadRewardedVideo and then
 * showRewardedVideoIfLoaded, and both are posted to the UI thread. doLoadAd configures and loads
 * the ad into m_ad. On show, a reward listener forwards the earned amount and type. The content
 * callback sets m_adOpened on show and clears it on dismissal, along with m_ad. onPluginStop uses
 * m_adOpened to send rewardedVideoLeftApplication only while an ad is on screen.
 */
package net.brineza.plugins.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brineza.plugins.Utils;

public class AdMobRewardedVideoItem extends AdMobItem
{
    /**
     * Null until onAdLoaded runs; cleared on dismissal and destroy, so a null value means the next
     * load sends a request.
     */
    private RewardedAd m_ad;
    /**
     * True between onAdShowedFullScreenContent and onAdDismissedFullScreenContent.
     */
    private boolean m_adOpened = false;

    public AdMobRewardedVideoItem(long nativeRef)
    {
        super(nativeRef);
    }

    public void loadRewardedVideo()
    {
        // Runs on the UI thread, the same thread as the show task, so both tasks see m_ad in the
        // order they were posted.
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                doLoadAd();
            }
        });
    }

    public void showRewardedVideoIfLoaded()
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Without a loaded ad the show is skipped and no event reaches native code.
                if (m_ad != null)
                {
                    // A new reward listener is passed with each show, so a reward is tied to the
                    // show that earned it.
                    m_ad.show(Utils.getQtActivity(),
                            new OnUserEarnedRewardListener()
                            {
                                public void onUserEarnedReward(RewardItem rewardItem)
                                {
                                    log("onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                                    // The SDK's reward type is passed as the currency argument,
                                    // and the amount as an int; for example, a 10-coin reward
                                    // arrives as amount 10 with its type string.
                                    rewardedVideoRewarded(m_nativeRef, rewardItem.getAmount(), rewardItem.getType());
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onPluginDestroy()
    {
        super.onPluginDestroy();
        // Clearing the ad prevents a show after destroy; m_adOpened is left as it was.
        m_ad = null;
    }

    @Override
    public void onPluginStop()
    {
        super.onPluginStop();
        // A stop between shows is not reported, because m_adOpened is false then.
        if (m_adOpened)
        {
            rewardedVideoLeftApplication(m_nativeRef);
        }
    }

    private void doLoadAd()
    {
        // An ad that is already loaded is kept until it is shown. Loading again only repeats the
        // received event and does not request a new ad.
        if (m_ad == null)
        {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            List<String> testDeviceIds = new ArrayList<>();
            // One fixed id always comes first, and every id from native code is appended after it.
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            String[] testIds = getTestDeviceIds(m_nativeRef);
            testDeviceIds.addAll(Arrays.asList(testIds));

            // The native flag becomes either the TRUE or FALSE tag; the unspecified tag is not
            // used.
            int tagForChildDirectedTreatment = isChildDirectedTreatment(m_nativeRef) ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
            log("Tag for child directed treatment: " + (tagForChildDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE));
            log("Designed for families: " + isDesignedForFamilies(m_nativeRef));

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).setTagForChildDirectedTreatment(tagForChildDirectedTreatment).build();
            // The SDK keeps this configuration globally, so it also governs requests made later by
            // other items.
            MobileAds.setRequestConfiguration(requestConfiguration);

            RewardedAd.load(Utils.getQtActivity(), getAdUnitId(m_nativeRef), adRequestBuilder.build(), new RewardedAdLoadCallback()
            {
                public void onAdLoaded(RewardedAd ad)
                {
                    log("Rewarded video loaded");
                    m_ad = ad;

                    // The callback is installed before rewardedVideoReceived is sent, so a show
                    // that native code starts at once still reports its events.
                    m_ad.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                        }

                        public void onAdShowedFullScreenContent()
                        {
                            m_adOpened = true;
                            // Native code receives opened and then started, both when the ad
                            // appears; no separate start event from the SDK is used.
                            rewardedVideoOpened(m_nativeRef);
                            rewardedVideoStarted(m_nativeRef);
                        }

                        public void onAdDismissedFullScreenContent()
                        {
                            rewardedVideoClosed(m_nativeRef);
                            m_adOpened = false;
                            // A shown ad can't be shown again, so the next load requests a new one.
                            m_ad = null;
                        }

                        public void onAdImpression()
                        {
                        }
                    });
                    rewardedVideoReceived(m_nativeRef);
                }

                public void onAdFailedToLoad(LoadAdError adError)
                {
                    log("Rewarded video failed to load: " + adError);
                    // m_ad stays null after a failure, so another loadRewardedVideo call makes a
                    // fresh request.
                    rewardedVideoFailedToReceive(m_nativeRef);
                }
            });
        }
        else
        {
            rewardedVideoReceived(m_nativeRef);
        }
    }

    /**
     * Implemented in native code; each one takes the m_nativeRef of the item that raised the
     * event.
     */
    public static native void rewardedVideoReceived(long id);

    public static native void rewardedVideoLeftApplication(long id);

    public static native void rewardedVideoFailedToReceive(long id);

    public static native void rewardedVideoOpened(long id);

    public static native void rewardedVideoStarted(long id);

    public static native void rewardedVideoClosed(long id);

    public static native void rewardedVideoRewarded(long id, int amount, String currency);
}
