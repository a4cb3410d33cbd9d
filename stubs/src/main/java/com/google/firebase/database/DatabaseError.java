// Stand-in for com.google.firebase.database.DatabaseError (a Google service): a failed read or
// write. The in-memory tree of the stand-in has no failing operations.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
