// Stand-in for Firebase Remote Config, legacy API (com.google.firebase:firebase-config, not
// served by any registry): a plain remote-config stand-in that answers from the defaults the app
// hands it and never fetches anything new.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        /** Developer mode only steers fetching, which this stand-in never does. */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
