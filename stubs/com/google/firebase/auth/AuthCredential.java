// Stand-in for Firebase Auth's credential: an email and password, or (email null) a Google ID token.
package com.google.firebase.auth;

public class AuthCredential {
    final String m_email;
    final String m_secret;

    AuthCredential(String email, String secret) {
        m_email = email;
        m_secret = secret;
    }
}
