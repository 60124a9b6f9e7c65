// Stands in for Firebase's Cloud Storage client and server: objects kept in memory on this device.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    /** The app's own bucket, used by getReference(). */
    static final String DEFAULT_BUCKET = "motorazy.appspot.com";

    static FirebaseStorage instance;

    /** Stored objects, keyed by bucket + "/" + path. */
    final Map<String, byte[]> objects = new HashMap<>();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, DEFAULT_BUCKET, "");
    }

    /** A reference from a "gs://bucket/path" URL. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null || !fullUrl.startsWith("gs://") || fullUrl.length() == 5 || fullUrl.charAt(5) == '/') {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        String rest = fullUrl.substring(5);
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return new StorageReference(this, rest, "");
        }
        return new StorageReference(this, rest.substring(0, slash), "").child(rest.substring(slash + 1));
    }

    /** Runs the request on the main thread after the call returns, as the answer of the server. */
    static void later(Runnable request) {
        new Handler(Looper.getMainLooper()).post(request);
    }
}
