/*
 * Listens to activity lifecycle callbacks. It counts started activities minus stopped ones and
 * keeps a weak reference to the activity last resumed, clearing it when that same activity pauses.
 * The weak reference means holding it does not keep a finished activity in memory.
 */
package appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Tracks the app's screens: the one last resumed and how many are started (visible). */
public final class AppState implements Application.ActivityLifecycleCallbacks {
    public static volatile AppState instance;
    public WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public int startedCount;

    /** Registers with the application and becomes {@link #instance}. */
    public AppState(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        // instance is assigned after registration, so it is published only once callbacks are
        // wired.
        instance = this;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the reference only when the paused activity is the current one, so a pause that
        // arrives after another activity has resumed does not wipe the newer reference.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
