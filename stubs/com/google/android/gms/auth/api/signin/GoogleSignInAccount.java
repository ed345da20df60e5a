// Stand-in for Google sign-in's account: just its ID token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String m_idToken;

    GoogleSignInAccount(String idToken) {
        m_idToken = idToken;
    }

    public String getIdToken() {
        return m_idToken;
    }
}
