/*
 * Takes the place of the native side of FirebaseAuthItem. Login results, the user's token, id and
 * email, and the outcomes of registration, password reset and deletion are each recorded in
 * NativeSide with the item's reference instead of being passed to native code.
 */
package net.brineza.example;

import net.brineza.plugins.firebase.FirebaseAuthItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseAuthItem.class)
public class ShadowFirebaseAuthItem
{
    /**
     * Arguments are recorded in declaration order, so calls("loggedIn") yields lists of [ref,
     * success, anonymous, errorMsg].
     */
    @Implementation
    public static void loggedIn(long ref, boolean success, boolean anonymous, String errorMsg) { NativeSide.record("loggedIn", ref, success, anonymous, errorMsg); }
    @Implementation
    public static void setUserToken(long ref, String token) { NativeSide.record("setUserToken", ref, token); }
    @Implementation
    public static void setUserId(long ref, String id) { NativeSide.record("setUserId", ref, id); }
    @Implementation
    public static void setEmail(long ref, String email) { NativeSide.record("setEmail", ref, email); }
    /**
     * This callback and the two below share one shape: the reference, a success flag, then the
     * error message.
     */
    @Implementation
    public static void userRegistered(long ref, boolean success, String errorMsg) { NativeSide.record("userRegistered", ref, success, errorMsg); }
    @Implementation
    public static void passwordResetEmailSent(long ref, boolean success, String errorMsg) { NativeSide.record("passwordResetEmailSent", ref, success, errorMsg); }
    @Implementation
    public static void userDeleted(long ref, boolean success, String errorMsg) { NativeSide.record("userDeleted", ref, success, errorMsg); }
}
