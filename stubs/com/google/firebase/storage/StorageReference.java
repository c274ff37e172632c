/*
 * Stand-in for Firebase's StorageReference, which can't be had here: a path to one object, a file
 * under FirebaseStorage's folder. Paths are split on "/", empty segments ignored.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    /** Copies the bytes of the file at the Uri in, replacing what was stored here. */
    public UploadTask putFile(Uri uri) {
        File file = file();
        try {
            file.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(new UploadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /** A file Uri of the stored object; fails where nothing is stored. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return new Task<>(null, new FileNotFoundException("Object does not exist at location: " + path));
        }
        return new Task<>(Uri.fromFile(file), null);
    }

    /** The object's address, as gs://bucket/path. */
    @Override
    public String toString() {
        return "gs://stand-in/" + path;
    }

    private File file() {
        return new File(storage.folder, path);
    }
}
