// Stands in for Firebase's signed-in user of the phone-number sign-in stand-in.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    /** The same phone number always has the same id. */
    public String getUid() {
        return uid;
    }

    /** The number signed in with, e.g. "+919876543210". */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
