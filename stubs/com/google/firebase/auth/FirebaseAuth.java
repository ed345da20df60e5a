// Stand-in for Firebase Auth: accounts live in memory per FirebaseApp, no network. Tasks complete on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final Map<FirebaseApp, FirebaseAuth> s_instances = new IdentityHashMap<>();
    /** Accounts by email, or by "google:"/"token:" and the token that signs in to them. */
    final Map<String, FirebaseUser> m_accounts = new HashMap<>();
    private final List<AuthStateListener> m_listeners = new ArrayList<>();
    private FirebaseUser m_user;
    private int m_lastUid;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return s_instances.computeIfAbsent(app, a -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return m_user;
    }

    /** Calls the listener at once with the current state, and again on each sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        m_listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Accepts any password; real Firebase rejects one shorter than six characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return run(() -> signIn(claim(email, password, newUser(false))));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return run(() -> signIn(account(email, password)));
    }

    public Task<AuthResult> signInAnonymously() {
        return run(() -> signIn(newUser(true)));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Keys every credential by its secret as a Google token, email credentials included, and
        // creates the account on first use; real Firebase checks an email credential's password.
        return run(() -> signIn(stored("google:" + credential.m_secret)));
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        // Any token signs in and creates an account the first time; real Firebase rejects tokens
        // it cannot verify.
        return run(() -> signIn(stored("token:" + token)));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return run(() -> {
            if (!m_accounts.containsKey(email))
                throw new FirebaseException("No account for " + email);
            android.util.Log.d("FirebaseAuth", "password reset mail sent to " + email);
            return null;
        });
    }

    public void signOut() {
        m_user = null;
        changed();
    }

    <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Gives the user the email and password unless another account has that email. */
    FirebaseUser claim(String email, String password, FirebaseUser user) throws FirebaseException {
        if (m_accounts.containsKey(email))
            throw new FirebaseException("The email " + email + " is already in use");
        user.m_email = email;
        user.m_password = password;
        user.m_anonymous = false;
        m_accounts.put(email, user);
        return user;
    }

    private FirebaseUser account(String email, String password) throws FirebaseException {
        FirebaseUser user = m_accounts.get(email);
        if (user == null)
            throw new FirebaseException("No account for " + email);
        if (!user.m_password.equals(password))
            throw new FirebaseException("Wrong password for " + email);
        return user;
    }

    private FirebaseUser stored(String key) {
        return m_accounts.computeIfAbsent(key, k -> newUser(false));
    }

    private FirebaseUser newUser(boolean anonymous) {
        return new FirebaseUser(this, "uid" + ++m_lastUid, anonymous);
    }

    private AuthResult signIn(FirebaseUser user) {
        m_user = user;
        changed();
        return null;
    }

    private void changed() {
        for (AuthStateListener listener : new ArrayList<>(m_listeners))
            listener.onAuthStateChanged(this);
    }
}
