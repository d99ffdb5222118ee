// Stand-in for Firebase Realtime Database's reference to a path of the in-memory tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** The server's side: a JSONObject, Map, string, number or boolean, or null to remove. */
    public void setValue(Object value) {
        // Returns nothing, where Firebase returns a Task for the write.
        database.set(path, value);
    }
}
