// Stands in for Firebase's Realtime Database error; the in-memory stand-in never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;

    DatabaseError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
