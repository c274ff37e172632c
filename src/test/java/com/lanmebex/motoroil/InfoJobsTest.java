/*
 * Robolectric tests of the news, notification, feedback and profile screens. Each test makes its
 * own signed-in dealer with newDealer and seeds any data it needs through db or write. It then
 * opens the screen from MainActivity with click and next and checks list rows, dialogs, toasts and
 * the nodes read back. feedbackOf picks one dealer's entries out of the shared feedback node by
 * uid. profileOfDealer seeds a complete dealer before opening the profile, and logOf lists the
 * profile change log.
 */
package com.lanmebex.motoroil;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanmebex.motoroil.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, notifications, feedback and the dealer's profile. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a view inside the latest dialog's own layout.
     */
    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void newsShowsItemsAndDetail() {
        newDealer();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonNews);
        NewsActivity news = next(main, NewsActivity.class);
        // The news list holds two items, and row 0's first text is its title.
        assertEquals(2, rows(news, R.id.list));
        assertEquals("LANMEBEX Automotive Academic", row(news, R.id.list, 0).get(0));
        // A null parent works here, since CustomList inflates without attaching; the shadow
        // records which resource the drawable came from.
        ImageView rowImage = (ImageView) ((ListView) news.findViewById(R.id.list)).getAdapter()
                .getView(1, null, null).findViewById(R.id.img);
        assertEquals(R.drawable.new2, shadowOf(rowImage.getDrawable()).getCreatedFromResId());

        // Tapping row 1 opens a News dialog with that item's title, detail and image; the texts
        // are compared exactly, trailing space included.
        tapRow(news, R.id.list, 1);
        assertEquals("News", dialogTitle());
        assertEquals("19th February 2017 at MIMC Melaka. ", dialogText(R.id.textViewNewsTittle));
        assertEquals("Get Ready for SAM WHEELY MOTOPRIX Final Round And poket bike rac",
                dialogText(R.id.textViewNewsDetail));
        ImageView image = (ImageView) dialog().findViewById(R.id.imageView4);
        assertEquals(R.drawable.new2, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notificationsListTheDealersEntries() {
        String uid = newDealer();
        // push gives each entry a new key that sorts by creation time, so this first entry becomes
        // row 0. The row shows the 4th, 1st and 2nd constructor values in that order.
        db("users-notify/" + uid).push().setValue(new Notify("01-03-2017 02:30 PM", "Born To Race", "No",
                "Welcome to LANMEBEX", "Welcome"));
        db("users-notify/" + uid).push().setValue(new Notify("02-03-2017 09:00 AM", "Promo week", "No", "Sale", "Promo"));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonNotification);
        NotificationActivity notifications = next(main, NotificationActivity.class);
        assertEquals(2, rows(notifications, R.id.listNotify));
        assertEquals(Arrays.asList("Welcome to LANMEBEX", "01-03-2017 02:30 PM", "Born To Race"),
                row(notifications, R.id.listNotify, 0));
    }

    @Test
    public void feedbackIsSentWithItsCategory() {
        String uid = newDealer();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonFeedback);
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        // The report radio button sets the type that is stored as Report.
        click(feedback, R.id.radioButtonReport);
        type(feedback, R.id.editTextTitle, "Late delivery");
        type(feedback, R.id.editTextMsg, "Order 1001 came a week late.");
        click(feedback, R.id.btnSend);

        // Feedback goes to a node shared by all dealers, so this dealer's entry is found by its
        // uid field.
        DataSnapshot sent = feedbackOf(uid).get(0);
        assertEquals("Report", sent.child("type").getValue());
        assertEquals("Late delivery", sent.child("title").getValue());
        assertEquals("Order 1001 came a week late.", sent.child("message").getValue());
        assertEquals("Your feedback and report has been sent successfully.", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the success dialog finishes the screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackRefusesMissingParts() {
        String uid = newDealer();
        // Each case leaves one part out: first the category, then the title, then the message.
        int[][] given = {{R.id.editTextTitle, R.id.editTextMsg}, {R.id.radioButtonModify, R.id.editTextMsg},
                {R.id.radioButtonFeedback, R.id.editTextTitle}};
        for (int[] parts : given) {
            // A fresh screen per case keeps earlier inputs from carrying over.
            FeedbackActivity feedback = start(FeedbackActivity.class);
            for (int part : parts) {
                // Text fields get typed text; radio buttons are clicked.
                if (part == R.id.editTextTitle || part == R.id.editTextMsg) {
                    type(feedback, part, "text");
                } else {
                    click(feedback, part);
                }
            }
            click(feedback, R.id.btnSend);
            assertEquals("Feedback and Suggestion Error", dialogTitle());
        }
        // None of the refused sends wrote an entry.
        assertTrue(feedbackOf(uid).isEmpty());
    }

    /**
     * The list is empty when the feedback node is missing or nothing was read.
     */
    private static List<DataSnapshot> feedbackOf(String uid) {
        List<DataSnapshot> found = new ArrayList<>();
        DataSnapshot all = read("feedback");
        if (all != null) {
            for (DataSnapshot entry : all.getChildren()) {
                if (uid.equals(entry.child("uid").getValue())) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    /** A registered dealer, with a status and a referral code of its own given by the back office. */
    private static UserProfileActivity profileOfDealer(String uid) {
        write("users/" + uid, new User("Ali", "0123456789", "ali@motor.com", "Ali Motor", "SSM-1", "1 Jalan Besar",
                "75000", "Melaka", "Malaysia", "062222222", "063333333", "0191234567", "LMB2017", "ali@shop.com"));
        write("user-status/" + uid, "Approved");
        // The code is built from the uid's first four characters, so each dealer's code differs
        // and the test can recompute it.
        giveReferral(uid, "ALI-" + uid.substring(0, 4));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonProfile);
        return next(main, UserProfileActivity.class);
    }

    private static List<DataSnapshot> logOf(String uid) {
        List<DataSnapshot> log = new ArrayList<>();
        // There is one child per logged change, and each child's value is a sentence such as the
        // one checked below.
        for (DataSnapshot entry : read("users-profile-log/" + uid).getChildren()) {
            log.add(entry);
        }
        return log;
    }

    @Test
    public void profileShowsAndUpdatesTheDealer() {
        String uid = newDealer();
        UserProfileActivity profile = profileOfDealer(uid);
        // Opening this profile shows this dialog at once.
        assertEquals("Please update your profile image.", dialogTitle());
        assertEquals("Ali", text(profile, R.id.textViewUsername));
        assertEquals("Ali Motor", text(profile, R.id.textViewCompanyName));
        assertEquals("Approved", text(profile, R.id.textViewProfileStatus));
        assertEquals("LMB2017", text(profile, R.id.textViewReferral));
        assertEquals("ALI-" + uid.substring(0, 4), text(profile, R.id.textViewUserReferral));

        // Phone and email are edited in place on the profile screen.
        type(profile, R.id.textViewPhone, "0129999999");
        type(profile, R.id.textViewEmail, "ali@newmail.com");
        click(profile, R.id.buttonVerify);
        assertEquals("Are you sure to update profile?", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        DataSnapshot user = read("users/" + uid);
        assertEquals("0129999999", user.child("pPhone").getValue());
        assertEquals("ali@newmail.com", user.child("pEmail").getValue());
        assertEquals("LMB2017", user.child("cRef").getValue());
        // Two fields changed, so there are two log entries; cRef is left as it was.
        assertEquals(2, logOf(uid).size());
        assertEquals("Profile Updated!", dialogTitle());
    }

    @Test
    public void profileLogHasOnlyChangedFields() {
        String uid = newDealer();
        UserProfileActivity profile = profileOfDealer(uid);
        type(profile, R.id.textViewEmail, "ali@newmail.com");
        click(profile, R.id.buttonVerify);
        press(DialogInterface.BUTTON_POSITIVE);
        List<DataSnapshot> log = logOf(uid);
        assertEquals(1, log.size());
        // The log line names the field and both values; a second save with nothing changed adds no
        // entry.
        assertEquals("Users updated email from ali@motor.com to ali@newmail.com", log.get(0).getValue());

        click(profile, R.id.buttonVerify);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, logOf(uid).size());
    }

    @Test
    public void profileWithoutRecordCanBeSaved() {
        String uid = newDealer();
        // A new dealer has no users record, so loading fails with a toast, yet saving still writes
        // the typed phone and shows an empty referral.
        UserProfileActivity profile = start(UserProfileActivity.class);
        assertEquals("Unable to fetch data", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.textViewPhone, "0129999999");
        click(profile, R.id.buttonVerify);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Profile Updated!", dialogTitle());
        assertEquals("0129999999", read("users/" + uid + "/pPhone").getValue());
        assertEquals("0129999999", text(profile, R.id.textViewPhone));
        assertEquals("", text(profile, R.id.textViewReferral));
    }

    @Test
    public void passwordResetAndProfilePhoto() throws Exception {
        String uid = newDealer();
        UserProfileActivity profile = profileOfDealer(uid);
        // Reset asks for an email in a dialog; the signed-in user's address is entered and
        // confirmed.
        click(profile, R.id.buttonReset);
        ((EditText) dialog().findViewById(R.id.userInputDialog)).setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your password has been successfully reset.", dialogTitle());

        // The photo goes to storage at Personal_Image/<uid>/users, and the profile then starts
        // itself again, which next checks.
        pickImage(profile, R.id.textViewClicktoUpdate);
        assertTrue(FirebaseStorage.getInstance().getReference("Personal_Image/" + uid + "/users").getDownloadUrl().isSuccessful());
        assertEquals("Profile Photo Updated", ShadowToast.getTextOfLatestToast());
        UserProfileActivity reopened = next(profile, UserProfileActivity.class);
        ImageView photo = (ImageView) reopened.findViewById(R.id.imageViewPImage);
        // The photo arrives through work that idle alone does not finish. This loop waits up to
        // 100 times 50 ms, five seconds in all, idling each time, and stops as soon as a drawable
        // is set.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(photo.getDrawable());
        // The shown drawable must not be the system ic_menu_camera resource.
        assertNotEquals(android.R.drawable.ic_menu_camera, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}
