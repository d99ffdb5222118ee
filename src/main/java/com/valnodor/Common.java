/*
 * Application subclass holding process-wide static state that activities read and write directly:
 * the signed-in Firebase user, the selected app, offer and category, and shared preferences. At
 * process start it turns on Firebase Realtime Database offline persistence, sets Remote Config
 * defaults, starts a fetch, and sets AQuery's network and bitmap cache limits.
 */
package com.valnodor;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valnodor.model.App;
import com.valnodor.model.Category;
import com.valnodor.model.Offer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class Common extends Application {
    private static final String TAG = Common.class.getSimpleName();
    /**
     * AppActivity expects currentUser, and either selected_app or selected_offer, to be set before
     * it starts.
     */
    public static FirebaseUser currentUser;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static Integer current_version;
    public static String regid;
    public static DatabaseReference mDatabase;
    public static App selected_app;
    public static Offer selected_offer;
    public static Category selected_category;

    @Override
    public void onCreate() {
        super.onCreate();
        // Persistence must be enabled before any other use of the database instance, which is why
        // it happens here at process start.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        FirebaseDatabase.getInstance().getReference().keepSynced(true);
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put("force_update_required", false);
        remoteConfigDefaults.put("force_update_current_version", "1.0.0");
        remoteConfigDefaults.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.valnodor");
        firebaseRemoteConfig.setDefaults(remoteConfigDefaults);
        // Values cached for up to 60 seconds may be reused. Fetched values take effect only after
        // activateFetched, so a failed fetch keeps the defaults or earlier values.
        firebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "remote config is fetched.");
                    firebaseRemoteConfig.activateFetched();
                }
            }
        });
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(100);
        BitmapAjaxCallback.setCacheLimit(100);
        // Bitmaps over 400*400 = 160,000 pixels are not kept in the memory cache, and the cache
        // holds at most 2,000,000 pixels in total.
        BitmapAjaxCallback.setPixelLimit(400 * 400);
        BitmapAjaxCallback.setMaxPixelLimit(2000000);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A single shared editor; writes through it persist only after commit or apply.
        editor = prefs.edit();
    }
}
