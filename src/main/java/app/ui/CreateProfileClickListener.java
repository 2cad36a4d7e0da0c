/*
 * Routes the profile screen's buttons by an action code fixed at construction. Codes 0–10 copy the
 * key, open confirmation dialogs whose buttons go to ProfileDialogClickListener, launch a
 * scan-only QR capture, cycle the QR style, and render and save a share card. They also open email
 * management, close the screen, and save a new display name. Any other code calls the activity's
 * submit.
 */
package app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.permissions.PermissionRequest;
import app.permissions.Permissions;
import app.qr.QrRenderer;

import org.thoughtcrime.securesms.AAMailEmailManageActivity;
import org.thoughtcrime.securesms.CreateProfileActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.qr.QrActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import androidx.preference.PreferenceManager;

/**
 * One instance per button; only action selects the behaviour, and activity supplies all views and
 * state.
 */
public final class CreateProfileClickListener implements View.OnClickListener {
    public final int action;
    public final CreateProfileActivity activity;

    public CreateProfileClickListener(CreateProfileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                String string = activity.keyView.getText().toString().trim();
                // Blank key text copies nothing and shows no toast.
                if (!string.isEmpty()) {
                    ActivityChecks.copyToClipboard(activity, string);
                    Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle("注销账号");
                builder.setMessage("注销后，服务器上的帐号、邮件和所有数据将被永久删除，无法恢复，也无法再登录该帐号。\n\n" +
                              "如果只想在本机退出，请使用「退出帐号」。\n\n确定要继续注销吗？");
                builder.setNegativeButton("取消", null);
                // Action 3 has no case of its own in ProfileDialogClickListener and falls to its
                // default, which asks for device credentials before deletion.
                builder.setPositiveButton("继续注销", new ProfileDialogClickListener(activity, 3));
                ActivityChecks.styleButton(builder.show(), DialogInterface.BUTTON_POSITIVE);
                return;
            }
            case 2: {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle("退出帐号");
                builder.setMessage("退出后，本机保留该帐号的聊天记录和密钥，" +
                              "停止收发消息。用帐号密钥重新登录即可恢复全部聊天记录。服务器上的帐号和邮件不受影响。");
                // Action 0 signs out and action 1 opens the key export, so the user can export
                // before leaving.
                builder.setPositiveButton("退出帐号", new ProfileDialogClickListener(activity, 0));
                builder.setNeutralButton("先导出密钥",
                        new ProfileDialogClickListener(activity, 1));
                builder.setNegativeButton("取消", null);
                ActivityChecks.styleButton(builder.show(), DialogInterface.BUTTON_POSITIVE);
                return;
            }
            case 3: {
                new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle(R.string.change_key_title)
                        .setMessage(R.string.change_key_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.change_key_confirm, new ProfileDialogClickListener(activity, 2))
                        .show();
                return;
            }
            case 4: {
                IntentIntegrator intentBuilder = new IntentIntegrator(activity);
                intentBuilder.setCaptureActivity(QrActivity.class);
                intentBuilder.addExtra("aa_scan_only", Boolean.TRUE);
                intentBuilder.addExtra("BEEP_ENABLED", Boolean.FALSE);
                // The extras mark the capture as scan-only and turn off the beep. The result comes
                // back through the activity's scanLauncher.
                activity.scanLauncher.launch(intentBuilder.createScanIntent());
                return;
            }
            case 5: {
                // Wraps around: from the last style index, THEME_COUNT − 1, the next value is 0.
                // The choice is stored before refreshQr so the redraw reads it.
                int nextIndex = (activity.qrStyle + 1) % QrRenderer.THEME_COUNT;
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("aa_qr_style", nextIndex).apply();
                activity.refreshQr();
                return;
            }
            case 6: {
                String qrString = activity.getKeyText();
                if (!TextUtils.isEmpty(qrString)) {
                    Bitmap avatar = null;
                    // A failed avatar load is ignored, and the card then uses the app logo in its
                    // place.
                    try {
                        String avatarFile = AccountHolder.getContext(activity).getConfig("selfavatar");
                        if (avatarFile != null && !avatarFile.isEmpty()) {
                            avatar = BitmapFactory.decodeFile(avatarFile);
                        }
                    } catch (Exception unused) {
                    }
                    Bitmap qrBitmap = QrRenderer.renderQr(activity, qrString, 1024, activity.qrStyle, avatar);
                    if (qrBitmap != null) {
                        String addr = AccountHolder.getConfig(activity, "configured_addr");
                        String name = AccountHolder.getConfig(activity, "displayname");
                        // An empty display name falls back to the configured address.
                        if (TextUtils.isEmpty(name)) name = addr;

                        Bitmap avatarBitmap = avatar != null ? avatar : QrRenderer.loadLogo(activity, 160);

                        TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        namePaint.setColor(0xFF191919);
                        namePaint.setTextSize(54);
                        namePaint.setFakeBoldText(true);

                        TextPaint addrPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        addrPaint.setColor(0xFF888888);
                        addrPaint.setTextSize(36);

                        Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        footerPaint.setColor(0xFF9B9B9B);
                        footerPaint.setTextSize(38);
                        footerPaint.setTextAlign(Paint.Align.CENTER);

                        // Card layout on a 1080 × 1354 canvas: a white rounded panel inset 60 px,
                        // and the avatar at 124,124 scaled to 160 px.
                        int width = 1080;
                        int height = 1354;
                        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(card);
                        canvas.drawColor(0xFFEDEDED);

                        Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        cardPaint.setColor(Color.WHITE);
                        RectF cardRect = new RectF(60, 60, width - 60, height - 60);
                        canvas.drawRoundRect(cardRect, 40, 40, cardPaint);

                        if (avatarBitmap != null) {
                            Bitmap circleAvatar = QrRenderer.scaleToSquare(avatarBitmap, 160);
                            Bitmap ringedAvatar = QrRenderer.roundCorners(circleAvatar, 0.12f);
                            canvas.drawBitmap(ringedAvatar, 124, 124, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        }

                        String safeName = name != null ? name : "";
                        String safeAddr = addr != null ? addr : "";
                        // Text starts at x = 320 with at most 636 px, ending at 956 = 1080 − 124.
                        // The name is cut at its end, the address in its middle so both ends stay
                        // visible.
                        canvas.drawText(TextUtils.ellipsize(safeName, namePaint, 636, TextUtils.TruncateAt.END).toString(), 320, 194, namePaint);
                        canvas.drawText(TextUtils.ellipsize(safeAddr, addrPaint, 636, TextUtils.TruncateAt.MIDDLE).toString(), 320, 254, addrPaint);

                        // The rect spans 124–956 by 340–1172, a square of 832 px, so the 1024 px
                        // QR scales down without distortion.
                        RectF qrRect = new RectF(124, 340, width - 124, 1172);
                        canvas.drawBitmap(qrBitmap, null, qrRect, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                        // Footer baseline sits at 1354 − 122 = 1232, centered at x = 540.
                        canvas.drawText("扫二维码，添加我为好友", width / 2f, height - 122, footerPaint);

                        ProfileRunnable saverOwner = new ProfileRunnable(11, activity, card);
                        // From API 29 the saver runs at once. Below that it runs only after the
                        // write-storage permission is granted.
                        if (Build.VERSION.SDK_INT >= 29) {
                            saverOwner.run();
                        } else {
                            PermissionRequest permissions = Permissions.from(activity);
                            permissions.requestedPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            permissions.ifNeeded = true;
                            permissions.onGranted = saverOwner;
                            permissions.execute();
                        }
                    }
                }
                return;
            }
            case 7: {
                ProfileDialogs.show(activity, new ProfileDialogAction(activity, 0), new ProfileDialogAction(activity, 1));
                return;
            }
            case 8: {
                activity.startActivity(new Intent(activity, AAMailEmailManageActivity.class));
                return;
            }
            case 9: {
                this.activity.finish();
                return;
            }
            case 10: {
                // A blank trimmed name shows a message and starts no task.
                if (TextUtils.isEmpty(activity.nameInput.getText().toString().trim())) {
                    Toast.makeText(activity, R.string.profile_name_required, Toast.LENGTH_LONG).show();
                } else {
                    ProfileTask task = new ProfileTask(1, activity, activity.nameInput.getText().toString().trim());
                    // The trimmed name is saved on the thread pool, off the UI thread.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return;
            }
            // Every code outside 0–10 lands here.
            default: {
                this.activity.submit();
            }
        }
    }
}
