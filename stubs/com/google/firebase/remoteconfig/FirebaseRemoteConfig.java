// Stand-in for Firebase Remote Config: it holds the defaults; with no server there is nothing to fetch.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored and the task is already complete, while Firebase's
        // fetch finishes later.
        return Tasks.forResult(null);
    }

    /** Returns whether fetched values were activated: there are never any, so the defaults stay. */
    public boolean activateFetched() {
        return false;
    }
}
