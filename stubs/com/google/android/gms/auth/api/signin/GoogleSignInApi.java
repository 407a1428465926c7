// Stand-in for Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin), used as Auth.GoogleSignInApi.
// Sign-in is answered by the host, not by Google: getSignInIntent gives an Intent with action ACTION_SIGN_IN for
// startActivityForResult; the host finishes it with RESULT_OK and a result Intent holding the extras
// EXTRA_ID_TOKEN ("idToken") and EXTRA_DISPLAY_NAME ("displayName") (AppRun: `signin | <idToken> | <displayName>`).
// No result Intent (cancelled) or no id token in it gives an unsuccessful result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    String EXTRA_ID_TOKEN = "idToken";
    String EXTRA_DISPLAY_NAME = "displayName";

    // Status codes of unsuccessful sign-ins.
    int SIGN_IN_FAILED = 12500;
    int SIGN_IN_CANCELLED = 12501;

    default Intent getSignInIntent(GoogleApiClient client) {
        if (!client.hasApi(Auth.GOOGLE_SIGN_IN_API)) {
            throw new IllegalStateException("GoogleApiClient is not built with " + Auth.GOOGLE_SIGN_IN_API.getName());
        }
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Nothing is kept on this side, so sign-out always succeeds.
     */
    default PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }

    default GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "no id token"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken, data.getStringExtra(EXTRA_DISPLAY_NAME)), new Status(0));
    }
}
