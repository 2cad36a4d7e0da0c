package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** The profile picture menu: choose a picture or remove it, each handled by its own listener. */
public final class ProfileDialogs {
    private ProfileDialogs() {
    }

    public static void show(Activity activity, DialogInterface.OnClickListener choose, DialogInterface.OnClickListener remove) {
        new AlertDialog.Builder(activity).setTitle("头像")
                .setItems(new CharSequence[]{"选择图片", "移除头像"}, (dialog, which) -> (which == 0 ? choose : remove).onClick(dialog, which))
                .setNegativeButton("取消", null).show();
    }
}
