/* Stand-in for the Firebase Realtime Database's error (see FirebaseDatabase). */
package com.google.firebase.database;

public class DatabaseError {
    private final String m_message;

    DatabaseError(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + m_message;
    }
}
