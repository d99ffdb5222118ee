// Stand-in for Firebase Auth's user: the id made at sign-in.
package com.google.firebase.auth;

/**
 * Holds only the id, unlike Firebase's FirebaseUser, which has many more methods.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
