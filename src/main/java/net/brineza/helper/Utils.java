package net.brineza.helper;

import android.app.Activity;

public class Utils
{
    /** Set by VPlayActivity when it is created. */
    static Activity s_qtActivity;

    public static Activity getQtActivity()
    {
        return s_qtActivity;
    }
}
