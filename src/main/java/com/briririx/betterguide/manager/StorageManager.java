package com.briririx.betterguide.manager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton giving access to the app's file storage, where generated tracks are kept.
 */
public class StorageManager {
    private static StorageManager instance;

    private final Storage storage = new Storage();

    private StorageManager() {

    }

    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }

        return instance;
    }

    public Storage getStorage() {
        return storage;
    }

    public static class Storage {

        /**
         * Writes the bytes as they are to the file at path, replacing what it held.
         */
        public void write(String path, byte[] bytes) throws IOException {
            // FileOutputStream creates the file or truncates an existing one. A missing parent
            // folder throws FileNotFoundException.
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(bytes);
                out.flush();
            } finally {
                // Closed in finally, even when the write throws.
                out.close();
            }
        }
    }
}
