package app;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ui.DialogShowListener;
import app.ui.MediaSourceHolder;
import app.ui.UpdateChecker;
import model.AccountData;

/** Fetches the latest version off the main thread and shows the result if the request is still current. */
public final class UpdateCheckTask implements Runnable {
    public final boolean manual;
    public final int requestId;
    public final FragmentActivity activity;
    public final Context appContext;

    public UpdateCheckTask(boolean manual, int requestId, FragmentActivity activity, Context appContext) {
        this.manual = manual;
        this.requestId = requestId;
        this.activity = activity;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        AccountData info = UpdateChecker.fetchLatestVersion();
        UpdateChecker.mainHandler.post(() -> show(info));
    }

    private void show(AccountData info) {
        if (requestId != UpdateChecker.requestCounter) return;
        UpdateChecker.checkingUpdate = false;
        if (UpdateChecker.progressDialog != null) UpdateChecker.progressDialog.dismiss();
        UpdateChecker.progressDialog = null;
        if (activity.isFinishing()) return;
        int current;
        try {
            current = (int) appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            current = 0;
        }
        if (info == null) {
            if (manual) UpdateChecker.showToast(activity, "检查更新失败");
        } else if (info.versionCode > current) {
            UpdateChecker.updateAvailable = true;
            UpdateChecker.lastVersionCode = info.versionCode;
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("发现新版本 " + info.versionName)
                    .setMessage(info.changelog == null ? "" : String.valueOf(info.changelog))
                    .setPositiveButton("更新", null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(new DialogShowListener(dialog, activity, info));
            dialog.setOnDismissListener(new MediaSourceHolder());
            UpdateChecker.updateDialogShown = true;
            dialog.show();
        } else if (manual) {
            UpdateChecker.showToast(activity, "已是最新版本");
        }
    }
}
