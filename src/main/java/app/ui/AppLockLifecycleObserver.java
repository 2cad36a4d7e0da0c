/*
 * Relocks every account's app lock whenever the observed lifecycle owner stops; all other
 * lifecycle callbacks are empty.
 */
package app.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class AppLockLifecycleObserver implements DefaultLifecycleObserver {
  @Override
  public final void onCreate(LifecycleOwner owner) {
  }

  @Override
  public final void onPause(LifecycleOwner owner) {
  }

  @Override
  public final void onResume(LifecycleOwner owner) {
  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
  }

  @Override
  public final void onStart(LifecycleOwner owner) {
  }

  // Forget every unlocked account when stopped
  @Override
  public final void onStop(LifecycleOwner owner) {
    // Locks the same class object that markUnlocked and isLocked lock, so clearing does not
    // interleave with those calls.
    synchronized (AppLockStore.class) {
      AppLockStore.unlockedAccounts.clear();
    }
  }
}
