/*
 * Records the read and write completions of FirebaseDatabaseItem in NativeSide, in the order the
 * item reports them and with every argument.
 */
package net.brineza.example;

import net.brineza.plugins.firebase.FirebaseDatabaseItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseDatabaseItem.class)
public class ShadowFirebaseDatabaseItem
{
    @Implementation
    public static void readCompleted(long handle, boolean success, String path, Object value, boolean listener, boolean isPublic, long callbackPtr)
    {
        // The value is kept as the object given, so a read's result can be inspected after the
        // run, not only printed.
        NativeSide.record("readCompleted", handle, success, path, value, listener, isPublic, callbackPtr);
    }

    @Implementation
    public static void writeCompleted(long handle, boolean success, String message, long callbackPtr)
    {
        NativeSide.record("writeCompleted", handle, success, message, callbackPtr);
    }
}
