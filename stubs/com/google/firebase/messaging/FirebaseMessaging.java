// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging is not served).
// Without Google Play services no push token can be fetched.
package com.google.firebase.messaging;

import java.io.IOException;

import app.dispatch.ActionDispatcher;

/** Push messaging entry point; token requests fail as they do on a device without Play services. */
public class FirebaseMessaging {
    /** The token store, shared by all instances; null until one is set up. */
    public static ActionDispatcher store;

    public String blockingGetToken() throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
