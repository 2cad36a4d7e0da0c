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
    final int action = this.action;
    final Intent intent = this.intent;
    final androidx.fragment.app.Fragment activity = host;
    // Action 0 starts the intent through m0()'s startActivity. Every other value goes through v0.
    switch (action) {
      case 0: {
        activity.requireActivity().startActivity(intent);
        return;
      }
      default: {
        activity.startActivity(intent);
      }
    }
  }
}
