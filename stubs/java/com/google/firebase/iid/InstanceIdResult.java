// Stand-in for Firebase Instance ID (not served by any registry): there is no server, so no id is ever issued.
package com.google.firebase.iid;

public abstract class InstanceIdResult {

    public abstract String getToken();
}
