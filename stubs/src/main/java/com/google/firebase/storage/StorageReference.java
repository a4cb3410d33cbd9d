// Stand-in for com.google.firebase.storage.StorageReference (a Google service): one stored object,
// a file under the storage folder.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class StorageReference {

    private final FirebaseStorage storage;
    private final File object;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.object = new File(storage.root, path);
    }

    public Task<StorageMetadata> getMetadata() {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        storage.worker.execute(() -> {
            try {
                // A missing object fails the task with FileNotFoundException here, where Firebase
                // fails it with a StorageException whose code marks the object as not found.
                if (!object.isFile()) {
                    throw new FileNotFoundException("Object does not exist at location: " + object);
                }
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream in = new FileInputStream(object)) {
                    byte[] buffer = new byte[8192];
                    for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                        md5.update(buffer, 0, read);
                    }
                }
                source.setResult(new StorageMetadata(Base64.getEncoder().encodeToString(md5.digest())));
            } catch (IOException | NoSuchAlgorithmException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public FileDownloadTask getFile(File destinationFile) {
        // The copy is a local file copy, and a missing object also fails with
        // FileNotFoundException rather than StorageException.
        return new FileDownloadTask(object, destinationFile, storage.worker);
    }
}
