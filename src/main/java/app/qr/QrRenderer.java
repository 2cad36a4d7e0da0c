/*
 * Draws a styled QR code into a square bitmap, and saves a bitmap as a PNG in the shared pictures
 * collection. renderQr encodes the content with ZXing at error correction level H. It paints each
 * dark module as a rounded dot filled with a diagonal two-color gradient from the chosen theme,
 * and redraws the three finder patterns as nested rounded squares. It then clears a white center
 * pad and draws the caller's avatar there, or the app logo, cropped or sized by scaleToSquare or
 * loadLogo and rounded by roundCorners. Any exception during rendering gives null. saveToGallery
 * uses a pending MediaStore entry from API 29 and a direct file write plus media insert below
 * that.
 */
package app.qr;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import com.google.zxing.EncodeHintType;

import com.google.zxing.qrcode.encoder.Encoder;

import org.thoughtcrime.securesms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

public abstract class QrRenderer {

    /**
     * Each row is a gradient start and end color in ARGB; the row index is the theme number
     * renderQr accepts.
     */
    public static final int[][] THEME_COLORS = {
        {0xFF732ED9, 0xFFE61F8C},
        {0xFF1A73F2, 0xFF0DBFBF},
        {0xFFFA731A, 0xFFE61A40},
        {0xFF0D8C59, 0xFF1A4D99},
        {0xFF1A1A1A, 0xFF4D4D4D},
    };
    public static final int THEME_COUNT = THEME_COLORS.length;

    public static Bitmap renderQr(
        Context context,
        String content,
        int size,
        int theme,
        Bitmap avatarBitmap) {
        try {
            final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            final ByteMatrix matrix = (ByteMatrix) Encoder.encode(content, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H, hints).getMatrix();

            final int qrModules = matrix.getWidth();
            // Two blank modules are added on each side as a quiet zone. Example: 25 modules at
            // size 1024 give 29 total modules, a cellSize of about 35.31, and the QR drawn from
            // about 70.62 px.
            final int totalModules = qrModules + 4;
            final float cellSize = (float) size / totalModules;
            final float qrOrigin = cellSize * 2;

            // Any theme outside 0 to THEME_COUNT - 1, negative values included, falls back to
            // theme 0.
            final int[] colors = THEME_COLORS[theme >= 0 && theme < THEME_COUNT ? theme : 0];

            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The gradient spans the whole bitmap diagonally, so each dot's color depends on its
            // position, not on its module.
            dotPaint.setShader(
                new LinearGradient(
                    0,
                    0,
                    size,
                    size,
                    colors[0],
                    colors[1],
                    Shader.TileMode.CLAMP));

            final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(Color.WHITE);

            // Corner radius is 0.30 of a cell. The 0.04 cell margin on each side leaves a 0.08
            // cell gap between adjacent dots.
            final float dotRadius = cellSize * 0.30f;
            final float dotMargin = cellSize * 0.04f;
            final RectF dotRect = new RectF();

            for (int y = 0; y < qrModules; y++) {
                for (int x = 0; x < qrModules; x++) {
                    // ZXing's ByteMatrix holds 1 for dark modules; every other value is left as
                    // white background.
                    if (matrix.get(x, y) != 1) {
                        continue;
                    }

                    // finder pattern areas are drawn separately below
                    if (x < 7 && y < 7) {
                        continue;
                    }
                    if (x >= qrModules - 7 && y < 7) {
                        continue;
                    }
                    if (x < 7 && y >= qrModules - 7) {
                        continue;
                    }

                    final float cx = qrOrigin + x * cellSize;
                    final float cy = qrOrigin + y * cellSize;
                    dotRect.set(
                        cx + dotMargin,
                        cy + dotMargin,
                        cx + cellSize - dotMargin,
                        cy + cellSize - dotMargin);
                    canvas.drawRoundRect(dotRect, dotRadius, dotRadius, dotPaint);
                }
            }

            // Module coordinates of the top-left corner of each 7 by 7 finder block.
            final int[][] finderPositions = {
                { 0, 0 },
                { qrModules - 7, 0 },
                { 0, qrModules - 7 }
            };

            for (int[] position : finderPositions) {
                final float fx = qrOrigin + position[0] * cellSize;
                final float fy = qrOrigin + position[1] * cellSize;

                // Outer 7 by 7 gradient square, then a white 5 by 5 square covering cells 1 to 6,
                // then a 3 by 3 gradient eye covering cells 2 to 5. Each layer is painted over the
                // previous one, so this order gives the ring and eye.
                dotRect.set(fx, fy, fx + 7 * cellSize, fy + 7 * cellSize);
                canvas.drawRoundRect(dotRect, cellSize * 2.2f, cellSize * 2.2f, dotPaint);

                dotRect.set(
                    fx + cellSize,
                    fy + cellSize,
                    fx + 6 * cellSize,
                    fy + 6 * cellSize);
                canvas.drawRoundRect(dotRect, cellSize * 1.5f, cellSize * 1.5f, bgPaint);

                dotRect.set(
                    fx + 2 * cellSize,
                    fy + 2 * cellSize,
                    fx + 5 * cellSize,
                    fy + 5 * cellSize);
                canvas.drawRoundRect(dotRect, cellSize * 1.0f, cellSize * 1.0f, dotPaint);
            }

            // white pad in the center holding the avatar or logo
            final float avatarFullSize = qrModules * cellSize * 0.22f;
            // The image fills 84% of the pad, leaving an 8% white border on each side.
            final float avatarPillSize = avatarFullSize * 0.84f;
            final float center = size / 2f;

            dotRect.set(
                center - avatarFullSize / 2,
                center - avatarFullSize / 2,
                center + avatarFullSize / 2,
                center + avatarFullSize / 2);
            canvas.drawRoundRect(
                dotRect,
                avatarFullSize * 0.22f,
                avatarFullSize * 0.22f,
                bgPaint);

            Bitmap loadedBitmap = null;
            if (avatarBitmap != null) {
                // The float size is truncated by the int cast before the avatar is cropped to its
                // center square and scaled.
                loadedBitmap = scaleToSquare(avatarBitmap, (int) avatarPillSize);
            } else {
                loadedBitmap = loadLogo(context, (int) avatarPillSize);
            }

            // A null logo leaves just the empty white pad.
            if (loadedBitmap != null) {
                final float avatarRadiusRatio = 0.22f;
                // Uses the same 0.22 corner ratio as the pad, so the image's corners follow the
                // pad's outline.
                final Bitmap rounded = roundCorners(loadedBitmap, avatarRadiusRatio);
                final float avatarLeft = center - avatarPillSize / 2;
                final float avatarRight = center + avatarPillSize / 2;
                final RectF dest = new RectF(
                    avatarLeft,
                    avatarLeft,
                    avatarRight,
                    avatarRight);
                final Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                // A null source rect draws the whole rounded bitmap, scaled into dest.
                canvas.drawBitmap(rounded, null, dest, mainPaint);
            }

            return bitmap;
        } catch (Exception e) {
            // Failures such as content too long for a QR code end here, so callers receive null,
            // not an exception.
            Log.e("AAQrRenderer", "render failed", e);
            return null;
        }
    }

