/*
 * Bridges Firebase Authentication to native code: each sign-in, registration, password reset and
 * deletion request goes to a FirebaseAuth bound to the app that FirebaseConfigItem registered, and
 * outcomes come back through the static native methods keyed by m_nativeRef. Successful sign-ins
 * are not reported by the completion handlers; the shared auth-state listener reports them, and
 * only while m_sendAuthSignal is true. Failures and rejected calls are reported directly with
 * loggedIn or userRegistered. Login methods set the flag and re-register the listener before
 * starting, onPluginStart clears the flag, and onPluginStop detaches the listener. If construction
 * could not get a FirebaseAuth, mAuth stays null and every operation returns without doing
 * anything.
 */
package net.brineza.plugins.firebase;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseException;

import net.brineza.helper.IPluginActivityAdapter;
import net.brineza.helper.VPlayHelper;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FirebaseAuthItem extends AbstractPluginItem {
    private static final String TAG = "FirebaseAuth";

    /**
     * Request code passed to startActivityForResult for the Google account picker and compared in
     * the activity-result listener, so results of other activities are not read as Google
     * sign-ins.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 326;

    // Firebase instance variables
    private FirebaseAuth mAuth;

    /**
     * Gates the listener's native signals: true after construction and before each login or
     * registration, false after onPluginStart, so the immediate callback that re-registering
     * triggers on start sends nothing.
     */
    private boolean m_sendAuthSignal;

    private FirebaseAuth.AuthStateListener mAuthListener;

    public FirebaseAuthItem(long nativeRef, String firebaseID)
    {
        super(nativeRef);

        Utils.log(TAG, "FirebaseItem initialized");

        // Set so the first listener callback after it is attached below reports a user who is
        // already signed in, such as a session Firebase restored.
        m_sendAuthSignal = true;

        // Initialize Firebase Auth
        FirebaseApp firebaseApp = null;
        // The app lookup throws IllegalStateException when no app with that ID was initialized;
        // the early return then leaves mAuth and mAuthListener null, which the methods check
        // before use.
        try
        {
            firebaseApp = FirebaseConfigItem.getFirebaseApp(firebaseID);
            mAuth = FirebaseAuth.getInstance(firebaseApp);
        }catch (DatabaseException | IllegalStateException e)
        {
            Log.w("Firebase Plugin", "Could not initialize FirebaseAuth - please update google-services.json or check your FirebaseConfig values.");
            return;
        }

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // A signed-in user with the flag set is reported as a successful login with its
                // anonymity, then its email and UID, then its ID token once fetched; a null user
                // is only logged, so sign-out sends nothing to native code.
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if(user != null)
                {
                    Utils.log(TAG, "Firebase Plugin: User signed_in:" + user.getUid());
                    if (m_sendAuthSignal)
                    {
                        loggedIn(m_nativeRef, true, user.isAnonymous(), "");
                        setEmail(m_nativeRef, user.getEmail());
                        setUserId(m_nativeRef, user.getUid());

                        // Passing false returns the cached token unless it has expired; the token
                        // arrives after the login, email and ID signals, and a failed fetch leaves
                        // native code without a token.
                        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(Task<GetTokenResult> task) {
                                if(task.isSuccessful())
                                    setUserToken(m_nativeRef, task.getResult().getToken());
                                else
                                    Log.w("Firebase Plugin", "Could not fetch FirebaseAuth user token", task.getException());
                            }
                        });
                    }
                }else
                {
                    Utils.log(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };

        // Firebase Auth listener
        mAuth.addAuthStateListener(mAuthListener);

    }

    @Override
    public void onPluginStart()
    {
        Utils.log(TAG, "PLUGIN STARTED");

        super.onPluginStart();
        if(mAuth == null)
            return;

        // Re-adding the listener makes Firebase call it with the current state; with the flag
        // cleared that call only logs.
        m_sendAuthSignal = false;
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onPluginStop()
    {
        Utils.log(TAG, "PLUGIN STOP");

        super.onPluginStop();
        if(mAuth == null)
            return;

        // Detaching stops native signals while the plugin is stopped; onPluginStart attaches the
        // listener again.
        if(mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }

    public void registerUser(final String email, final String password)
    {
        if(mAuth == null)
            return;

        Utils.log(TAG, "registerUser:" + email);

        // Only a signed-in non-anonymous user blocks registration; an anonymous user is upgraded
        // below by linking credentials to it.
        if(mAuth.getCurrentUser() != null && !mAuth.getCurrentUser().isAnonymous())
        {
            Log.w("Firebase Plugin", "Firebase Registration Failed: Already authenticated!");
            userRegistered(m_nativeRef, false, "Already authenticated!");
            return;
        }

        // Empty or null email or password is rejected before Firebase is contacted.
        if(email == null || email.length() == 0 || password == null || password.length() == 0)
        {
            Log.w("Firebase Plugin", "Firebase Registration Failed: No email or password set!");
            userRegistered(m_nativeRef, false, "No email or password set!");
            return;
        }

        // The flag and listener are reset first so the sign-in that creating an account causes is
        // reported by the listener as a login.
        m_sendAuthSignal = true;
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);

        // Check whether we already automatically logged in as Anonymous user
        final boolean isRegistration = mAuth.getCurrentUser() == null;

        // Shared by both branches: failure reports userRegistered false with Firebase's message;
        // success reports userRegistered true, and for a linked anonymous account also the email
        // and a non-anonymous login, since linking does not sign a new user in.
        OnCompleteListener<AuthResult> regListener = new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if(!task.isSuccessful())
                {
                    Log.w("Firebase Plugin", "Firebase Registration Failed: "+task.getException().getMessage());
                    userRegistered(m_nativeRef, false, task.getException().getMessage());
                    return;
                }

                userRegistered(m_nativeRef, true, "User successfully registered.");

                if(!isRegistration) {
                    setEmail(m_nativeRef, email);
                    loggedIn(m_nativeRef, true, false, "");
                }
            }
        };

        // For example, with no current user a new account is created; after loginUserAnonymously,
        // the email credential is linked to that anonymous user, which keeps its UID.
        if(isRegistration)
        {
            mAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(Utils.getQtActivity(), regListener);
        }else
        {
            // If automatically logged in as Anonymous, just attach credentials to account instead of creating new one
            mAuth.getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential(email, password))
                    .addOnCompleteListener(Utils.getQtActivity(), regListener);
        }

    }

    public void loginUser(String email, String password)
    {
        if(mAuth == null)
            return;

        // Any current user, anonymous included, makes login fail, unlike registerUser; a caller
        // must sign out first.
        if(mAuth.getCurrentUser() != null)
        {
            Log.w("Firebase Plugin", "Firebase Login Failed: Already authenticated!");
            loggedIn(m_nativeRef, false, false,  "Already authenticated!");
            return;
        }

        if(email == null || email.length() == 0 || password == null || password.length() == 0)
        {
            Log.w("Firebase Plugin", "Firebase Login Failed: No email or password set!");
            loggedIn(m_nativeRef, false, false,"No email or password set!");
            return;
        }

        m_sendAuthSignal = true;
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);

        // Only failure is handled here; success reaches native code through the auth-state
        // listener as a login with email, UID and token.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Utils.log(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Plugin", "Firebase Email/Password Login Failed: "+task.getException().getMessage());
                            loggedIn(m_nativeRef, false, false, task.getException().getMessage());
                        }
                    }
                });
    }

    public void loginUserAnonymously()
    {
        if(mAuth == null)
            return;

        if(mAuth.getCurrentUser() != null)
        {
            Log.w("Firebase Plugin", "Firebase anonymous Login Failed: Already authenticated!");
            loggedIn(m_nativeRef, false, false,  "Already authenticated!");
            return;
        }

        m_sendAuthSignal = true;
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);

        // As with email login, success is reported by the listener, here with anonymous set to
        // true.
        mAuth.signInAnonymously()
                .addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Utils.log(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Plugin", "Firebase Anonymous Login Failed: "+task.getException().getMessage());
                            loggedIn(m_nativeRef, false, true, task.getException().getMessage());
                        }
                    }
                });
    }

    public void loginUserWithGoogle(String googleAppID)
    {
        if(mAuth == null)
            return;

        if(mAuth.getCurrentUser() != null)
        {
            Log.w("Firebase Plugin", "Firebase Google Login Failed: Already authenticated!");
            loggedIn(m_nativeRef, false, false,"Already authenticated!");
            return;
        }

        // Handles the account picker's result: any result with the matching request code is
        // parsed, and a cancelled or failed picker surfaces as ApiException and is reported as a
        // failed login. removeSelf runs after every result, whether the request code matched or
        // not.
        IPluginActivityAdapter resultListener = new IPluginActivityAdapter() {
            @Override
            public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        // The Google ID token becomes a Firebase credential with no access token.
                        // The flag is set here, but unlike the other logins the listener is not
                        // re-registered.
                        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                        m_sendAuthSignal = true;
                        mAuth.signInWithCredential(credential)
                                .addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        Utils.log(TAG, "signInWithGoogle:onComplete:" + task.isSuccessful());

                                        if (!task.isSuccessful()) {
                                            Log.w("Firebase Plugin", "Firebase Google Login Failed: " + task.getException().getMessage());
                                            loggedIn(m_nativeRef, false, true, task.getException().getMessage());
                                        }
                                    }
                                });

                    } catch (ApiException e) {
                        // Google Sign In failed, update UI appropriately
                        Log.w("Firebase Plugin", "Firebase Google Login Failed: " + e.getMessage());
                        loggedIn(m_nativeRef, false, true, e.getMessage());
                    }
                }
                removeSelf();
            }
        };

        // Registered before the picker starts so the picker's result can reach it.
        VPlayHelper.getInstance().addPluginActivityListener(resultListener);


        // requestIdToken makes the picker return an ID token for googleAppID, which the handler
        // above needs to build the credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleAppID)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(Utils.getQtActivity(), gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        Utils.getQtActivity().startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
    }

    public void loginUserWithToken(String token)
    {
        if(mAuth == null)
            return;

        if(mAuth.getCurrentUser() != null)
        {
            Log.w("Firebase Plugin", "Firebase Login with token Failed: Already authenticated!");
            loggedIn(m_nativeRef, false, false,  "Already authenticated!");
            return;
        }

        m_sendAuthSignal = true;
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);

        // Success is again reported by the listener; only failure is handled in this callback.
        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Utils.log(TAG, "signInWithToken:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Plugin", "Firebase Token Login Failed: "+task.getException().getMessage());
                            loggedIn(m_nativeRef, false, true, task.getException().getMessage());
                        }
                    }
                });
    }

    private void sendPasswordResetMail(String email)
    {
        if(mAuth == null)
            return;

        // Reports its outcome only through passwordResetEmailSent, with Firebase's message on
        // failure; the auth state does not change, so the listener is not involved.
        mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(!task.isSuccessful())
                    passwordResetEmailSent(m_nativeRef, false, task.getException().getMessage());
                else
                    passwordResetEmailSent(m_nativeRef, true, "Password Recovery E-Mail Sent!");
            }
        });
    }

    private void logoutUser()
    {
        if(mAuth == null)
            return;

        // Signing out fires the listener's signed-out branch, which only logs, so no native signal
        // reports the logout.
        mAuth.signOut();
    }

    private void deleteUser()
    {
        if(mAuth == null)
            return;

        FirebaseUser currentUser = mAuth.getCurrentUser();
        // With no current user the call returns and nothing is reported to native code.
        if(currentUser == null)
            return;

        currentUser.delete().addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(!task.isSuccessful())
                    userDeleted(m_nativeRef, false, task.getException().getMessage());
                else
                    userDeleted(m_nativeRef, true, "User Deleted!");
            }
        });
    }


    // Slot Functions
    private static native void loggedIn(long nativeInstance, boolean success, boolean anonymous, String errorMsg);
    /**
     * Like loggedIn above, these are implemented in native code and identify the receiving native
     * object by their first argument.
     */
    private static native void setUserToken(long nativeInstance, String token);
    private static native void setUserId(long nativeInstance, String id);
    private static native void setEmail(long nativeInstance, String email);
    private static native void userRegistered(long nativeInstance, boolean success, String errorMsg);
    private static native void passwordResetEmailSent(long nativeInstance, boolean success, String errorMsg);
    private static native void userDeleted(long nativeInstance, boolean success, String errorMsg);
}
