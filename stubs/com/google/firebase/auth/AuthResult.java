// Stand-in for Firebase Auth's sign-in result; the app reads the user from FirebaseAuth instead.
package com.google.firebase.auth;

/**
 * Empty here, unlike Firebase Auth's AuthResult, which offers getUser().
 */
public interface AuthResult {
}
