/*
 * Stand-in for the image picker library, which no registry here serves: start() opens
 * ImagePickerActivity for a result. There is no camera here, so showCamera and imageDirectory (the
 * folder for captured images) are taken and ignored.
 */
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {

    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker imageTitle(String title) {
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, title);
        return this;
    }

    /** One image is picked at a time, the only mode here. */
    public ImagePicker single() {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker imageDirectory(String directory) {
        return this;
    }

    /** The images picked before; in single mode a new pick replaces them. */
    public ImagePicker origin(ArrayList<Image> images) {
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
