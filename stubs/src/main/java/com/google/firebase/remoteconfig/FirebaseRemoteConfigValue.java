// Stand-in for the unserved library Firebase Remote Config (com.google.firebase:firebase-config).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
