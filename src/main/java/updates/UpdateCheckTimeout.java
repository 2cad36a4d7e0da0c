package updates;

import androidx.fragment.app.FragmentActivity;

import app.ui.UpdateChecker;

/** Ends a manual update check still running after its time: drops its progress and its late result. */
public final class UpdateCheckTimeout implements Runnable {
    public final int requestId;
    public final FragmentActivity activity;

    public UpdateCheckTimeout(int requestId, FragmentActivity activity) {
        this.requestId = requestId;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!UpdateChecker.checkingUpdate || UpdateChecker.requestCounter != requestId) return;
        UpdateChecker.checkingUpdate = false;
        UpdateChecker.requestCounter++;
        if (UpdateChecker.progressDialog != null) UpdateChecker.progressDialog.dismiss();
        UpdateChecker.progressDialog = null;
        UpdateChecker.showToast(activity, "检查更新超时");
    }
}
