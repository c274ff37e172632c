/*
 * Collects an email and password, checks them on the device, and creates a Firebase account with
 * them. The btnNext handler runs its checks in a fixed order (both empty, email empty, password
 * empty, email pattern) and calls register() only when every check passes. register() creates the
 * user asynchronously. On success it closes this screen and opens RegisterActivity, passing the
 * email under "cEmail"; on failure it shows a toast and leaves the screen open. The buttonback
 * button only closes the screen.
 */
package com.lanmebex.motoroil;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class AuthActivity extends AppCompatActivity {
    EditText username, userPassword;
    private FirebaseAuth mAuth;
    String TAG = "AuthActivity";
    /**
     * The pattern accepts one or more letters, digits, dots, underscores or hyphens, then "@",
     * then dot-separated labels, ending in a label of letters only. String.matches needs the whole
     * text to match, so text with no dot after "@" fails, and so does text with a leading or
     * trailing space.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);


        mAuth = FirebaseAuth.getInstance();


        username = (EditText) findViewById(R.id.editCEmail);
        userPassword = (EditText) findViewById(R.id.editCPass);

        Button back = (Button) findViewById(R.id.btnNext);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check for both fields empty comes first. If it came later, one of the
                // single-field branches below would catch that case and show a narrower message.
                if (TextUtils.isEmpty(username.getText().toString()) && TextUtils.isEmpty(userPassword.getText()
                        .toString())) {
                    Toast.makeText(AuthActivity.this, "Please enter email and password", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(username.getText().toString())) {
                    Toast.makeText(AuthActivity.this, "Please enter email", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(userPassword.getText().toString())) {
                    Toast.makeText(AuthActivity.this, "Please enter password", Toast.LENGTH_LONG).show();
                } else if (!username.getText().toString().matches(emailPattern)) {
                    Toast.makeText(AuthActivity.this, "Invalid Email", Toast.LENGTH_LONG).show();
                } else {
                    register();
                }
            }
        });

        Button btnBack = (Button) findViewById(R.id.buttonback);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void register() {
        // The field text is read again here, at call time, so it is the same text the click
        // handler just checked. Passing this activity scopes the completion listener to it, so the
        // listener is dropped if the activity stops before the task finishes.
        mAuth.createUserWithEmailAndPassword(username.getText().toString(), userPassword.getText().toString()).addOnCompleteListener(
                this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Toast.makeText(AuthActivity.this, "Please Contact the Administrator", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // finish() only asks for the activity to close, so the email field can
                            // still be read for the extra and startActivity still runs.
                            finish();
                            Intent registerIntent = new Intent(AuthActivity.this, RegisterActivity.class);
                            registerIntent.putExtra("cEmail", username.getText().toString());
                            startActivity(registerIntent);
                        }
                    }
                });
    }
}
