/*
 * Shows and edits the signed-in user's profile, stored in Firebase Realtime Database, along with a
 * profile photo kept in Firebase Storage. onCreate checks whether a photo exists at the user's
 * storage path, looks up the views and calls viewUser. viewUser attaches three live listeners
 * (profile record, status, referral list) that fill the fields and keep the earlier phone and
 * email values. The verify button goes through a confirmation dialog to updateUser, which writes
 * the whole record and pushes a log entry for each changed phone or email. Tapping the photo opens
 * a single-image picker; onActivityResult uploads the chosen image and restarts the activity, and
 * onDestroy removes the listeners.
 */
package com.lanmebex.motoroil;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;

public class UserProfileActivity extends AppCompatActivity {

    /**
     * Tag shared by every Log call in this class.
     */
    String TAG = "UserProfile";

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private StorageReference mStorageRef;

    TextView name, clickUpdate;
    EditText phone, email;
    TextView company, ssm, address, postcode, state, country, office, fax, mobile, profileStatus, referral, referralUser;
    Button verify, change;
    ImageView image;
    String downloadUrl;
    /**
     * Starts as the auth account's email in onCreate, is replaced by the record's cEmail once the
     * users listener fires, and is written back as the last User field.
     */
    String companyEmail;
    /**
     * phoneText and emailText are the values last read from the database, compared against the
     * edit fields in updateUser; ref carries cRef into the saved User, since no editable view
     * feeds it.
     */
    String phoneText, emailText,ref,refUser;


    /**
     * Passed to the picker and checked in onActivityResult, so results for any other request code
     * are ignored.
     */
    private int REQUEST_CODE_PICKER = 2000;
    /**
     * Holds the picker's last selection; pickImage hands it back as origin so the picker can
     * preselect it, and onActivityResult replaces it.
     */
    private ArrayList<Image> images = new ArrayList<>();

    String logProfile = "";
    /**
     * Kept as fields so onDestroy can remove the same listener objects from the same queries.
     */
    Query userQuery, statusQuery, referralQuery;
    ValueEventListener userListener, statusListener, referralListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Every photo path is built under this root as uid + "/users", both for reading here and
        // for uploading in onActivityResult.
        mStorageRef = FirebaseStorage.getInstance().getReference("Personal_Image");

