// Stand-in for Firebase Remote Config (not served by any registry): a small local replacement with no server.
// Values come from the XML defaults; fetch always fails, so nothing is ever activated.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The single instance. Throws IllegalStateException if FirebaseInitProvider has not run yet
     * (it must be declared in the app's manifest).
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        // FirebaseApp.getInstance() throws IllegalStateException if the provider has not run.
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            // A re-initialized FirebaseApp (a new application) starts from a clean config.
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Replaces the defaults with those in an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public synchronized void setDefaults(int xmlResId) {
        Map<String, String> read = new HashMap<String, String>();
        Context context = app.getApplicationContext();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = (key == null ? "" : key) + parser.getText();
                    } else if ("value".equals(tag)) {
                        value = (value == null ? "" : value) + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key.trim(), value == null ? "" : value);
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("Bad remote config defaults XML, resource " + xmlResId, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read remote config defaults XML, resource " + xmlResId, e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /** The default value ("" if none): nothing is ever fetched, so nothing is activated. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** getString(key) parsed as a double; 0.0 if missing or unparsable. */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /** Always an already-failed task: there is no remote config server here. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new IOException("no remote config server here"));
    }

    /** Activates fetched values; with no server nothing was fetched, so it activates nothing. */
    public boolean activateFetched() {
        return false;
    }
}
