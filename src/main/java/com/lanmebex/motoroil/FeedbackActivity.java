/*
 * Lets the signed-in user send a categorised message. The radio group listener stores the chosen
 * category label in selectText. The send button checks that the title, the message and the
 * category are all non-empty, then pushes a fresh key under "feedback", writes a Feedback record
 * there and shows a confirmation dialog; otherwise it shows an error dialog. In the confirmation
 * dialog, Ok closes the screen, while Cancel only dismisses the dialog and leaves the form filled
 * in.
 */
package com.lanmebex.motoroil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FeedbackActivity extends AppCompatActivity {

    RadioButton opinion;
    RadioGroup select;
    Button save, back;

    EditText title, msg;

    /**
     * Stays empty until a radio button is chosen; the send check treats an empty value as no
     * category chosen.
     */
    String selectText = "";

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        select = (RadioGroup) findViewById(R.id.radioGroupFR);

        title = (EditText) findViewById(R.id.editTextTitle);
        msg = (EditText) findViewById(R.id.editTextMsg);


        select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id rather than the checkedId argument. Any id not
                // listed below leaves selectText unchanged.
                switch (select.getCheckedRadioButtonId()) {
                    case R.id.radioButtonFeedback:
                        selectText = "Feedback";
                        break;
                    case R.id.radioButtonReport:
                        selectText = "Report";
                        break;
                    case R.id.radioButtonModify:
                        selectText = "Modify Account";
                        break;
                }
            }
        });

        save = (Button) findViewById(R.id.btnSend);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks compare with equals(""), so a title or message made only of spaces
                // still passes.
                if (!title.getText().toString().equals("") && !msg.getText().toString().equals("") &&
                        !selectText.equals("")) {
                    // push().getKey() makes a unique key on the device and writes nothing; the
                    // write happens in writeNewFeedback.
                    String key = mDatabase.child("feedback").push().getKey();
                    writeNewFeedback(key, selectText, title.getText().toString(), msg.getText().toString());

                    // The confirmation appears right after the write is queued, without waiting
                    // for it to finish.
                    showSentDialog();
                } else {
                    showIncompleteDialog();
                }
            }
        });

        back = (Button) findViewById(R.id.btnBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The sender's uid is stored inside the entry, under the pushed feedback key.
     */
    private void writeNewFeedback(String feedbackKey, String type, String titleText, String messageText) {
        // The constructor takes the type first, then the title, the message and the uid.
        Feedback feedback = new Feedback(type, titleText, messageText, mAuth.getCurrentUser().getUid());
        // setValue replaces anything already stored at that key with this record.
        mDatabase.child("feedback").child(feedbackKey).setValue(feedback);
    }

    public void showIncompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this)
                .setTitle("Feedback and Suggestion Error")
                .setMessage("Please complete all the information required")
                .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void showSentDialog() {
        // Because the dialog is not cancelable, the back key and taps outside it do nothing, so
        // the user must choose Ok or Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this)
                .setCancelable(false)
                .setTitle("Your feedback and report has been sent successfully.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
