// Stand-in for the unserved library Firebase Remote Config (com.google.firebase:firebase-config).
// There is no server: the values are the in-app defaults, read from the XML resource given to
// setDefaultsAsync (<defaultsMap><entry><key/><value/></entry>...); fetchAndActivate completes
// successfully with them. Missing keys give the library's static defaults (false, 0, "").
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new LinkedHashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(applicationContext());
        return instance;
    }

    /** The default FirebaseApp's context when one was configured, else the running application. */
    private static Context applicationContext() {
        if (!FirebaseApp.getApps(null).isEmpty()) {
            return FirebaseApp.getInstance().getApplicationContext();
        }
        // The library throws IllegalStateException when no default FirebaseApp is initialised;
        // this stub falls back to the running application found by reflection instead.
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context for remote config", e);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored, since nothing is ever fetched.
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new LinkedHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        parsed.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (defaults) {
            // Merged into the defaults from earlier calls, whereas the library replaces its whole
            // defaults set, so keys loaded by an earlier call stay here.
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** Completes with true: the defaults are the active values (no server to fetch from). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }

    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        return v != null && TRUE.matcher(v).matches();
    }

    public long getLong(String key) {
        String v = value(key);
        try {
            return v == null ? 0L : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        synchronized (defaults) {
            for (final Map.Entry<String, String> e : defaults.entrySet()) {
                all.put(e.getKey(), new FirebaseRemoteConfigValue() {
                    @Override public String asString() { return e.getValue(); }
                });
            }
        }
        return all;
    }
}
