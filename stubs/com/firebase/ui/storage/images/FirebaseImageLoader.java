/*
 * Stand-in for FirebaseUI's FirebaseImageLoader, which no registry here serves: Glide 3 reads a
 * stored object's bytes through it, given the object's StorageReference.
 */
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // The stub opens the local file named by the download URL's path. FirebaseUI
                // instead streams the object through the reference's getStream.
                stream = new FileInputStream(new File(reference.getDownloadUrl().getResult().getPath()));
                return stream;
            }

            @Override
            public void cleanup() {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    // nothing left to release
                }
            }

            @Override
            public String getId() {
                return reference.toString();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
