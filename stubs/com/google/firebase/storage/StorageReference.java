// Stand-in for the Firebase Storage SDK: a reference is the file that holds the object in the bucket's folder, no network.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    final File m_file;

    StorageReference(File file) {
        m_file = file;
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes);
    }

    public Task<Uri> getDownloadUrl() {
        if (!m_file.isFile())
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + m_file));
        return Tasks.forResult(Uri.fromFile(m_file));
    }
}
