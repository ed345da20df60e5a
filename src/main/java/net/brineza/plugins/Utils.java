package net.brineza.plugins;

import android.util.Log;

import net.brineza.helper.VPlayActivity;

public class Utils extends net.brineza.helper.Utils
{
    public static VPlayActivity getVPlayActivity()
    {
        return (VPlayActivity) getQtActivity();
    }

    public static void log(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void loge(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
