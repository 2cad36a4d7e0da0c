// Stand-in for WorkManager's operation state FAILURE (androidx.work is not in the build).
package uistate;

import app.ui.GameMsgCheck;

public final class FailedState extends GameMsgCheck {
    public final Throwable reason;

    public FailedState(Throwable reason) {
        this.reason = reason;
    }
}
