// Stand-in for the Chartboost SDK's logging levels: only the level the project sets.
package com.chartboost.sdk.Libraries;

public class CBLogging
{
    public enum Level
    {
        NONE
    }
}
