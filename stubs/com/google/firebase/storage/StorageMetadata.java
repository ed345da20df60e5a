// Stand-in for the Firebase Storage SDK: metadata of a stored object, only its reference.
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference m_reference;

    StorageMetadata(StorageReference reference) {
        m_reference = reference;
    }

    public StorageReference getReference() {
        return m_reference;
    }
}
