// Stand-in for com.google.firebase.installations.FirebaseInstallationsRegistrar (Firebase is not
// served): the component factory that makes the installations instance.
package com.google.firebase.installations;

/** Makes the installations component from the component container. */
public class FirebaseInstallationsRegistrar {
    public static FirebaseInstallations createInstallations(Object componentContainer) {
        return new FirebaseInstallations();
    }
}
