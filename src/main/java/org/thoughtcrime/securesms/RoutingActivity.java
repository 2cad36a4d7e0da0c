package org.thoughtcrime.securesms;

import android.app.Activity;
import android.os.Bundle;

import app.backup.ActivityChecks;
import app.data.TaskRunnable;

/** Launcher: hands its intent to the routing task (TaskRunnable kind 7), which opens the first screen. */
public class RoutingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityChecks.execute(new TaskRunnable(this, 0, getIntent(), 7));
    }
}
