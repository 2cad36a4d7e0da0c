package app.ui;

import android.graphics.Bitmap;
import android.widget.Toast;

import org.thoughtcrime.securesms.CreateProfileActivity;

import app.qr.QrRenderer;

/** Profile work run later; kind 11 saves the QR card bitmap to the gallery and says whether it worked. */
public final class ProfileRunnable implements Runnable {
    public final int kind;
    public final CreateProfileActivity activity;
    public final Bitmap bitmap;

    public ProfileRunnable(int kind, CreateProfileActivity activity, Bitmap bitmap) {
        this.kind = kind;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        boolean saved = QrRenderer.saveToGallery(activity, bitmap, "qr_card_" + System.currentTimeMillis() + ".png");
        Toast.makeText(activity, saved ? "二维码名片已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
    }
}
