/*
 * Collects a company registration form for the signed-in Firebase user, uploads supporting images
 * to Firebase Storage, and saves the profile only if the typed referral code matches one stored
 * under "referral" in the Realtime Database. Each upload button records its slot name in SSMNo and
 * opens the image picker; onActivityResult uploads the chosen file under that slot and updates the
 * slot's label. The Register button checks that the fields are filled, that the email fits
 * emailPattern and that slot 1 was uploaded, then reads the referral list once. On a match,
 * writeNewUser stores the User, a "Pending" status and a welcome notification, and a dialog leads
 * on to MainActivity.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegisterActivity extends AppCompatActivity {

    private String TAG = "Register Activity";
    /**
     * Shared with the referral check in onDataChange: reset to false at each check, set to true on
     * a code match, then read to decide whether the invalid-referral toast is shown.
     */
    Boolean refer = false;

    EditText name, phone, email, company, ssm, address, postcode, country, office, fax, mobile, referral;
    Spinner state;

    /**
     * Passed to the picker in pickImage and matched in onActivityResult, so only picker results
     * start an upload.
     */
    private int REQUEST_CODE_PICKER = 2000;
    /**
     * Holds the latest picker result; it is also handed back to the picker through origin() on the
     * next pick.
     */
    private ArrayList<Image> images = new ArrayList<>();
    ImageView imageView;
    String downloadUrl;
    TextView textfield10, ssm1, ssm2, ssm3, ssm4, ssm5;
    /**
     * Email of the signed-in account, read once in onCreate and saved in the profile's cEmail
     * field.
     */
    String companyEmail;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private DatabaseReference mDatabase;
    private StorageReference mStorageRef;

    /**
     * SSMNo holds the slot name ("SSM1" to "SSM5") set by the tapped upload button;
     * onActivityResult uses it for the storage path, and the success callback uses it to choose
     * which label to update.
     */
    String password, SSMNo;

    /**
     * Used with matches(), so the whole string must fit: a local part of letters, digits, dots,
     * underscores or hyphens, then "@", then domain labels, ending in a dot and letters only. A
     * value with no dot after the "@" fails, because the final group needs one.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

    StringBuilder sb=new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mAuth = FirebaseAuth.getInstance();
        // Every upload goes under the "SSM" folder of the default bucket.
        mStorageRef = FirebaseStorage.getInstance().getReference("SSM");
        mDatabase = FirebaseDatabase.getInstance().getReference();

        name = (EditText)findViewById(R.id.editTextName);
        phone = (EditText)findViewById(R.id.editTextPhone);
        email = (EditText)findViewById(R.id.editTextEmail);
        company = (EditText)findViewById(R.id.editTextCName);
        ssm = (EditText)findViewById(R.id.editTextSSM);
        address = (EditText)findViewById(R.id.editTextAdd);
        postcode = (EditText)findViewById(R.id.editTextPostcode);
        state = (Spinner) findViewById(R.id.spinnerState);
        country = (EditText)findViewById(R.id.editTextCountry);
        office = (EditText)findViewById(R.id.editTextOPhone);
        fax = (EditText)findViewById(R.id.editTextFPhone);
        mobile = (EditText)findViewById(R.id.editTextMPhone);
        referral = (EditText)findViewById(R.id.editTextRefCode);

        setSpinner();

        ssm1 = (TextView)findViewById(R.id.textViewSSM1);
        // Needs a signed-in user: with none, getCurrentUser() returns null and this call throws
        // before the form is usable.
        companyEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();


        Button cancelBtn = (Button) findViewById(R.id.buttonCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is one of the few ways to leave, since onBackPressed is overridden and
                // does not close the activity.
                finish();
            }
        });

        ImageButton imgUpload = (ImageButton) findViewById(R.id.imgUpload1);
        imgUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five upload buttons differ only in the slot name they record before opening
                // the picker.
                SSMNo = "SSM1";
                pickImage();
            }
        });


        ImageButton imgUpload2 = (ImageButton) findViewById(R.id.imgUpload2);
        imgUpload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSMNo = "SSM2";
                pickImage();
            }
        });

        ImageButton imgUpload3 = (ImageButton) findViewById(R.id.imgUpload3);
        imgUpload3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSMNo = "SSM3";
                pickImage();
            }
        });

        ImageButton imgUpload4 = (ImageButton) findViewById(R.id.imgUpload4);
        imgUpload4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSMNo = "SSM4";
                pickImage();
            }
        });

        ImageButton imgUpload5 = (ImageButton) findViewById(R.id.imgUpload5);
        imgUpload5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSMNo = "SSM5";
                pickImage();
            }
        });


        Button registerBtn = (Button) findViewById(R.id.buttonRegister);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every field except fax must be non-empty; if any is empty, the incomplete dialog
                // opens instead.
                if(!name.getText().toString().equals("") &&
                        !phone.getText().toString().equals("") &&
                        !email.getText().toString().equals("") &&
                        !company.getText().toString().equals("") &&
                        !ssm.getText().toString().equals("") &&
                        !address.getText().toString().equals("") &&
                        !postcode.getText().toString().equals("") &&
                        !state.getSelectedItem().toString().equals("") &&
                        !country.getText().toString().equals("") &&
                        !office.getText().toString().equals("") &&
                        !mobile.getText().toString().equals("") &&
                        !referral.getText().toString().equals("")){

                        if (!email.getText().toString().matches(emailPattern)){
                            Toast.makeText(RegisterActivity.this, "Please fill a valid email address",
                                    Toast.LENGTH_SHORT).show();
                        } else if (ssm1.getText().toString().equals("")){
                            // Only slot 1 is required. Its label is set by a successful SSM1
                            // upload, so while it is empty, registration is blocked; slots 2 to 5
                            // are optional.
                            Toast.makeText(RegisterActivity.this, "Your required to upload at least one image",
                                    Toast.LENGTH_SHORT).show();

                        }else {

                            // Register the user only if the entered referral code matches a stored one
                            final Query checkRef = mDatabase.child("referral");
                            // The listener receives the current contents of "referral". The list
                            // is scanned on the device, and each child's "code" value is compared
                            // with the typed text exactly, case included.
                            checkRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // One check per tap: a later change to "referral" must not register again.
                                    checkRef.removeEventListener(this);
                                    // Reset so a match from an earlier tap cannot hide the
                                    // invalid-referral toast for this one.
                                    refer = false;
                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        if(referral.getText().toString().equals(postSnapshot.child("code").getValue().toString())){

                                            refer = true;

                                            // The profile is keyed by the auth uid, the same id
                                            // used in the storage path for the uploaded images.
                                            String key = mAuth.getCurrentUser().getUid();
                                            writeNewUser(key,
                                                    name.getText().toString(),
                                                    phone.getText().toString(),
                                                    email.getText().toString(),
                                                    company.getText().toString(),
                                                    ssm.getText().toString(),
                                                    address.getText().toString(),
                                                    postcode.getText().toString(),
                                                    state.getSelectedItem().toString(),
                                                    country.getText().toString(),
                                                    office.getText().toString(),
                                                    fax.getText().toString(),
                                                    mobile.getText().toString(),
                                                    referral.getText().toString(),
                                                    companyEmail);

                                            showRegisteredDialog();
                                        }
                                    }

                                    // Reached after the whole list is scanned; the toast appears
                                    // only when no child's code matched.
                                    if(refer.equals(false)){
                                        Toast.makeText(RegisterActivity.this, "Invalid Referral", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Only logged, so the user gets no message when the read is
                                    // refused or cancelled.
                                    Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                                }
                            });


                        }
                }else {
                    showIncompleteDialog();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing intent does nothing, and the slot label stays as it was.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            images = data.getParcelableArrayListExtra("selectedImages");

            // The picker runs in single mode, so the first entry is the chosen image; its local
            // path becomes a file URI for putFile.
            Uri file = Uri.fromFile(new File(images.get(0).getPath()));
            // The path is SSM/<uid>/<slot>/, one object per slot per user. Choosing again for the
            // same slot uploads to the same reference and replaces the earlier file.
            StorageReference ssmRef = mStorageRef.child(mAuth.getCurrentUser().getUid() + "/" + SSMNo + "/");
            UploadTask uploadTask = ssmRef.putFile(file);

            // Mark the matching slot as uploaded once the upload succeeds
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // The label is left unchanged on failure, so a failed slot-1 upload keeps
                    // registration blocked.
                    Toast.makeText(RegisterActivity.this, "File Upload Failed", Toast.LENGTH_SHORT).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Labels 2 to 5 are looked up on each success; ssm1 was bound in onCreate.
                    ssm2=(TextView)findViewById(R.id.textViewSSM2);
                    ssm3=(TextView)findViewById(R.id.textViewSSM3);
                    ssm4=(TextView)findViewById(R.id.textViewSSM4);
                    ssm5=(TextView)findViewById(R.id.textViewSSM5);
                    // Only the label for the slot in SSMNo changes. For example, tapping the third
                    // button and uploading sets ssm3 to "File 3 Uploaded".
                    if(SSMNo == "SSM1"){
                        ssm1.setText("File 1 Uploaded");
                    } else if(SSMNo == "SSM2"){
                        ssm2.setText("File 2 Uploaded");
                    } else if(SSMNo == "SSM3"){
                        ssm3.setText("File 3 Uploaded");
                    } else if(SSMNo == "SSM4"){
                        ssm4.setText("File 4 Uploaded");
                    } else if(SSMNo == "SSM5"){
                        ssm5.setText("File 5 Uploaded");
                    }

                }
            });

        }
    }

    /**
     * Opens the picker for a single image, with the camera allowed; the result returns to
     * onActivityResult under REQUEST_CODE_PICKER.
     */
    public void pickImage() {
        ImagePicker.create(this)
                .imageTitle("Tap to select")
                .single()
                .showCamera(true)
                .imageDirectory("Camera")
                .origin(images)
                .start(REQUEST_CODE_PICKER);
    }



    /**
     * Writes three nodes for userId: the profile under users, "Pending" under user-status, and a
     * welcome notification under users-notify. Each setValue is a separate call that is not
     * awaited, so a failure in one does not undo the others and none is reported here.
     */
    private void writeNewUser(String userId,
                              String pName,
                              String pPhone,
                              String pEmail,
                              String cName,
                              String cSSM,
                              String cAdd,
                              String cPost,
                              String cState,
                              String cCountry,
                              String cOffice,
                              String cFax,
                              String cMobile,
                              String cRef,
                              String cEmail) {
        User user = new User(pName, pPhone, pEmail, cName, cSSM, cAdd, cPost, cState, cCountry, cOffice, cFax, cMobile, cRef, cEmail);

        mDatabase.child("users").child(userId).setValue(user);
        mDatabase.child("user-status").child(userId).setValue("Pending");
        Notify notify = new Notify(getCurrentDate(), "Born To Race", "No", "Welcome to LANMEBEX","Welcome");
        // push() makes a new generated key, so each call adds a notification rather than replacing
        // an earlier one.
        mDatabase.child("users-notify").child(userId).push().setValue(notify);

    }

    /**
     * Formats the current time with a 12-hour clock and an AM/PM marker; for example, 14:05 shows
     * as "02:05 PM" after the day-month-year part. Leniency affects only parsing, not this format
     * call.
     */
    public String getCurrentDate(){
        DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        dateFormatter.setLenient(false);
        return dateFormatter.format(new Date());
    }

    /**
     * Fills the state spinner with a fixed list of sixteen entries. Until the user changes it, the
     * first entry is selected, so the form's state check gets a non-empty value.
     */
    public void setSpinner(){
        List<String> list = new ArrayList<String>();
        list.add("Johor");
        list.add("Kedah");
        list.add("Kelantan");
        list.add("Melaka");
        list.add("Negeri Sembilan");
        list.add("Pahang");
        list.add("Perak");
        list.add("Perlis");
        list.add("Pulau Pinang");
        list.add("Selangor");
        list.add("Sabah");
        list.add("Sarawak");
        list.add("Terengganu");
        list.add("W.P Kuala Lumpur");
        list.add("W.P Labuan");
        list.add("W.P Putrajaya");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        state.setAdapter(dataAdapter);
    }

    /**
     * Continue starts MainActivity and finishes this one, so Back does not return to the submitted
     * form.
     */
    public void showRegisteredDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Registration Successful")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
        builder.create().show();
    }

    /**
     * Only dismisses the dialog; the form and its entered values stay as they were.
     */
    public void showIncompleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Registration Failed")
                .setMessage("Please complete all the information required")
                .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Please complete all the information", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts MainActivity without finishing, so this activity stays on the back stack.
     */
    public void showPasswordSentDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Your password was sent to your email.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);

                    }
                });
        builder.create().show();
    }


}
