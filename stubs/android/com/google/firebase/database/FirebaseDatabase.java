// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry serves here.
package com.google.firebase.database;

/**
 * The database of the app's server: reads go to {@code <server.url>/rtdb/<path>.json}, with server.url
 * the Java system property of that name. Without it every location reads as empty (null).
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() { }

    public static FirebaseDatabase getInstance() { return instance; }
    public DatabaseReference getReference() { return new DatabaseReference(""); }
    public DatabaseReference getReference(String path) { return getReference().child(path); }
}
