package net.brineza.helper;

import android.app.Activity;
import android.view.ViewGroup;

public class Utils
{
    /** Set by VPlayActivity when it is created. */
    static Activity s_qtActivity;

    public static Activity getQtActivity()
    {
        return s_qtActivity;
    }

    /** The constant of enumClass with that ordinal, or fallback when the ordinal is out of range. */
    public static <E extends Enum<E>> E enumByOrdinal(Class<E> enumClass, int ordinal, E fallback)
    {
        E[] values = enumClass.getEnumConstants();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    /** The view group of a fragment hosting the app's content; this app has none, so null. */
    public static ViewGroup getFragmentView()
    {
        return null;
    }
}
