// Stand-in for the Firebase Storage SDK: the app's bucket kept as a folder under its files directory, no network.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File m_bucketDir;

    private FirebaseStorage(File bucketDir) {
        m_bucketDir = bucketDir;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        String bucket = app.getOptions().getStorageBucket();
        if (bucket == null || bucket.isEmpty())
            throw new IllegalArgumentException("FirebaseApp " + app.getName() + " has no storage bucket");
        return new FirebaseStorage(new File(app.getApplicationContext().getFilesDir(), bucket));
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(m_bucketDir, path));
    }
}
