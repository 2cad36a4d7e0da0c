/*
 * Static helpers for checking for an app update: a blocking fetch of the latest release info, one
 * shared progress dialog, and one shared toast. fetchLatestVersion does network I/O on the calling
 * thread, so it has to run off the Android main thread. The dialog and toast fields are static and
 * are replaced rather than stacked, so every activity shares them.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import model.ReleaseInfo;

/**
 * 检查应用更新：请求最新版本信息、显示检查进度和 toast 提示.
 */
public abstract class UpdateChecker {

    // 复用同一个 ProgressDialog, 避免叠加.
    public static ProgressDialog progressDialog;
    // toast 引用, 显示新提示前取消旧提示.
    public static Toast toast;

    public static volatile boolean updateAvailable;
    public static volatile int lastVersionCode;
    public static boolean checkingUpdate;
    public static boolean updateDialogShown;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Id of the latest manual check; a timeout or result for an older id is ignored.
    public static int requestCounter;

    /** Whether the progress dialog is showing for this activity. */
    public static boolean isDialogShowing(android.app.Activity activity) {
        // The dialog counts as showing only if it is also owned by the given activity, so a dialog
        // left over from another activity gives false.
        return progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() == activity;
    }

    /**
     * 请求最新版本; 失败或数据不完整时返回 null.
     */
    public static ReleaseInfo fetchLatestVersion() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(app.net.ServerUrls.resolve("https://updates.nimbus.example/app-version?platform=android"));
            conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each give up after 10 seconds, which ends in the catch block
            // and a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            int code = conn.getResponseCode();
            // Any status other than 200 returns null before the body is read.
            if (code != HttpURLConnection.HTTP_OK) return null;

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                baos.write(buf, 0, n);
            }
            is.close();

            JSONObject json = new JSONObject(baos.toString("UTF-8"));
            ReleaseInfo info = new ReleaseInfo(1);
            info.versionName = json.optString("latest_version");
            info.versionCode = json.optInt("version_code", 0);
            json.optInt("min_version_code", 0);
            info.downloadUrl = json.optString("download_url");
            info.changelog = json.optString("changelog");

            // Missing keys yield 0 or "", so a reply without version_code or download_url, or with
            // a non-positive code, is rejected; any network or JSON exception also ends in null.
            if (info.versionCode <= 0 || TextUtils.isEmpty((String) info.downloadUrl)) {
                return null;
            }
            return info;
        } catch (Exception ignored) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 显示"正在检查更新"进度对话框; Activity 不可用或出错时返回 false.
     */
    public static boolean showUpdateProgress(final androidx.fragment.app.FragmentActivity activity) {
        try {
            // A finishing or destroyed activity gets no dialog, and the method returns false.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // 复用已显示的 progress dialog,避免重复叠加.
                if (progressDialog == null || !progressDialog.isShowing()
                        || progressDialog.getOwnerActivity() != activity) {
                    Dialog old = progressDialog;
                    progressDialog = null;
                    if (old != null) {
                        try {
                            old.dismiss();
                        } catch (Exception ignored) {}
                    }
                    final ProgressDialog progress = new ProgressDialog(activity);
                    progress.setOwnerActivity(activity);
                    progress.setMessage("正在检查更新…");
                    progress.setIndeterminate(true);
                    // Back can cancel the dialog, but touching outside it cannot.
                    progress.setCancelable(true);
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    progressDialog = progress;
                }
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * 显示 toast 提醒.
     */
    public static void showToast(final androidx.fragment.app.FragmentActivity activity, final String msg) {
        try {
            if (toast != null) {
                // The previous toast is cancelled so a new message replaces it instead of queuing
                // behind it; the application context keeps the toast from holding the activity.
                toast.cancel();
            }
            toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ignored) {}
    }
}
