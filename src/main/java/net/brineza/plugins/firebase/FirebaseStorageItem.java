/*
 * Uploads byte arrays to Firebase Storage and passes progress and the outcome to native code
 * through a handle. uploadFile returns an Upload at once, while the storage task is created later
 * on the Qt activity's UI thread. Upload.cancel also posts to that thread, so it sees the task
 * only once the upload runnable has run. On success a second task fetches the download URL before
 * uploadFinished is called; failures of either step report uploadFinished with false and a null
 * URL.
 */
package net.brineza.plugins.firebase;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

/**
 * Barebones Firebase Storage support: byte uploads only. Progress and the result go to native code
 * through the handle passed to uploadFile.
 */
public class FirebaseStorageItem extends AbstractPluginItem {
    private static final String TAG = FirebaseStorageItem.class.getSimpleName();
    private FirebaseStorage m_storage;

    /**
     * Reports byte counts taken straight from each task snapshot.
     */
    native private static void uploadProgress(long handle, long transferred, long totalBytes);

    native private static void uploadFinished(long handle, boolean success, String downloadUrl);

    public FirebaseStorageItem(long cHandle, String configId) {
        super(cHandle);
        Utils.log(TAG, "FirebaseStorageItem initialized");
        try {
            FirebaseApp app = FirebaseConfigItem.getFirebaseApp(configId);
            // If this fails m_storage stays null, and uploadFile then reports a failed upload and
            // returns an Upload whose task is never set.
            m_storage = FirebaseStorage.getInstance(app);
        }
        catch(Exception e) {
            Log.w("Firebase Plugin","Could not initialize Firebase Storage - please update google-services.json or check your FirebaseConfig values.",e);
        }
    }

    @Override
    public void onPluginStart() {
        Utils.log(TAG, "FirebaseStorage: PLUGIN STARTED");
        super.onPluginStart();
    }

    @Override
    public void onPluginStop() {
        Utils.log(TAG, "FirebaseStorage: PLUGIN STOP");
        super.onPluginStop();
    }

    /**
     * The handle is echoed back in every native callback for this upload. When storage failed to
     * initialize, uploadFinished is called synchronously before the Upload is returned.
     */
    public Upload uploadFile(final long handle, final byte[] data, final String remotePath) {
        final Upload upload = new Upload();
        if (m_storage == null) {
            uploadFinished(handle, false, null);
            return upload;
        }
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Create a storage reference from our app
                StorageReference storageRef = m_storage.getReference(remotePath);
                // Assigned inside the runnable, so task stays null until the UI thread runs this;
                // a cancel that runs earlier finds null and only logs.
                upload.task = storageRef.putBytes(data);
                upload.task.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        Utils.log(TAG, "FirebaseStorage: onProgress: "+taskSnapshot.getBytesTransferred()+"/"+taskSnapshot.getTotalByteCount());
                        uploadProgress(handle, taskSnapshot.getBytesTransferred(), taskSnapshot.getTotalByteCount());
                    }
                }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                        // Failure is reported by the failure listener below, so this branch
                        // handles success only. The download URL is fetched in a second task, an
                        // empty string is sent if it has no URI, and a failed fetch fails the upload.
                        if (task.isSuccessful()) {
                            Utils.log(TAG, "FirebaseStorage: onComplete: " + task.getResult());
                            // The URL comes from the uploaded file's metadata reference, so it
                            // points at the stored object rather than the reference built from
                            // remotePath.
                            Task<Uri> downloadUrlTask = task.getResult().getMetadata().getReference().getDownloadUrl();
                            downloadUrlTask.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    uploadFinished(handle, true, uri == null ? "":uri.toString());
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    uploadFinished(handle, false, null);
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Fires for a failed upload, while the URL-fetch failure above is reported
                        // separately, so each path calls uploadFinished once.
                        uploadFinished(handle, false, null);
                        Utils.log(TAG, "FirebaseStorage: onFailure: " + e);
                    }
                });
            }
        });
        return upload;
    }

    /**
     * Returned to the caller so an upload can be cancelled later; the task field is written and
     * read only on the UI thread.
     */
    public static class Upload
    {
        public UploadTask task;

        /**
         * Posts to the UI thread so the null check and cancel are ordered after the runnable in
         * uploadFile that sets the task, when that runnable was queued first.
         */
        public void cancel() {
            Utils.getQtActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(task != null) {
                        task.cancel();
                    }
                    else {
                        Utils.log(TAG, "Upload.cancel() called but task == null");
                    }
                }
            });
        }
    }
}
