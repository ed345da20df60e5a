// Stand-in for Firebase Auth's sign-in result; the project only waits for it.
package com.google.firebase.auth;

public interface AuthResult {
}
