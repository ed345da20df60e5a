/*
 * Bridges the static Chartboost SDK to one native object identified by m_nativeRef. Native code
 * first calls componentComplete, which starts the SDK with the app id and signature and installs
 * the delegate on the UI thread. After that it asks for interstitials, rewarded videos or
 * more-apps pages by location, using a has, cache and show call for each kind. Every SDK event
 * then comes back through the delegate to one of four native entry points, each called with the
 * callback name as a string and the location. Cache, show and setting calls are posted to the UI
 * thread, while has calls run on the caller's thread.
 */
package net.brineza.plugins.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class ChartboostItem extends AbstractPluginItem
{
    public ChartboostItem(long nativeRef)
    {
        super(nativeRef);
        log("ChartboostItem initialized");
    }

    /**
     * Turns every SDK delegate event into a native call with a fixed callback name plus the
     * location; native code tells events apart by that name string, so renaming one breaks the
     * match on the native side.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate()
    {
        @Override
        public void didCacheInterstitial(String location)
        {
            nativeCallback(m_nativeRef, "interstitialCached", location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            // Load and click failures go to nativeErrorCallback with the enum constant's name, for
            // example the string of the impression error, not its ordinal.
            nativeErrorCallback(m_nativeRef, "interstitialFailedToLoad", location, error.name());
        }

        @Override
        public void didDismissInterstitial(String location)
        {
            nativeCallback(m_nativeRef, "interstitialDismissed", location);
        }

        @Override
        public void didCloseInterstitial(String location)
        {
            nativeCallback(m_nativeRef, "interstitialClosed", location);
        }

        @Override
        public void didClickInterstitial(String location)
        {
            nativeCallback(m_nativeRef, "interstitialClicked", location);
        }

        @Override
        public void didDisplayInterstitial(String location)
        {
            nativeCallback(m_nativeRef, "interstitialDisplayed", location);
        }

        @Override
        public void didCacheMoreApps(String location)
        {
            nativeCallback(m_nativeRef, "moreAppsCached", location);
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
        {
            nativeErrorCallback(m_nativeRef, "moreAppsFailedToLoad", location, error.name());
        }

        @Override
        public void didDismissMoreApps(String location)
        {
            nativeCallback(m_nativeRef, "moreAppsDismissed", location);
        }

        @Override
        public void didCloseMoreApps(String location)
        {
            nativeCallback(m_nativeRef, "moreAppsClosed", location);
        }

        @Override
        public void didClickMoreApps(String location)
        {
            nativeCallback(m_nativeRef, "moreAppsClicked", location);
        }

        @Override
        public void didDisplayMoreApps(String location)
        {
            nativeCallback(m_nativeRef, "moreAppsDisplayed", location);
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error)
        {
            nativeErrorCallback(m_nativeRef, "recordClickFailed", location, error.name());
        }

        @Override
        public void didCacheRewardedVideo(String location)
        {
            nativeCallback(m_nativeRef, "rewardedVideoCached", location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
        {
            nativeErrorCallback(m_nativeRef, "rewardedVideoFailedToLoad", location, error.name());
        }

        @Override
        public void didDismissRewardedVideo(String location)
        {
            nativeCallback(m_nativeRef, "rewardedVideoDismissed", location);
        }

        @Override
        public void didCloseRewardedVideo(String location)
        {
            nativeCallback(m_nativeRef, "rewardedVideoClosed", location);
        }

        @Override
        public void didClickRewardedVideo(String location)
        {
            nativeCallback(m_nativeRef, "rewardedVideoClicked", location);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward)
        {
            // Only this event carries a number: the reward is forwarded unchanged as the int
            // parameter.
            nativeIntCallback(m_nativeRef, "rewardedVideoCompleted", location, reward);
        }

        @Override
        public void didDisplayRewardedVideo(String location)
        {
            nativeCallback(m_nativeRef, "rewardedVideoDisplayed", location);
        }

        @Override
        public void willDisplayVideo(String location)
        {
            // The video-display event is reported under a rewardedVideo name even though the SDK
            // does not say which kind of video is being shown.
            nativeCallback(m_nativeRef, "rewardedVideoDisplaying", location);
        }

        @Override
        public boolean shouldRequestMoreApps(String location)
        {
            // The should methods return native code's answer directly, so native code decides
            // whether the SDK may request or display content at that location.
            return nativeBoolCallback(m_nativeRef, "shouldRequestMoreApps", location);
        }

        @Override
        public boolean shouldDisplayMoreApps(String location)
        {
            return nativeBoolCallback(m_nativeRef, "shouldDisplayMoreApps", location);
        }

        @Override
        public boolean shouldRequestInterstitial(String location)
        {
            return nativeBoolCallback(m_nativeRef, "shouldRequestInterstitial", location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location)
        {
            return nativeBoolCallback(m_nativeRef, "shouldDisplayInterstitial", location);
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location)
        {
            return nativeBoolCallback(m_nativeRef, "shouldDisplayRewardedVideo", location);
        }
    };

    /**
     * Must run before the cache and show calls, because the SDK is started only here.
     */
    public void componentComplete(final String appId, final String appSignature)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log("Init Chartboost with app id:" + appId);
                // The delegate is set right after starting the SDK in the same UI-thread task;
                // nothing else in this class sets it, so no events reach native code before this
                // task runs.
                Chartboost.startWithAppId(Utils.getQtActivity(), appId, appSignature);
                // Sets the SDK's own logging to NONE; this class's log calls are separate from it.
                Chartboost.setLoggingLevel(CBLogging.Level.NONE);
                Chartboost.setDelegate(delegate);
            }
        });
    }

    public void onPluginStart()
    {
        super.onPluginStart();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    public void onPluginResume()
    {
        super.onPluginResume();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    public void onPluginPause()
    {
        super.onPluginPause();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    public void onPluginStop()
    {
        super.onPluginStop();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    public void onPluginDestroy()
    {
        super.onPluginDestroy();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    @Override
    public boolean onPluginBackPressed()
    {
        // If Chartboost consumes the back press, the superclass handler is skipped because the ||
        // stops at the first true value.
        return Chartboost.onBackPressed() || super.onPluginBackPressed();
    }

    public boolean hasRewardedVideo(String location)
    {
        // Runs directly on the calling thread, unlike the cache and show calls, so its answer
        // reflects only cache requests that the UI thread has already run.
        return Chartboost.hasRewardedVideo(location);
    }

    public void cacheRewardedVideo(final String location)
    {
        // Posted to the UI thread, so the call returns before caching starts; completion arrives
        // later as rewardedVideoCached or rewardedVideoFailedToLoad through the delegate.
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.cacheRewardedVideo(location);
            }
        });
    }

    public void showRewardedVideo(final String location)
    {
        // The show is queued too; whether it appears is reported through the display and dismiss
        // events, and shouldDisplayRewardedVideo lets native code refuse it.
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.showRewardedVideo(location);
            }
        });
    }

    public boolean hasInterstitial(String location)
    {
        return Chartboost.hasInterstitial(location);
    }

    public void cacheInterstitial(final String location)
    {
        // Caching completes asynchronously and ends in interstitialCached or
        // interstitialFailedToLoad.
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.cacheInterstitial(location);
            }
        });
    }

    public void showInterstitial(final String location)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.showInterstitial(location);
            }
        });
    }

    public boolean hasMoreApps(String location)
    {
        return Chartboost.hasMoreApps(location);
    }

    public void cacheMoreApps(final String location)
    {
        // Completion ends in moreAppsCached or moreAppsFailedToLoad.
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.cacheMoreApps(location);
            }
        });
    }

    public void showMoreApps(final String location)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.showMoreApps(location);
            }
        });
    }

    public void setShouldRequestInterstitialsInFirstSession(final boolean shouldRequest)
    {
        // The setters below are posted to the UI thread like the other SDK calls, so they take
        // effect after any SDK calls posted before them.
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.setShouldRequestInterstitialsInFirstSession(shouldRequest);
            }
        });
    }

    public void setShouldDisplayLoadingViewForMoreApps(final boolean shouldDisplay)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.setShouldDisplayLoadingViewForMoreApps(shouldDisplay);
            }
        });
    }

    public void setShouldPrefetchVideoContent(final boolean shouldPrefetch)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.setShouldPrefetchVideoContent(shouldPrefetch);
            }
        });
    }

    /**
     * The four native entry points differ only in the extra value they carry: none, a boolean
     * answer, an int or an error name.
     */
    private static native void nativeCallback(long dataId, String callbackName, String location);

    private static native boolean nativeBoolCallback(long dataId, String callbackName, String location);

    private static native void nativeIntCallback(long dataId, String callbackName, String location, int param);

    private static native void nativeErrorCallback(long dataId, String callbackName, String location, String error);
}
