/*
 * Signs a dealer in and opens the app's other screens. onCreate stores the shared FirebaseAuth
 * instance in mAuth, wires the login button to login() and each screen button to a new-activity
 * click through openOnClick, then calls showMenu. login() checks the two fields, starts an
 * asynchronous email sign-in and, when it succeeds, calls showMenu again, which shows or hides
 * layoutMenu depending on mAuth's current user.
 */
package com.lanmebex.motoroil;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher: signs a dealer in with email and password, sends new dealers to AuthActivity and,
 * once a user is signed in, shows a button for each of the app's screens.
 */
public class MainActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // mAuth must be set before showMenu and login run, because both read it.
        mAuth = FirebaseAuth.getInstance();

        email = (EditText) findViewById(R.id.editTextLoginEmail);
        password = (EditText) findViewById(R.id.editTextLoginPassword);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        openOnClick(R.id.buttonNewDealer, AuthActivity.class);
        openOnClick(R.id.buttonProduct, ProductActivity.class);
        openOnClick(R.id.buttonOrder, OrderActivity.class);
        openOnClick(R.id.buttonHistory, HistoryActivity.class);
        openOnClick(R.id.buttonNotification, NotificationActivity.class);
        openOnClick(R.id.buttonNews, NewsActivity.class);
        openOnClick(R.id.buttonFeedback, FeedbackActivity.class);
        openOnClick(R.id.buttonProfile, UserProfileActivity.class);

        // Run once at start so a session still signed in from before shows the menu at once;
        // otherwise layoutMenu stays gone until a login succeeds.
        showMenu();
    }

    public void login() {
        // The auth service refuses empty credentials, so they are not sent.
        if (email.getText().toString().equals("") || password.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is tied to this activity, so it is removed once the activity stops and a
        // late result cannot reach a stopped screen.
        mAuth.signInWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // After a successful sign-in getCurrentUser is no longer null, so
                            // showMenu makes the menu visible.
                            showMenu();
                        } else {
                            Toast.makeText(MainActivity.this, "Login Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The screens' buttons show only while a user is signed in, since every screen reads its uid.
     */
    private void showMenu() {
        findViewById(R.id.layoutMenu).setVisibility(mAuth.getCurrentUser() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * screen is final so the anonymous listener can capture it; each click starts a new instance
     * of that class with an Intent that carries no extras.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