        // The activity requires a signed-in user, since getUid is called on the current user
        // without a null check.
        StorageReference userImg = mStorageRef.child(mAuth.getCurrentUser().getUid() +"/users");
        // The download URL itself is not used; success only signals that a photo exists and
        // triggers the Glide load, while any failure, such as no file at that path, shows the
        // prompt to set one.
        userImg.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {

            @Override
            public void onSuccess(Uri downloadUrl) {
                updateProfilePicture();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // image is not available
                updateImage();
            }
        });

        name = (TextView) findViewById(R.id.textViewUsername);
        phone = (EditText) findViewById(R.id.textViewPhone);
        email = (EditText) findViewById(R.id.textViewEmail);

        company = (TextView) findViewById(R.id.textViewCompanyName);
        ssm = (TextView) findViewById(R.id.textViewSSM);
        address = (TextView) findViewById(R.id.textViewAddress);
        postcode = (TextView) findViewById(R.id.textViewPostcode);

        state = (TextView) findViewById(R.id.textViewState);
        country = (TextView) findViewById(R.id.textViewCountry);
        office = (TextView) findViewById(R.id.textViewOffNumb);
        fax = (TextView) findViewById(R.id.textViewFaxNumb);
        mobile = (TextView) findViewById(R.id.textViewMobileNumb);

        verify = (Button) findViewById(R.id.buttonVerify);
        change = (Button) findViewById(R.id.buttonReset);
        profileStatus = (TextView) findViewById(R.id.textViewProfileStatus);

        referral = (TextView) findViewById(R.id.textViewReferral);
        referralUser = (TextView) findViewById(R.id.textViewUserReferral);
        // Initial value, kept if the users record has no cEmail listener result yet when
        // updateUser runs.
        companyEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

        image = (ImageView) findViewById(R.id.imageViewPImage);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        clickUpdate = (TextView) findViewById(R.id.textViewClicktoUpdate);
        clickUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        // The button leads to a confirmation dialog, and only its Yes button saves.
        verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (name != null)
                    updateProfile();
                else
                    Toast.makeText(UserProfileActivity.this, "Please Fill Up Details",
                            Toast.LENGTH_SHORT).show();
            }
        });

        change.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePassword();
            }
        });

        // Called after every view is looked up, because the listeners write straight into those
        // fields.
        viewUser();
    }


    //Photo Profile
    public void updateImage(){
        // Non-cancelable, so the prompt stays until OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this)
                .setCancelable(false)
                .setTitle("Please update your profile image.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void updateProfilePicture(){
        ImageView myImageView = (ImageView) findViewById(R.id.imageViewPImage);
        // A signature from the current time gives every load a new cache key, so Glide fetches the
        // stored file again instead of showing an older cached photo after an upload.
        Glide.with(UserProfileActivity.this /* context */)
                .using(new FirebaseImageLoader())
                .load(mStorageRef.child(mAuth.getCurrentUser().getUid() + "/users"))
                .signature(new StringSignature(Long.toString(System.currentTimeMillis())))
                .centerCrop()
                .into(myImageView);
    }

    public void updateProfile(){
        // There is no negative button; a cancelable dialog dismissed by back or an outside touch
        // saves nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this)
                .setTitle("Are you sure to update profile?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateUser();
                    }
                });
        builder.create().show();
    }

    public void successfulDialog(){
        // Yes finishes the activity; together with the restart after a photo upload, this is how
        // the screen is left, since onBackPressed does not finish it.
        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this)
                .setTitle("Profile Updated!")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
        builder.create().show();
    }

    public void updateUser() {

        String key = mAuth.getCurrentUser().getUid();
        // Arguments follow the User constructor's order; all come from the current view text
        // except ref and companyEmail, which come from values held by the users listener.
        User user = new User(name.getText().toString(), phone.getText().toString(), email.getText().toString(), company.getText().toString(),
                ssm.getText().toString(), address.getText().toString(), postcode.getText().toString(),
                state.getText().toString(), country.getText().toString(), office.getText().toString(),
                fax.getText().toString(), mobile.getText().toString(), ref, companyEmail);
        // setValue replaces the whole node at users/uid with this object; no completion listener
        // is added, so the success dialog below is shown without waiting for the write.
        mDatabase.child("users").child(key).setValue(user);

        // phoneText and emailText are only set once the "users" listener in viewUser has delivered
        // data; before that, or when the record was missing, there is no earlier value to log.
        if(phoneText != null && !phoneText.equals(phone.getText().toString())){
            // Example: baseline "0123" and field "0456" give "Users update office number from 0123
            // to 0456"; push creates a new unique child key, so entries accumulate under
            // users-profile-log/uid.
            logProfile = "Users update office number from "+phoneText+" to "+phone.getText().toString();
            mDatabase.child("users-profile-log").child(mAuth.getCurrentUser().getUid()).push().setValue(logProfile);
        }
        // Same pattern as the phone check; both entries are written when both values changed.
        if(emailText != null && !emailText.equals(email.getText().toString())){
            logProfile = "Users updated email from "+emailText + " to "+ email.getText().toString();
            mDatabase.child("users-profile-log").child(mAuth.getCurrentUser().getUid()).push().setValue(logProfile);
        }

        // Logs the stored phone and the phone in the field, the pair the comparison above uses.
        Log.w(TAG, "loadPost:onCancelledsss" + phoneText);
        Log.w(TAG, "loadPost:onCancelledaaa" + phone.getText().toString());
        successfulDialog();

    }



    /**
     * Sends a reset email to whatever address is typed, not necessarily the signed-in user's;
     * a failure is shown in a toast.
     */
    public void changePassword() {
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View mView = li.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        String emailAddress = userInputDialogEditText.getText().toString();

                        // Runs asynchronously; the completion callback below chooses between the
                        // confirmation dialog and the failure toast.
                        mAuth.sendPasswordResetEmail(emailAddress)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            showResetSentDialog();
                                            Log.d(TAG, "Your password has been successfully reset.");
                                        } else {
                                            Toast.makeText(UserProfileActivity.this, "Reset email not sent",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    }

                })

                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();

    }

    /**
     * Only a Continue button, which just dismisses the dialog.
     */
    public void showResetSentDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this)
                .setTitle("Your password has been successfully reset.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void viewUser() {

        FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        if (fUser != null) {

            // Points at users/<uid>, the same node updateUser writes.
            userQuery = mDatabase.child("users/").child(fUser.getUid());
            // addValueEventListener stays attached until onDestroy and runs again on every later
            // change to the record, refilling the edit fields and the baseline values compared in
            // updateUser.
            userListener = userQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing record leaves the fields blank and phoneText and emailText
                    // unchanged, so a save made before any data arrives logs nothing.
                    if (dataSnapshot.getValue() != null) {
                        // Every child is read as a String; a field absent from the record reads
                        // as null and shows empty.
                        name.setText(dataSnapshot.child("pName").getValue(String.class));
                        phone.setText(dataSnapshot.child("pPhone").getValue(String.class));
                        // The baseline is read from the same child as the field, so until the user
                        // edits it the two match and no log entry is made.
                        phoneText = dataSnapshot.child("pPhone").getValue(String.class);
                        email.setText(dataSnapshot.child("pEmail").getValue(String.class));
                        emailText = dataSnapshot.child("pEmail").getValue(String.class);
                        company.setText(dataSnapshot.child("cName").getValue(String.class));
                        ssm.setText(dataSnapshot.child("cSSM").getValue(String.class));
                        address.setText(dataSnapshot.child("cAdd").getValue(String.class));
                        postcode.setText(dataSnapshot.child("cPost").getValue(String.class));
                        state.setText(dataSnapshot.child("cState").getValue(String.class));
                        country.setText(dataSnapshot.child("cCountry").getValue(String.class));
                        office.setText(dataSnapshot.child("cOffice").getValue(String.class));
                        fax.setText(dataSnapshot.child("cFax").getValue(String.class));
                        mobile.setText(dataSnapshot.child("cMobile").getValue(String.class));
                        referral.setText(dataSnapshot.child("cRef").getValue(String.class));
                        // Kept alongside the displayed text so updateUser can write it back
                        // unchanged.
                        ref = dataSnapshot.child("cRef").getValue(String.class);
                        // Becomes null if the record has no cEmail, replacing the auth email set
                        // in onCreate.
                        companyEmail = dataSnapshot.child("cEmail").getValue(String.class);


                    } else {

                        Toast.makeText(UserProfileActivity.this, "Unable to fetch data",
                                Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Getting Post failed, log a message
                    Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                }
            });

            // user-status/<uid> holds a single value; toString shows whatever type is stored, such
            // as a string or a number.
            statusQuery = mDatabase.child("user-status/").child(fUser.getUid());
            statusListener = statusQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.w(TAG, "loadStatus:onCancelled  " + dataSnapshot.getValue());

                    // A null value leaves the previous status text in place.
                    if (dataSnapshot.getValue() != null) {
                        profileStatus.setText(dataSnapshot.getValue().toString());
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Getting Post failed, log a message
                    Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                }
            });


            // The listener sits on the whole referral node, so a change to any entry delivers the
            // full list again.
            referralQuery = mDatabase.child("referral/");
            referralListener = referralQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.w(TAG, "referral:onCancelled" + dataSnapshot.getValue());
                    if (dataSnapshot.getValue() != null) {

                        // Every child is scanned; if more than one matches the uid, each sets the
                        // text in turn and the last match is shown.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            Log.w(TAG, "referral" + postSnapshot.child("code").getValue());
                            // A child with no "type" value never matches; the uid is compared
                            // with the stored value, so only an exact string match sets the code.
                            if (mAuth.getCurrentUser().getUid().equals(postSnapshot.child("type").getValue())){
                                Log.w(TAG, "User REF :" + postSnapshot.child("code").getValue());
                                referralUser.setText(postSnapshot.child("code").getValue().toString());
                            }
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Getting Post failed, log a message
                    Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a result other than RESULT_OK, so nothing is uploaded.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            // The picker runs in single mode, so only the first selected image is used.
            images = data.getParcelableArrayListExtra("selectedImages");
            Uri file = Uri.fromFile(new File(images.get(0).getPath()));
            // Same path that onCreate reads, so the upload overwrites the earlier photo.
            StorageReference photoRef = mStorageRef.child(mAuth.getCurrentUser().getUid()+"/users");

            photoRef.putFile(file)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Toast.makeText(UserProfileActivity.this, "Profile Photo Updated", Toast.LENGTH_SHORT).show();
                            // Restarting the activity reruns onCreate, which finds the new file
                            // and reloads it; finish drops this instance so only one copy stays on
                            // the back stack.
                            Intent i = new Intent(UserProfileActivity.this, UserProfileActivity.class);
                            startActivity(i);
                            finish();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Toast.makeText(UserProfileActivity.this, "Profile Photo Upload Failed", Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    /**
     * Opens the image picker in single mode with the camera shown; its result comes back through
     * onActivityResult under REQUEST_CODE_PICKER.
     */
    public void pickImage() {
        // Launch picker to select a single image
        ImagePicker.create(this)
                .imageTitle("Tap to select") // Image selection title
                .single() // single mode
                .showCamera(true) // show camera or not
                .imageDirectory("Camera")   // directory name for captured image
                .origin(images) // previously selected images
                .start(REQUEST_CODE_PICKER); // start image picker activity with request code
    }

    @Override
    public void onBackPressed() {
        // Back only shows this toast and the activity stays open; it closes through the success
        // dialog's Yes or the restart after a photo upload.
        Toast.makeText(UserProfileActivity.this, "Please scroll down to update profile",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The value listeners stay attached until removed and would otherwise keep calling into
        // this activity's views after it is destroyed.
        userQuery.removeEventListener(userListener);
        statusQuery.removeEventListener(statusListener);
        referralQuery.removeEventListener(referralListener);
    }

}
