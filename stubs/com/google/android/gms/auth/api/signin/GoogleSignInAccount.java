// Stand-in for Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin): the signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mIdToken;
    private final String mDisplayName;

    GoogleSignInAccount(String idToken, String displayName) {
        mIdToken = idToken;
        mDisplayName = displayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
