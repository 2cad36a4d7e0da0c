package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import model.ReleaseInfo;

/**
 * Shows the result of update check requestId on the main thread: the update dialog when the
 * server offers a newer version code than the installed one, else (for a manual check) a toast.
 */
public final class UpdateResultTask implements Runnable {
    public final boolean manual;
    public final int requestId;
    public final FragmentActivity activity;
    public final ReleaseInfo latest;
    public final Context context;

    public UpdateResultTask(boolean manual, int requestId, FragmentActivity activity, ReleaseInfo latest, Context context) {
        this.manual = manual;
        this.requestId = requestId;
        this.activity = activity;
        this.latest = latest;
        this.context = context;
    }

    @Override
    public void run() {
        // A result for a request that timed out or was superseded is dropped.
        if (requestId != UpdateChecker.requestCounter) {
            return;
        }
        UpdateChecker.checkingUpdate = false;
        if (UpdateChecker.progressDialog != null) {
            UpdateChecker.progressDialog.dismiss();
            UpdateChecker.progressDialog = null;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (latest == null) {
            if (manual) UpdateChecker.showToast(activity, "检查更新失败，请稍后重试");
            return;
        }
        UpdateChecker.lastVersionCode = latest.versionCode;
        UpdateChecker.updateAvailable = latest.versionCode > installedVersionCode();
        if (!UpdateChecker.updateAvailable) {
            if (manual) UpdateChecker.showToast(activity, "已是最新版本");
            return;
        }
        if (UpdateChecker.updateDialogShown) {
            return;
        }
        UpdateChecker.updateDialogShown = true;
        String message = latest.changelog == null || latest.changelog.isEmpty() ? "是否下载并安装新版本？" : latest.changelog;
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle("发现新版本 " + latest.versionName)
                .setMessage(message)
                .setPositiveButton("立即更新", null)
                .setNegativeButton("稍后", null)
                .create();
        // The positive button gets its listener once shown, so it can close the dialog itself.
        dialog.setOnShowListener(new DialogShowListener(dialog, activity, latest));
        dialog.setOnDismissListener(new UpdateDialogDismissListener());
        dialog.show();
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
