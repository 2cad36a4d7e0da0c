package app.ui;

import android.content.Intent;
import android.view.View;

public final class ActivityActionClickListener implements View.OnClickListener {
  public final int action;
  public final ConversationSelectionBase host;
  public final Intent intent;
  public ActivityActionClickListener(final ConversationSelectionBase host, final Intent intent, final int action) {
    this.action = action;
    this.host = host;
    this.intent = intent;
  }
  @Override
  public final void onClick(final View view) {
    // Action 0 starts the intent through the host's activity. Every other value goes through the
    // fragment itself.
    switch (action) {
      case 0: {
        host.requireActivity().startActivity(intent);
        return;
      }
      default: {
        host.startActivity(intent);
      }
    }
  }
}
