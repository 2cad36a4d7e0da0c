// Stand-in for WorkManager's operation state SUCCESS (androidx.work is not in the build).
package uistate;

import app.ui.GameMsgCheck;

public final class ReadyState extends GameMsgCheck {
}
