/*
 * Robolectric tests of sign-in, account creation and dealer registration, driven through
 * AppDriver's static helpers. Tests that need an account call newDealer, which signs a fresh one
 * in, then start screens, type, click and follow started intents with next. Outcomes are checked
 * through toasts, dialog titles, the current user and database nodes read back with read.
 */
package com.lanmebex.motoroil;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lanmebex.motoroil.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Signing in, creating an account and registering the dealer's company. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void signInShowsEveryScreen() {
        // Two dealers are made so the second is signed in when login runs; the email check below
        // passes only if login really switched to the first account.
        newDealer();
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newDealer();
        MainActivity main = start(MainActivity.class);

        type(main, R.id.editTextLoginEmail, email);
        type(main, R.id.editTextLoginPassword, "wrong-password");
        click(main, R.id.buttonLogin);
        // A wrong password takes login's failure branch and its toast.
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());

        // The email field keeps its text; secret1 is the password newDealer gives every account.
        type(main, R.id.editTextLoginPassword, "secret1");
        click(main, R.id.buttonLogin);
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMenu).getVisibility());

        // buttons and screens pair by index: next checks that button i started screens[i], and
        // asSubclass turns the Class<?> into the Activity type that next needs.
        int[] buttons = {R.id.buttonProduct, R.id.buttonOrder, R.id.buttonHistory, R.id.buttonNotification,
                R.id.buttonNews, R.id.buttonFeedback, R.id.buttonProfile};
        Class<?>[] screens = {ProductActivity.class, OrderActivity.class, HistoryActivity.class,
                NotificationActivity.class, NewsActivity.class, FeedbackActivity.class, UserProfileActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            next(main, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void newAccountOpensRegistration() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonNewDealer);
        AuthActivity auth = next(main, AuthActivity.class);
        // nanoTime keeps the address new on every run, so creation never meets an existing
        // account; the test expects this mixed-case, hyphenated, multi-part address to be
        // accepted.
        String email = "new" + System.nanoTime() + "@Mail.shop-2.com.my";
        type(auth, R.id.editCEmail, email);
        type(auth, R.id.editCPass, "secret1");
        click(auth, R.id.btnNext);

        RegisterActivity register = next(auth, RegisterActivity.class);
        // RegisterActivity gets the email as the cEmail extra of the intent AuthActivity started.
        assertEquals(email, register.getIntent().getStringExtra("cEmail"));
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // Creating the same account a second time fails, and AuthActivity shows the contact toast
        // instead of moving on.
        AuthActivity again = start(AuthActivity.class);
        type(again, R.id.editCEmail, email);
        type(again, R.id.editCPass, "secret1");
        click(again, R.id.btnNext);
        assertEquals("Please Contact the Administrator", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountInputChecksShowTheirToast() {
        AuthActivity auth = start(AuthActivity.class);
        // Each row holds email, password and the expected toast: both empty, email empty, password
        // empty, then a malformed email. One activity serves all four cases.
        String[][] cases = {{"", "", "Please enter email and password"}, {"", "secret1", "Please enter email"},
                {"a@shop.com", "", "Please enter password"}, {"not-an-email", "secret1", "Invalid Email"}};
        for (String[] input : cases) {
            type(auth, R.id.editCEmail, input[0]);
            type(auth, R.id.editCPass, input[1]);
            click(auth, R.id.btnNext);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void registrationWritesTheDealer() throws Exception {
        String uid = newDealer();
        RegisterActivity register = start(RegisterActivity.class);
        Spinner state = (Spinner) register.findViewById(R.id.spinnerState);
        // The state spinner holds 16 entries, with W.P Putrajaya last at index 15.
        assertEquals(16, state.getCount());
        assertEquals("W.P Putrajaya", state.getItemAtPosition(15));

        // Slot 2 is filled first; its file lands in storage at SSM/<uid>/SSM2 and its label
        // changes.
        pickImage(register, R.id.imgUpload2);
        assertEquals("File 2 Uploaded", ((TextView) register.findViewById(R.id.textViewSSM2)).getText().toString());
        assertTrue(FirebaseStorage.getInstance().getReference("SSM/" + uid + "/SSM2").getDownloadUrl().isSuccessful());
        pickImage(register, R.id.imgUpload1);
        assertEquals("File 1 Uploaded", ((TextView) register.findViewById(R.id.textViewSSM1)).getText().toString());

        // LMB2017 is accepted as a referral here, unlike NO-SUCH-CODE in the next test.
        fillForm(register, "LMB2017");
        click(register, R.id.buttonRegister);

        DataSnapshot user = read("users/" + uid);
        assertEquals("Ali", user.child("pName").getValue());
        assertEquals("LMB2017", user.child("cRef").getValue());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(), user.child("cEmail").getValue());
        // A new registration starts with status Pending and one pushed welcome notification, read
        // here as the first child.
        assertEquals("Pending", read("user-status/" + uid).getValue());
        DataSnapshot welcome = read("users-notify/" + uid).getChildren().iterator().next();
        assertEquals("Welcome to LANMEBEX", welcome.child("title").getValue());

        assertEquals("Registration Successful", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        next(register, MainActivity.class);

        // Approval and the dealer's own referral are written as the back office would; the status
        // still reads Approved afterwards.
        write("user-status/" + uid, "Approved");
        giveReferral(uid, "OWN-CODE");
        assertEquals("Approved", read("user-status/" + uid).getValue());
    }

    @Test
    public void registrationRefusesIncompleteOrUnknownInput() throws Exception {
        String uid = newDealer();
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.buttonRegister);
        assertEquals("Registration Failed", dialogTitle());

        fillForm(register, "LMB2017");
        click(register, R.id.buttonRegister);
        assertEquals("Your required to upload at least one image", ShadowToast.getTextOfLatestToast());

        // Only the email field is replaced, so the image and the rest of the form stay valid.
        pickImage(register, R.id.imgUpload1);
        type(register, R.id.editTextEmail, "ali@");
        click(register, R.id.buttonRegister);
        assertEquals("Please fill a valid email address", ShadowToast.getTextOfLatestToast());

        // Refilling restores a valid email; an unknown referral is refused and no users record is
        // written, so its value reads null.
        fillForm(register, "NO-SUCH-CODE");
        click(register, R.id.buttonRegister);
        assertEquals("Invalid Referral", ShadowToast.getTextOfLatestToast());
        assertEquals(null, read("users/" + uid).getValue());
    }

    /**
     * fields and values pair by index, twelve each, so a new field needs its value at the same
     * place.
     */
    private static void fillForm(Activity register, String referral) {
        int[] fields = {R.id.editTextName, R.id.editTextPhone, R.id.editTextEmail, R.id.editTextCName,
                R.id.editTextSSM, R.id.editTextAdd, R.id.editTextPostcode, R.id.editTextCountry,
                R.id.editTextOPhone, R.id.editTextFPhone, R.id.editTextMPhone, R.id.editTextRefCode};
        String[] values = {"Ali", "0123456789", "ali@Mail.motor-2.com.my", "Ali Motor", "SSM-1", "1 Jalan Besar", "75000",
                "Malaysia", "062222222", "063333333", "0191234567", referral};
        for (int i = 0; i < fields.length; i++) {
            type(register, fields[i], values[i]);
        }
    }
}
