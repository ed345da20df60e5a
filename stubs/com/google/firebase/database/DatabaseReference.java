/* Stand-in for the Firebase Realtime Database's reference (see FirebaseDatabase). */
package com.google.firebase.database;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(m_database, m_path + "/" + path);
    }

    /** Stores the value on the main looper, then tells the listeners at, below or above this path. */
    public void setValue(Object value, final CompletionListener listener) {
        final Object node;
        try {
            node = FirebaseDatabase.toNode(value);
        } catch (DatabaseException e) {
            post(() -> listener.onComplete(new DatabaseError(e.getMessage()), this));
            return;
        }
        post(() -> {
            m_database.set(m_path, node);
            listener.onComplete(null, this);
            String here = "/" + String.join("/", keys(m_path)) + "/";
            for (Registration r : new java.util.ArrayList<>(m_database.m_listeners)) {
                String there = "/" + String.join("/", keys(r.query.m_path)) + "/";
                if (here.startsWith(there) || there.startsWith(here)) r.query.deliver(r.listener);
            }
        });
    }
}
