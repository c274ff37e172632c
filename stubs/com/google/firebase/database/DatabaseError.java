/* Stand-in for Firebase's DatabaseError, which can't be had here; the in-memory tree never cancels a listener. */
package com.google.firebase.database;

public class DatabaseError {

    public Exception toException() {
        return new Exception("The database cancelled the listener");
    }
}
