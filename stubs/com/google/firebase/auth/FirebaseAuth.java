/*
 * Stand-in for the Firebase sign-in service, which can't be had here: accounts live in memory for
 * the life of the process, and no mail goes out. It answers through finished Tasks, as the real
 * service answers through Tasks.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    /** Declared for the callers' fields; the stand-in never calls one. */
    public interface AuthStateListener {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails for a badly formed email, an email already in use or a password under 6 characters. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.matches(EMAIL)) {
            return failed("The email address is badly formatted.");
        }
        if (users.containsKey(email)) {
            return failed("The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return failed("The given password is invalid. Password should be at least 6 characters");
        }
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email));
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) {
            return failed("The email or password is invalid.");
        }
        currentUser = users.get(email);
        return new Task<>(new AuthResult(), null);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(email)) {
            return failed("There is no user record corresponding to this identifier.");
        }
        return new Task<>(null, null);
    }

    private static <T> Task<T> failed(String message) {
        return new Task<>(null, new Exception(message));
    }
}
