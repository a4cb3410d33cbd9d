// Stand-in for com.google.firebase.storage.FileDownloadTask (a Google service): copies a stored
// object into a local file off the caller's thread; fails when the object is missing.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(File object, File destinationFile, Executor worker) {
        worker.execute(() -> {
            try {
                if (!object.isFile()) {
                    // Firebase fails with a StorageException (object not found) instead.
                    throw new FileNotFoundException("Object does not exist at location: " + object);
                }
                Files.copy(object.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                complete(new TaskSnapshot(), null);
            } catch (IOException e) {
                complete(null, e);
            }
        });
    }

    public static class TaskSnapshot {
    }
}
