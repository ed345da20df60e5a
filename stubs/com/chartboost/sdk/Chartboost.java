// Stand-in for the Chartboost SDK: no network, no ad views. After startWithAppId a cached location
// is ready on a later pass of the main looper; a shown one stays on screen until a back press.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    private static final char REWARDED_VIDEO = 'R', INTERSTITIAL = 'I', MORE_APPS = 'M';
    private static final int REWARD = 10;
    private static Activity s_activity;
    private static ChartboostDelegate s_delegate = new ChartboostDelegate() {};
    private static final Set<String> s_cached = new HashSet<>();
    /** Kind and location of the ad on screen, or null. */
    private static String s_shown;

    /**
     * Only stores the activity; appId and appSignature are ignored, whereas the real SDK starts
     * its session with them.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        s_activity = activity;
    }

    /**
     * Empty here, so the level has no effect; the real SDK applies it.
     */
    public static void setLoggingLevel(CBLogging.Level level)
    {
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        s_delegate = delegate;
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest)
    {
    }

    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay)
    {
    }

    public static void setShouldPrefetchVideoContent(boolean shouldPrefetch)
    {
    }

    public static boolean hasRewardedVideo(String location) { return s_cached.contains(REWARDED_VIDEO + location); }
    public static boolean hasInterstitial(String location) { return s_cached.contains(INTERSTITIAL + location); }
    public static boolean hasMoreApps(String location) { return s_cached.contains(MORE_APPS + location); }

    public static void cacheRewardedVideo(String location) { cache(REWARDED_VIDEO, location); }
    public static void cacheInterstitial(String location) { cache(INTERSTITIAL, location); }
    public static void cacheMoreApps(String location) { cache(MORE_APPS, location); }

    public static void showRewardedVideo(String location) { show(REWARDED_VIDEO, location); }
    public static void showInterstitial(String location) { show(INTERSTITIAL, location); }
    public static void showMoreApps(String location) { show(MORE_APPS, location); }

    /** Closes the ad on screen and answers true, or answers false when none is shown. */
    public static boolean onBackPressed()
    {
        if (s_shown == null)
            return false;
        char kind = s_shown.charAt(0);
        String location = s_shown.substring(1);
        s_shown = null;
        switch (kind)
        {
            case REWARDED_VIDEO:
                s_delegate.didCompleteRewardedVideo(location, REWARD);
                s_delegate.didDismissRewardedVideo(location);
                s_delegate.didCloseRewardedVideo(location);
                break;
            case INTERSTITIAL:
                s_delegate.didDismissInterstitial(location);
                s_delegate.didCloseInterstitial(location);
                break;
            default:
                s_delegate.didDismissMoreApps(location);
                s_delegate.didCloseMoreApps(location);
        }
        return true;
    }

    /**
     * Fills the cache on the main looper without any request, so once started, caching cannot
     * fail; the real SDK fetches the ad and can report a load failure.
     */
    private static void cache(final char kind, final String location)
    {
        if (s_activity == null)
        {
            failToLoad(kind, location, CBImpressionError.NOT_STARTED);
            return;
        }
        if (kind == INTERSTITIAL && !s_delegate.shouldRequestInterstitial(location)
                || kind == MORE_APPS && !s_delegate.shouldRequestMoreApps(location))
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                s_cached.add(kind + location);
                if (kind == REWARDED_VIDEO)
                    s_delegate.didCacheRewardedVideo(location);
                else if (kind == INTERSTITIAL)
                    s_delegate.didCacheInterstitial(location);
                else
                    s_delegate.didCacheMoreApps(location);
            }
        });
    }

    private static void show(char kind, String location)
    {
        if (s_activity == null || !s_cached.contains(kind + location))
        {
            failToLoad(kind, location, s_activity == null ? CBImpressionError.NOT_STARTED : CBImpressionError.NO_AD_CACHED);
            return;
        }
        if (kind == REWARDED_VIDEO ? !s_delegate.shouldDisplayRewardedVideo(location)
                : kind == INTERSTITIAL ? !s_delegate.shouldDisplayInterstitial(location)
                : !s_delegate.shouldDisplayMoreApps(location))
            return;
        s_cached.remove(kind + location);
        s_shown = kind + location;
        if (kind == REWARDED_VIDEO)
        {
            s_delegate.willDisplayVideo(location);
            s_delegate.didDisplayRewardedVideo(location);
        }
        else if (kind == INTERSTITIAL)
            s_delegate.didDisplayInterstitial(location);
        else
            s_delegate.didDisplayMoreApps(location);
    }

    private static void failToLoad(char kind, String location, CBImpressionError error)
    {
        if (kind == REWARDED_VIDEO)
            s_delegate.didFailToLoadRewardedVideo(location, error);
        else if (kind == INTERSTITIAL)
            s_delegate.didFailToLoadInterstitial(location, error);
        else
            s_delegate.didFailToLoadMoreApps(location, error);
    }
}
