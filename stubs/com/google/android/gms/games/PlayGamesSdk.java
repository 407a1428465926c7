// Stand-in for the Play Games SDK entry (com.google.android.gms.games.PlayGamesSdk): there is no games service to set up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
