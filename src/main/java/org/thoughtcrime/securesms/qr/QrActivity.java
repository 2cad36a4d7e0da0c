/*
 * onCreate renders the account's securejoin QR into the top image, unless the caller asked for
 * scan only, in which case the image is hidden. The pick button opens the content picker.
 * onActivityResult decodes the chosen picture through decode, then either returns the text to the
 * caller or shows a toast and stays open.
 */
package org.thoughtcrime.securesms.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import app.qr.QrRenderer;
import app.ui.BaseActivity;

/** QR screen: shows the own contact QR and reads a QR code from a picked picture; the code goes back as SCAN_RESULT. */
public class QrActivity extends BaseActivity {
    private static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity);
        ImageView own = findViewById(R.id.qr_own_code);
        boolean scanOnly = getIntent().getBooleanExtra("aa_scan_only", false);
        // A null string also serves as the scan-only signal for the visibility choice below.
        String qr = scanOnly ? null : AccountHolder.getContext(this).getSecurejoinQr(0);
        own.setVisibility(qr == null ? View.GONE : View.VISIBLE);
        if (qr != null) own.setImageBitmap(QrRenderer.renderQr(this, qr, 512, 0, null));
        findViewById(R.id.qr_pick_image).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        findViewById(R.id.qr_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes as well as a cancelled or empty pick.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        String text = decode(data);
        if (text == null) {
            Toast.makeText(this, R.string.qr_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        // The format extra is fixed because only QR codes are decoded here.
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        finish();
    }

    private String decode(Intent data) {
        // try-with-resources closes the picked stream. Any failure, including finding no QR code
        // in the picture, becomes null.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            // Holds one ARGB int per pixel, read row by row with the bitmap width as stride, so a
            // 1000 by 800 picture needs 800000 ints.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
