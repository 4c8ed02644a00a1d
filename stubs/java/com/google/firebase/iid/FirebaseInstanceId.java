// Stand-in for Firebase Instance ID (not served by any registry): there is no server, so no id is ever issued.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Always an already-failed task: there is no instance-id server here. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("no instance-id server here"));
    }
}
