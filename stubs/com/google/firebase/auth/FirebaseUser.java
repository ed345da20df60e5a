// Stand-in for Firebase Auth's user: an account held in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth m_auth;
    private final String m_uid;
    String m_email;
    String m_password;
    boolean m_anonymous;

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        m_auth = auth;
        m_uid = uid;
        m_anonymous = anonymous;
    }

    public String getUid() {
        return m_uid;
    }

    public String getEmail() {
        return m_email;
    }

    public boolean isAnonymous() {
        return m_anonymous;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return m_auth.run(() -> new GetTokenResult("token-" + m_uid));
    }

    /** Adds an email and password to this user; fails when another account has the email. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return m_auth.run(() -> {
            m_auth.claim(credential.m_email, credential.m_secret, this);
            return null;
        });
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        return m_auth.run(() -> {
            m_auth.m_accounts.values().remove(this);
            if (m_auth.getCurrentUser() == this)
                m_auth.signOut();
            return null;
        });
    }
}
