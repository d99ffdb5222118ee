// Stand-in for Firebase Realtime Database's query: a path of the in-memory tree, ordered by a child.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String path) {
        // Replaces any earlier order, where Firebase throws on a second orderBy call.
        return new Query(database, this.path, path);
    }

    public void keepSynced(boolean keepSynced) {
        // The whole tree is held in memory already.
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /** Removes the listener from this path, whatever order it was added with. */
    public void removeEventListener(ChildEventListener listener) {
        database.remove(path, listener);
    }
}
