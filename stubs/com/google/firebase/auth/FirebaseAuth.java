// Stands in for Firebase's phone-number sign-in service: accounts and sent codes kept in memory on this device.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    static FirebaseAuth instance;

    private FirebaseUser currentUser;

    /** Codes sent by PhoneAuthProvider: verification id to {phone number, code}. */
    final Map<String, String[]> sentCodes = new HashMap<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The signed-in user's id, or null when signed out. */
    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Signs in when the credential holds the code sent for its verification id; completes on the main
     * thread after returning. A failure leaves the signed-in user as it was.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] sent = sentCodes.get(phone.getVerificationId());
                if (sent == null) {
                    source.setException(new FirebaseException("The verification ID used to create the phone auth credential is invalid."));
                } else if (!sent[1].equals(phone.getSmsCode())) {
                    source.setException(new FirebaseException("The verification code is invalid. Resend the code and use the one that was sent."));
                } else {
                    String number = sent[0];
                    String uid = UUID.nameUUIDFromBytes(number.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                    final FirebaseUser user = new FirebaseUser(uid, number);
                    currentUser = user;
                    source.setResult(new AuthResult() {
                        @Override
                        public FirebaseUser getUser() {
                            return user;
                        }
                    });
                }
            }
        });
        return source.getTask();
    }
}
