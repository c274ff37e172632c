/* Stand-in for Firebase's AuthResult, which can't be had here: what a sign-in gives back. */
package com.google.firebase.auth;

public class AuthResult {
}
