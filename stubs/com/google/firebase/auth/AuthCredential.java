// Stands in for Firebase's sign-in credential; the only kind here is PhoneAuthCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }
}
