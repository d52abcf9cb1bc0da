// Stand-in for the unserved library Firebase Remote Config (com.google.firebase:firebase-config).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {}

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            // Builds a settings object that holds nothing; the library's Builder also sets the
            // fetch timeout and the minimum fetch interval.
            return new FirebaseRemoteConfigSettings();
        }
    }
}
