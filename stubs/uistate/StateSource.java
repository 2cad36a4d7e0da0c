// Stand-in for WorkManager's operation (androidx.work.Operation; no androidx.work artifact is in the
// build): a piece of work whose state moves from in progress to done or failed.
package uistate;

import app.ui.GameMsgCheck;

public interface StateSource {
    /** The state every operation starts in. */
    GameMsgCheck INITIAL = new GameMsgCheck();
}
