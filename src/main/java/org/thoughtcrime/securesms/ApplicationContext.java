package org.thoughtcrime.securesms;

import android.app.Application;

/** The app's Application: created first, it holds what every screen shares. */
public class ApplicationContext extends Application {
}
