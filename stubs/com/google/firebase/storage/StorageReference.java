// Stands in for Firebase's Cloud Storage reference: a path to an object kept in memory by FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path; // segments joined with "/", "" for the bucket's root

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    /**
     * An empty pathString gives back a reference to the same path in this stub, whereas Firebase
     * throws IllegalArgumentException for an empty child name.
     */
    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return new StorageReference(storage, bucket, sb.toString());
    }

    /** Fails when no object is stored here or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        FirebaseStorage.later(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = storage.objects.get(key());
                if (bytes == null) {
                    // Failures here and in delete are plain Exceptions, unlike Firebase, which
                    // fails with a StorageException that carries an error code such as object not
                    // found.
                    source.setException(new Exception("Object does not exist at location: " + url()));
                } else if (bytes.length > maxDownloadSizeBytes) {
                    source.setException(new Exception("The object at " + url() + " has " + bytes.length
                            + " bytes, more than the maximum allowed size of " + maxDownloadSizeBytes + " bytes"));
                } else {
                    source.setResult(bytes.clone());
                }
            }
        });
        return source.getTask();
    }

    /** Stores the bytes here (replacing what was stored) when the upload completes. */
    public UploadTask putBytes(byte[] bytes) {
        final byte[] data = bytes.clone();
        final TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        FirebaseStorage.later(new Runnable() {
            @Override
            public void run() {
                storage.objects.put(key(), data);
                source.setResult(new UploadTask.TaskSnapshot(Uri.parse(url())));
            }
        });
        return new UploadTask(source.getTask());
    }

    /** Removes the object; fails when nothing is stored here. */
    public Task<Void> delete() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseStorage.later(new Runnable() {
            @Override
            public void run() {
                if (storage.objects.remove(key()) == null) {
                    source.setException(new Exception("Object does not exist at location: " + url()));
                } else {
                    source.setResult(null);
                }
            }
        });
        return source.getTask();
    }

    private String key() {
        return bucket + "/" + path;
    }

    private String url() {
        return "gs://" + bucket + "/" + path;
    }
}
