/*
 * Test screen for Firebase Remote Config. onCreate applies settings with developer mode off and
 * the XML defaults. Two seconds after each resume, fetchVersion reads the current "app_v", starts
 * a fetch with zero cache expiration and activates the fetched values on success. It logs "app_v"
 * again two seconds after the fetch completes and shows a toast for each outcome.
 */
package co.midatix.brilliant;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class Test3Activity extends AppCompatActivity {

    FirebaseRemoteConfig mFirebaseRemoteConfig;
    FirebaseRemoteConfigSettings configSettings;
    String appVersion = "";
    public void initRemoteConfig() {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The defaults give getString a value for "app_v" before any fetch has been activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.configdefaults);
        logFunc();
    }


    public String fetchVersion() {
        // Read before the fetch starts, so the returned string is the default or previously
        // activated value, never this call's fetch result.
        appVersion = mFirebaseRemoteConfig.getString("app_v");
        logFunc();
        mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        // A cache expiration of 0 treats any cached values as stale, so each call asks for a fresh
        // fetch.
        long cacheExpiration = 0;

        // Passing the activity scopes this listener to it, so the listener is removed when the
        // activity stops. The complete listener runs on success, failure and cancel alike, so a
        // failed fetch shows its own toast and the failure listener's.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Toast.makeText(Test3Activity.this, "complete", Toast.LENGTH_SHORT).show();
                if (task.isSuccessful()) {
                    Toast.makeText(Test3Activity.this, "Fetch Succeeded",
                            Toast.LENGTH_SHORT).show();
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    mFirebaseRemoteConfig.activateFetched();
                } else {
                    Toast.makeText(Test3Activity.this, "Fetch Failed",
                            Toast.LENGTH_SHORT).show();
                }
                // The delayed log shows the value after activation; values that were fetched but
                // not activated would not appear.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logFunc();
                    }
                }, 2000);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(Test3Activity.this, "failed", Toast.LENGTH_SHORT).show();
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Toast.makeText(Test3Activity.this, "cancel", Toast.LENGTH_SHORT).show();
            }
        });

        return appVersion;
    }

    private void logFunc() {
        Log.d("firefire", "the app_v is: " + mFirebaseRemoteConfig.getString("app_v"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test3);

        initRemoteConfig();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // onPostResume runs on every return to the foreground, so each resume queues another fetch
        // two seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchVersion();
            }
        }, 2000);
    }
}
