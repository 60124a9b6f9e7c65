// Stands in for Firebase's sign-in result.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
