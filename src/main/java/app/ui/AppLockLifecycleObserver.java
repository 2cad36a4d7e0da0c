package app.ui;

import androidx.lifecycle.A_2;
import androidx.lifecycle.j;

/**
 * Only onStop does anything; the other lifecycle callbacks are deliberately empty.
 */
public final class AppLockLifecycleObserver implements j {
  @Override
  public final void a(A_2 owner) {
  }

  @Override
  public final void b(A_2 owner) {
  }

  @Override
  public final void d(A_2 owner) {
  }

  @Override
  public final void onDestroy(A_2 owner) {
  }

  @Override
  public final void onStart(A_2 owner) {
  }

  // Forget every unlocked account when stopped
  @Override
  public final void onStop(A_2 owner) {
    // Same monitor that AppLockStore uses when touching this set.
    synchronized (AppLockStore.class) {
      AppLockStore.unlockedAccounts.clear();
    }
  }
}
