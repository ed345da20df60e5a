/*
 * Records the upload progress and the upload result of FirebaseStorageItem in NativeSide, under
 * the handle of the upload.
 */
package net.brineza.example;

import net.brineza.plugins.firebase.FirebaseStorageItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseStorageItem.class)
public class ShadowFirebaseStorageItem
{
    /**
     * transferred and totalBytes are recorded as given, so progress is their ratio, for example 13
     * of 13 for the whole "hello storage" upload.
     */
    @Implementation
    public static void uploadProgress(long handle, long transferred, long totalBytes) { NativeSide.record("uploadProgress", handle, transferred, totalBytes); }
    @Implementation
    public static void uploadFinished(long handle, boolean success, String downloadUrl) { NativeSide.record("uploadFinished", handle, success, downloadUrl); }
}
