// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging is not served).
// The push service is not rebuilt: this installation's token is made from its installation id.
package com.google.firebase.messaging;

import java.io.IOException;

import com.google.firebase.installations.FirebaseInstallations;

import app.dispatch.ActionDispatcher;

/** Push messaging entry point; the token names this app installation. */
public class FirebaseMessaging {
    /** The token store, shared by all instances; null until one is set up. */
    public static ActionDispatcher store;
    private static final FirebaseInstallations INSTALLATION = new FirebaseInstallations();

    public String blockingGetToken() throws IOException {
        return "push:" + INSTALLATION.getId();
    }
}
