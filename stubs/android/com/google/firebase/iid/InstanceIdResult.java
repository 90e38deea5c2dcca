// A plain stand-in for Firebase Instance ID (com.google.firebase.iid), a Google service that
// can't run here: the install's id and its push token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
