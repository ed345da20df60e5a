/*
 * Adds logging, preference and string helpers for plug-ins to the helper's Utils, and returns that
 * class's activity as a VPlayActivity.
 */
package net.brineza.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

import net.brineza.helper.VPlayActivity;

public class Utils extends net.brineza.helper.Utils
{
    public static VPlayActivity getVPlayActivity()
    {
        // The cast expects the stored activity to be a VPlayActivity; before one is created this
        // returns null.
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

    /** The app's own preferences. */
    public static SharedPreferences getSharedPreferences(Context context)
    {
        // The file is named after the package, so every caller gets the same file, kept private to
        // the app.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Joins the items with separator between them; null joins to "". */
    public static String join(Set<String> items, String separator)
    {
        // The order follows the set's iteration order, so {a, b} with ", " gives "a, b"; an empty
        // set also gives "".
        return items == null ? "" : String.join(separator, items);
    }
}
