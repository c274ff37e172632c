/*
 * Static steps that let the tests act like a user and inspect the result. Each step that can post
 * work to the main looper ends with idle(), so callbacks and posted UI changes have run before a
 * test asserts. Such steps include starting a screen, clicking, pressing a dialog button and
 * writing data. click and next work as a pair: the click queues an intent, and next starts the
 * screen that intent names. read, row, rows and tapRow look at the database and at list adapters
 * directly.
 */
package com.lanmebex.motoroil;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app in the tests as a user would: new dealers, screens, clicks, dialogs and data. */
final class AppDriver {

    private AppDriver() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new dealer account, signed in; each test gets its own, so its data stays its own. */
    static String newDealer() {
        // Eight characters of a random UUID keep each address new across tests and runs.
        String email = "dealer" + UUID.randomUUID().toString().substring(0, 8) + "@shop.com";
        // The task is not awaited; idle lets it complete, and a created account is signed in, so
        // getCurrentUser then returns it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Opens the screen and closes it again, as back does. */
    static <T extends Activity> T openAndClose(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        // Taking the activity through pause, stop and destroy lets a test check what those
        // callbacks did.
        return controller.pause().stop().destroy().get();
    }

    static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    static void click(Activity activity, int viewId) {
        // performClick runs the listener at once; idle then flushes what it posted, such as a
        // sign-in's completion.
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Starts the screen that the activity asked for last, checking that it is the one expected. */
    static <T extends Activity> T next(Activity activity, Class<T> expected) {
        // This is null when nothing was started, so getComponent then throws and the test fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /**
     * Puts an image file in the device's camera pictures, taps the upload control, picks that file
     * in the picker and hands its result back; returns the picker's screen.
     */
    static ImagePickerActivity pickImage(Activity activity, int uploadId) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        folder.mkdirs();
        File image = new File(folder, "document.png");
        // The source path is relative to the working directory, so tests run from the module root;
        // REPLACE_EXISTING lets later calls reuse the same file name.
        Files.copy(Paths.get("src/main/res/drawable/new1.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        click(activity, uploadId);
        // The upload click is expected to start the picker for a result; this gives back that
        // request's intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ImagePickerActivity picker = start(ImagePickerActivity.class, request.intent);
        ListView list = picker.getListView();
        // Each row whose item equals the file's absolute path is clicked; if none matches, nothing
        // is picked.
        for (int i = 0; i < list.getCount(); i++) {
            if (image.getAbsolutePath().equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // receiveResult finds the request by its intent and hands the picker's result code and
        // data to the activity's onActivityResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return picker;
    }

    static AlertDialog dialog() {
        // The cast fails unless the most recent dialog is an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTitle() {
        // The appcompat dialog uses its own layout, so its title view carries the appcompat
        // library's id.
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static void write(String path, Object value) {
        db(path).setValue(value);
        idle();
    }

    /** The dealer's own referral code, as the back office gives it. */
    static void giveReferral(String uid, String code) {
        Map<String, String> referral = new HashMap<>();
        referral.put("code", code);
        referral.put("type", uid);
        write("referral/" + uid, referral);
    }

    static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot out, since it can only
        // capture final locals.
        final DataSnapshot[] seen = new DataSnapshot[1];
        ValueEventListener listener = db(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                seen[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // idle delivers the current value; a missing path still gives a snapshot whose value is
        // null, while no delivery at all leaves null.
        idle();
        db(path).removeEventListener(listener);
        return seen[0];
    }

    /** The texts of row i of a list, as its adapter draws it. */
    static List<String> row(Activity activity, int listId, int i) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // A null convertView makes the adapter build a fresh row. Its texts come out depth-first
        // in layout order, for example title, date and message for a notification row.
        collect(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    static int rows(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    static void tapRow(Activity activity, int listId, int i) {
        ListView list = (ListView) activity.findViewById(listId);
        // The row view is built fresh, and the position also serves as the id passed to the
        // item-click listener.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // EditText and Button extend TextView, so their texts count too; images add nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
