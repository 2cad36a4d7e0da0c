package app.ui;

import java.util.TimerTask;

import app.backup.ActivityChecks;
import ui.ActivityHost;
import ui.click.ClickTask;

/**
 * A Timer runs this off the main thread, so each kind posts its work to the main thread. Kind 0
 * requires target to be a MessageListFragment.
 */
public final class DelayedTask extends TimerTask {
    public final int kind;
    public final ActivityHost target;

    public DelayedTask(int kind, ActivityHost target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MessageListFragment fragment = (MessageListFragment) target;
                ActivityChecks.runOnMain(new MessageListRefreshTask(fragment, 3));
                break;
            default:
                ActivityChecks.runOnMain(new ClickTask(this, 26));
                break;
        }
    }
}
