// Stand-in for com.google.firebase.database.DatabaseException (a Google service): the exception
// form of a DatabaseError.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
