// Stand-in for the Chartboost SDK's errors: the stand-in's own impression and click errors.
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError
    {
        NOT_STARTED,
        NO_AD_CACHED
    }

    public enum CBClickError
    {
        CLICK_NOT_RECORDED
    }
}
