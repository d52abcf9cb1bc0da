// Stand-in for the unserved library Google Sign-In (com.google.android.gms:play-services-auth).
// Google sign-in is not available here: no account is ever signed in, so signing out has nothing
// to undo and completes at once.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
