// Stand-in for Firebase Auth's Google provider: the credential holds the Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(null, idToken);
    }
}
