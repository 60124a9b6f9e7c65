// Stands in for Firebase's base exception, used by the sign-in stand-in to report failures.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
