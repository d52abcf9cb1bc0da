// Stand-in for the unserved library Google Sign-In (com.google.android.gms:play-services-auth).
// Google sign-in is not available here: no account is ever signed in, so signing out has nothing
// to undo and completes at once.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {}

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
