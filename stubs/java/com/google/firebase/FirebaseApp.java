// Stand-in for Firebase core (not served by any registry): only holds the application context
// that FirebaseInitProvider hands over at start-up.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Called by FirebaseInitProvider when the app starts. A later call (a new application, as in
     * a fresh test run) replaces the held context.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        instance = new FirebaseApp(app != null ? app : context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Firebase is not initialized (FirebaseInitProvider has"
                    + " not run): declare com.google.firebase.provider.FirebaseInitProvider in the"
                    + " app's manifest");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
