// Stand-in for Firebase Realtime Database's error; this in-memory replacement never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        // A plain RuntimeException, where Firebase gives a DatabaseException.
        return new RuntimeException(message);
    }
}
