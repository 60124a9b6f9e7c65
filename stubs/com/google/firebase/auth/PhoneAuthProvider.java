// Stands in for Firebase's phone verification: the code a text message would bring is written to the log.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneAuthProvider() {
    }

    /** Stateless: the sent codes live in FirebaseAuth.getInstance(). */
    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider();
    }

    /** Throws IllegalArgumentException without a verification id (e.g. before onCodeSent came). */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("Cannot create a PhoneAuthCredential without a verification id");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * "Sends" a new 6-digit code for the number: logs "Code for NUMBER: CODE" (Log.i, tag "PhoneAuth") and
     * then calls onCodeSent on the main thread after returning. A number not in E.164 form ("+" and 7 to
     * 15 digits) gets onVerificationFailed instead.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseException("The format of the phone number provided is incorrect: "
                            + phoneNumber + ". Use E.164 form: + country code and number."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        FirebaseAuth.getInstance().sentCodes.put(verificationId, new String[] {phoneNumber, code});
        Log.i("PhoneAuth", "Code for " + phoneNumber + ": " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