    /**
     * Draws the logo drawable stretched to size by size. It returns null when the drawable is
     * missing or drawing fails, for example createBitmap rejecting a size of 0.
     */
    public static Bitmap loadLogo(Context context, int size) {
        try {
            final Drawable drawable = context.getDrawable(R.drawable.ic_qr_logo_foreground);
            if (drawable == null) {
                return null;
            }
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pixels outside the rounded outline stay transparent in the new bitmap. radius is a fraction
     * of the shorter side: 163 by 163 with 0.22 gives a corner radius of about 35.9 px.
     */
    public static Bitmap roundCorners(Bitmap src, float radius) {
        if (src == null) {
            return null;
        }
        final int width = src.getWidth();
        final int height = src.getHeight();
        final Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(rounded);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Scaling by the shorter side keeps the corners round on a non-square source.
        final float r = Math.min(width, height) * radius;
        canvas.drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
        return rounded;
    }

    /**
     * Crops the centered square and scales it. Example: 300 by 200 gives a 200 px square at x 50,
     * y 0. The max with 1 keeps createScaledBitmap from receiving a size of 0 or below.
     */
    public static Bitmap scaleToSquare(Bitmap src, int targetSize) {
        final int w = src.getWidth();
        final int h = src.getHeight();
        final int squareSize = Math.min(w, h);
        final int x = (w - squareSize) / 2;
        final int y = (h - squareSize) / 2;
        final Bitmap cropped = Bitmap.createBitmap(src, x, y, squareSize, squareSize);
        return Bitmap.createScaledBitmap(
            cropped,
            Math.max(1, targetSize),
            Math.max(1, targetSize),
            true);
    }

    /**
     * Returns true only after the PNG is written and registered. Every failure returns false: no
     * URI, no stream, compression failure or an exception.
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap, String fileName) {
        if (Build.VERSION.SDK_INT >= 29) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + "/AAmail");
            // The entry stays pending, and hidden from other apps, until the PNG is fully written;
            // the update below then clears the flag.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = null;
            try {
                uri = context
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                // The stream is closed by try-with-resources before the pending flag is cleared,
                // so the flag clears only after all bytes are written.
                try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                    if (os == null) {
                        return false;
                    }
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                        return false;
                    }
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
                return true;
            } catch (Exception e) {
                Log.e("AAQrRenderer", "save failed", e);
                return false;
            }
        }

        // Below API 29 the PNG is written straight into Pictures/AAmail, and any file of the same
        // name there is overwritten.
        try {
            final File dir = new File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES),
                "AAmail");
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }

            final File file = new File(dir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    return false;
                }
            }

            // Registers the written file's path so it appears in the media collection; the result
            // of the insert is not checked, and true is returned regardless.
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            context
                .getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return true;
        } catch (Exception e) {
            Log.e("AAQrRenderer", "save failed", e);
            return false;
        }
    }
}
