// Stand-in for the Firebase Storage SDK: sends the bytes in a few chunks over passes of the main looper,
// reporting progress after each, then stores them in the reference's file; a cancel before the end fails
// the task and stores nothing. No network.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int CHUNKS = 4;
    private final TaskCompletionSource<TaskSnapshot> m_source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> m_task = m_source.getTask();
    private final List<OnProgressListener<TaskSnapshot>> m_progressListeners = new ArrayList<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream m_sent = new ByteArrayOutputStream();
    private final StorageReference m_reference;
    private final byte[] m_bytes;

    public class TaskSnapshot {
        private final long m_transferred = m_sent.size();

        public long getBytesTransferred() {
            return m_transferred;
        }

        public long getTotalByteCount() {
            return m_bytes.length;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(m_reference);
        }
    }

    UploadTask(StorageReference reference, byte[] bytes) {
        m_reference = reference;
        m_bytes = bytes;
        m_handler.post(this::sendChunk);
    }

    private void sendChunk() {
        if (m_task.isComplete()) return;
        int chunk = Math.max(1, (m_bytes.length + CHUNKS - 1) / CHUNKS);
        m_sent.write(m_bytes, m_sent.size(), Math.min(chunk, m_bytes.length - m_sent.size()));
        TaskSnapshot snapshot = new TaskSnapshot();
        for (OnProgressListener<TaskSnapshot> listener : m_progressListeners)
            listener.onProgress(snapshot);
        if (m_sent.size() < m_bytes.length) {
            m_handler.post(this::sendChunk);
            return;
        }
        m_reference.m_file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(m_reference.m_file)) {
            m_sent.writeTo(out);
            m_source.setResult(snapshot);
        } catch (IOException e) {
            m_source.setException(e);
        }
    }

    public UploadTask addOnProgressListener(OnProgressListener<TaskSnapshot> listener) {
        m_progressListeners.add(listener);
        return this;
    }

    /**
     * Returns nothing and fails the task with a CancellationException. Firebase's cancel returns a
     * boolean that tells whether the task was cancelled, and it fails the task with a
     * StorageException.
     */
    public void cancel() {
        m_source.trySetException(new CancellationException("The upload was cancelled."));
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        m_task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        m_task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        m_task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        m_task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        m_task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        m_task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        m_task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return m_task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return m_task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return m_task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return m_task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return m_task.getResult(type);
    }

    @Override
    public Exception getException() {
        return m_task.getException();
    }
}
