// Stand-in for the Firebase Auth SDK's signed-in user (not served here).
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + "}";
    }
}
