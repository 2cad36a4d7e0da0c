package app.backup;

import android.app.Activity;
import android.content.Intent;

/** UI-thread step of the routing (kind 4): opens the chosen screen with the launch intent's data, adds value as flags, closes the router. */
public final class RouteLaunchTask implements Runnable {
    public final Activity activity;
    public final int value;
    public final Intent intent;
    public final Class<?> target;
    public final int kind;

    public RouteLaunchTask(Activity activity, int value, Intent intent, Class<?> target, int kind) {
        this.activity = activity;
        this.value = value;
        this.intent = intent;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        Intent next = new Intent(intent).setClass(activity, target);
        next.addFlags(value);
        activity.startActivity(next);
        activity.finish();
    }
}
