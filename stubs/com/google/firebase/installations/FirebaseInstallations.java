// Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase is not served):
// one app installation, identified by an id made when it is created.
package com.google.firebase.installations;

import java.util.UUID;

/** An installation of the app with its own id. */
public class FirebaseInstallations {
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }
}
