// Stand-in for com.google.firebase.database.ValueEventListener (a Google service): told the value at
// a location when it is added and whenever that value changes.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
