/*
 * Stand-in for Firebase storage, which can't be had here: each stored object is a file under one
 * folder of this machine, made new for the process.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage(Files.createTempDirectory("firebase-storage").toFile());
            } catch (IOException e) {
                throw new IllegalStateException("No folder for storage", e);
            }
        }
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(this, "").child(location);
    }
}
