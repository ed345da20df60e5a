/*
 * Connects one AdMob interstitial to native code identified by m_nativeRef, with every outcome
 * reported back through the static native methods at the bottom. Native code calls
 * loadInterstitial and then showInterstitialIfLoaded, and both are posted to the UI thread.
 * doLoadAd builds the request settings from values it asks native code for, then stores the loaded
 * ad in m_interstitialAd. Showing the ad sets m_adOpened, and dismissing it clears both fields.
 * onPluginStop reads m_adOpened to decide whether to send interstitialLeftApplication.
 */
package net.brineza.plugins.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brineza.plugins.Utils;

public class AdMobInterstitialItem extends AdMobItem
{
    /**
     * Set only in onAdLoaded and cleared on dismissal or destroy; null means the next load makes a
     * request and a show does nothing.
     */
    private InterstitialAd m_interstitialAd;
    /**
     * True from the moment the ad is shown until it is dismissed; onPluginStop reads it.
     */
    private boolean m_adOpened = false;

    public AdMobInterstitialItem(long nativeRef)
    {
        super(nativeRef);
    }

    public void loadInterstitial()
    {
        log("loadInterstitial() called");
        // Posted to the UI thread so that loading and the later show touch m_interstitialAd on the
        // same thread.
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                doLoadAd();
            }
        });
    }

    @Override
    public void onPluginDestroy()
    {
        super.onPluginDestroy();
        // Drops the held ad so it can't be shown after destroy.
        m_interstitialAd = null;
    }

    @Override
    public void onPluginStop()
    {
        super.onPluginStop();
        // Only a stop that arrives while the ad is on screen is reported; a stop between shows
        // sends nothing.
        if (m_adOpened)
        {
            interstitialLeftApplication(m_nativeRef);
        }
    }

    private void doLoadAd()
    {
        log("Load interstitial...");
        // A loaded ad is kept until it is shown. While one is held, no new request is made and
        // native code is just told again that an ad is received.
        if (m_interstitialAd == null)
        {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // The list starts with one fixed id and then appends every id native code returns, so
            // the fixed id is always included.
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            String[] testIds = getTestDeviceIds(m_nativeRef);
            testDeviceIds.addAll(Arrays.asList(testIds));

            // Native code's flag maps to the SDK's TRUE or FALSE tag; the unspecified tag is never
            // used.
            int tagForChildDirectedTreatment = isChildDirectedTreatment(m_nativeRef) ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
            log("Tag for child directed treatment: " + (tagForChildDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE));
            log("Designed for families: " + isDesignedForFamilies(m_nativeRef));

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).setTagForChildDirectedTreatment(tagForChildDirectedTreatment).build();
            // This configuration is global to the SDK, so it governs every ad request made after
            // it, not only this one.
            MobileAds.setRequestConfiguration(requestConfiguration);

            InterstitialAd.load(Utils.getQtActivity(), getAdUnitId(m_nativeRef), adRequestBuilder.build(), new InterstitialAdLoadCallback()
            {
                public void onAdLoaded(InterstitialAd ad)
                {
                    log("Interstitial loaded");
                    m_interstitialAd = ad;

                    // The content callback is attached before interstitialReceived is sent, so a
                    // show that native code starts right away already reports open and close.
                    m_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                        }

                        public void onAdShowedFullScreenContent()
                        {
                            m_adOpened = true;
                            interstitialOpened(m_nativeRef);
                        }

                        public void onAdDismissedFullScreenContent()
                        {
                            interstitialClosed(m_nativeRef);
                            m_adOpened = false;
                            // A shown ad can't be shown again, so the next load requests a new one.
                            m_interstitialAd = null;
                        }

                        public void onAdImpression()
                        {
                        }
                    });
                    interstitialReceived(m_nativeRef);
                }

                public void onAdFailedToLoad(LoadAdError adError)
                {
                    log("Interstitial failed: " + adError);
                    // m_interstitialAd stays null, so calling loadInterstitial again makes a fresh
                    // request.
                    interstitialFailedToReceive(m_nativeRef);
                }
            });
        }
        else
        {
            interstitialReceived(m_nativeRef);
        }
    }

    public void showInterstitialIfLoaded()
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With no ad held the call is dropped and native code gets no event, which is why
                // a show must follow interstitialReceived.
                if (m_interstitialAd != null)
                {
                    m_interstitialAd.show(Utils.getQtActivity());
                }
            }
        });
    }

    /**
     * Implemented in native code; each one takes the m_nativeRef of the item that raised the
     * event.
     */
    public static native void interstitialReceived(long id);

    public static native void interstitialLeftApplication(long id);

    public static native void interstitialFailedToReceive(long id);

    public static native void interstitialOpened(long id);

    public static native void interstitialClosed(long id);
}
