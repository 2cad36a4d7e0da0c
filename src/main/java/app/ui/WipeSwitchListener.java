/*
 * Reacts to the auto-wipe switch on the app-lock screen for the fragment's current account.
 * Without a stored password hash, the switch is forced back off. Turning it on asks for
 * confirmation, and turning it off writes wipe as false right away.
 */
package app.ui;

import android.content.Context;
import android.widget.CompoundButton;

import org.thoughtcrime.securesms.AAMailIosSwitch;

public final class WipeSwitchListener implements CompoundButton.OnCheckedChangeListener {
  public final AppLockPasswordFragment fragment;
  public final AAMailIosSwitch toggle;
  public WipeSwitchListener(final AppLockPasswordFragment fragment, final AAMailIosSwitch toggle) {
    this.fragment = fragment;
    this.toggle = toggle;
  }
  @Override
  public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    final Context context = fragment.requireContext();
    final int id = fragment.getCurrentAccountId();
    if(!context.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).contains("hash." + id)) {
      toggle.setChecked(false);
      return;
    }
    if (isChecked) {
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext()).setTitle("开启自动删除");
      // The warning says three wrong passwords in a row will delete the account's local data for
      // good, and asks for a key backup first.
      builder.setMessage("开启后，连续三次输错二次密码将删除本帐号在本机的所有数据（聊天记录、密钥），且无法恢复。请先导出密钥备份。");
      // The dialog cannot be dismissed with back or an outside touch, so one of its buttons must
      // be chosen; cancel goes to ConfirmDialogClickListener with the switch.
      builder.setCancelable(false);
      builder.setNegativeButton("取消", new ConfirmDialogClickListener(toggle, 1));
      builder.setPositiveButton("开启", new WipeDialogClickListener(fragment, 0));
      builder.show();
    } else {
      fragment.requireContext().getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE)
        .edit().putBoolean("wipe." + fragment.getCurrentAccountId(), false).apply();
    }
  }
}
