/*
 * Holds a mix of static helpers and an abstract base class: font matching and Typeface creation
 * through temporary files, abstract layout and bottom-sheet hooks for subclasses, media-store
 * image lookup with a digest-deduplicated cache copy, multiword unsigned arithmetic on
 * little-endian int arrays, and XOR-based matrix and tensor products through a lookup table.
 * Account cleanup is a two-step path. snapshotAccount reads the address and blob dir while the
 * DcContext still works, and its WorkerHolder is then handed to wipeAccount, which relies on
 * matchesAccountPref and deleteRecursive. findRecentImageUri can supply the Uri that
 * copyToImageCache copies, and copyToImageCache updates its seen-digest list under a lock on the
 * class. The static popupWindow is shared UI state that dismissPopup releases.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.accounts.LoginKeys;
import app.bytes.ArrayUtil;
import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import app.backup.AccountWipeTask;
import app.backup.ActivityChecks;
import app.backup.KeyPairNames;
import app.backup.MailUtils;
import androidx.core.content.ContextCompat;
import app.db.DatabaseRefHolder;
import app.db.WrappedDatabase;
import app.decoder.MetadataBuffer;
import app.fontres.FontFamilyEntry;
import app.fonts.FontEntry;
import numeric.LogFormatter;
import app.gf.GfTables;
import app.io.ByteSink;
import app.media.DecodedMetadata;
import app.processing.WorkerHolder;
import app.tasks.Assertions;
import app.text.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Shared static helpers and base methods. */
public abstract class AaMailHelper {

    public AaMailHelper() {
        // allocates a map that is not kept
        new ConcurrentHashMap<>();
    }

    public AaMailHelper(int kind) {}

    public static Boolean enabledFlag;

    /** Picks the font closest to the weight (bit 0) and italic flag (bit 1) of {@code style}. */
    public FontEntry findClosestFont(
            FontEntry[] fonts,
            int style) {
        // Bit 0 of the style selects bold (weight 700) or regular (weight 400), and bit 1 selects
        // italic; for example BOLD|ITALIC (3) asks for an italic face of weight 700.
        int desiredWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean desiredItalic = (style & Typeface.ITALIC) == 0 ? false : true;

        FontEntry closestFont = null;
        int closestScore = Integer.MAX_VALUE;
        for (FontEntry font : fonts) {
            // The weight gap is doubled so that it always outweighs an italic mismatch, which adds
            // only 1. For a request of 700 italic, a 600 italic font scores 200 and a 700 upright
            // font scores 1, so the upright one wins.
            int score = Math.abs(font.weight - desiredWeight) * 2;
            score += font.italic == desiredItalic ? 0 : 1;
            // The comparison is strict, so on a tie the earlier font in the array is kept. An
            // empty array returns null.
            if (closestFont == null || closestScore > score) {
                closestFont = font;
                closestScore = score;
            }
        }
        return closestFont;
    }

    /** Not supported by this implementation; always throws. */
    public Typeface createTypefaceWithFallback(int style,
            Context context, List<FontEntry> fonts) {
        // only supported on API 29 and up
        throw new IllegalStateException(
                "createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * <p>Creates a {@link Typeface} from a font file source.</p>
     *
     * @param context A context to be used.
     * @param source  The font data.
     */
    public Typeface createTypefaceFromStream(
            Context context, InputStream source) {
        // The font is staged in a temporary file because Typeface.createFromFile needs a path.
        // When no temp file can be made, the method returns null before it reads the stream.
        File tempFile = AvatarFiles.createTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!AvatarFiles.copyStreamToFile(tempFile, source)) {
                return null;
            }
            // The Typeface is built before the finally block deletes the file, so the file is
            // never removed while it is still being read.
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            // the font file could not be turned into a Typeface
            return null;
        } finally {
            // Runs on every exit, including the early null return and the caught exception, so no
            // temp font file is left behind.
            tempFile.delete();
        }
    }

    /**
     * <p>Creates a {@link Typeface} from a resource file.</p>
     *
     * @param context A context to be used.
     * @param res     The resources to open from.
     * @param id      The resource ID to open.
     */
    public Typeface createTypefaceFromResource(
            Context context, Resources res, int id, String path, int cookie) {
        // Same temp-file route as createTypefaceFromStream, but the bytes come from the resource
        // id; the path and cookie arguments are not used here.
        File tempFile = AvatarFiles.createTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!AvatarFiles.copyResourceToFile(tempFile, res, id)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            // the font file could not be turned into a Typeface
            return null;
        } finally {
            tempFile.delete();
        }
    }

    public abstract Typeface createTypefaceFromFile(
            Context context, FontFamilyEntry fontFileInfo, Resources res, int id);

    /** Decodes {@code entry}, whose data must be array-backed with offset 0 and positioned at 0. */
    public DecodedMetadata loadTypefaceFromBuffer(
            MetadataBuffer entry) {

        ByteBuffer original = entry.data;
        // Fails the check unless the buffer starts at position 0 and is backed by an array at
        // offset 0, which lets the subclass parser index the backing array directly.
        Assertions.checkArgument(original.position() == 0 && original.hasArray() && original.arrayOffset() == 0);
        return parseTypefaceFromBuffer(entry, original);
    }

    public abstract Typeface createTypefaceFromFontInfo(Context context,
            FontEntry[] fonts, int style);

    public abstract DecodedMetadata parseTypefaceFromBuffer(MetadataBuffer entry,
            ByteBuffer original);

    public abstract int getDefaultState();

    public abstract int getPeekHeight();

    public abstract int getMinHeight();

    public abstract int getMinWidth();

    public abstract int getMaxHeight();

    public abstract int getViewHeight(View bottomSheet);

    public abstract boolean isFlingAccepted(float xVel, float yVel);

    public abstract int getCoordinatorOffset(CoordinatorLayout parent);

    public abstract boolean isDraggable(float yVel);

    public abstract boolean shouldSettle(View releasedChild, float yVel);

    public abstract boolean isViewDraggable(View target);

    public abstract float getWeight(final int stretch);

    public abstract void setMargins(@NonNull ViewGroup.MarginLayoutParams lp, int leftMargin, int rightMargin);

    public abstract int getMarginEnd(@NonNull ViewGroup.MarginLayoutParams layoutParams);

    public abstract void setTopMargin(@NonNull ViewGroup.MarginLayoutParams layoutParams, int topMargin);

    public abstract int getTopMargin(@NonNull ViewGroup.MarginLayoutParams layoutParams);

    /** Returns the holder's wrapper when it wraps {@code database}, else stores and returns a new one. */
    public static WrappedDatabase getWrappedDatabase(DatabaseRefHolder refHolder, SQLiteDatabase database) {
        // The holder caches one wrapper. It is reused only while its delegate equals the database
        // passed in; any other database replaces the cached wrapper.
        WrappedDatabase wrapped = refHolder.wrapped;
        if (wrapped != null && wrapped.delegate.equals(database)) {
            return wrapped;
        }
        return refHolder.wrapped = new WrappedDatabase(database);
    }

    public static void applyHintFromParent(EditorInfo info, InputConnection connection, TextView view) {
        if (connection != null && info.hintText == null) {
            // walks up the view parents; none of them supplies a hint
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /** The permission that reading the media store's images takes: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE below. */
    public static String imagePermission() {
        // API 33 (TIRAMISU) split storage reads into per-media permissions, so older releases
        // still ask for READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Returns the most recently added image of the last minute in the media store, or null when no
     * image read permission is granted or no such image exists.
     */
    public static Uri findRecentImageUri(Context context) {
        int perm = ContextCompat.checkSelfPermission(context, imagePermission());
        // On API 34 and up, a user who granted only selected photos holds
        // READ_MEDIA_VISUAL_USER_SELECTED instead of the full permission, and that partial grant
        // is also accepted.
        boolean ok = perm == PackageManager.PERMISSION_GRANTED
                || (perm != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                == PackageManager.PERMISSION_GRANTED);
        if (!ok) {
            return null;
        }

        // MediaStore DATE_ADDED is stored in seconds, so the cutoff of one minute ago is converted
        // from milliseconds to seconds before the query.
        long since = (System.currentTimeMillis() - 60000) / 1000; // last 60 s
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATE_ADDED + ">=?",
                new String[]{String.valueOf(since)},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // Rows are sorted by DATE_ADDED descending, so the first row is the newest match, and
            // its _ID is appended to the collection Uri.
            if (c != null && c.moveToFirst()) {
                return ContentUris.withAppendedId(uri, c.getLong(0));
            }
        } catch (Throwable t) {
            // Any failure from the content resolver, such as a revoked permission, is logged and
            // the method falls through to return null.
            Log.w("AAMailImageHint", "mediastore: " + t);
        }
        return null;
    }

    /**
     * Copies the image into the image_hint cache dir, named by its SHA-256. Returns the copied file, or
     * null when it is too large, unreadable, not an image or already seen.
     */
    public static File copyToImageCache(Context context, Uri uri, String displayName) {
        // A cap of 25 MiB, that is 26,214,400 bytes, checked while the stream is copied.
        final long MAX_BYTES = 25L * 1024 * 1024;
        File dir = new File(context.getCacheDir(), "image_hint");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // File.getName keeps only the last path segment of the display name, so a name with
        // directories cannot place the temp file outside image_hint. A null name becomes the text
        // "null".
        File tmp = new File(dir, "tmp_" + new File(String.valueOf(displayName)).getName());
        MessageDigest md;
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(tmp)) {
            if (in == null) {
                tmp.delete();
                return null;
            }
            md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[65536];
            long total = 0;
            int n;
            // The stream is hashed and copied in the same pass, so the digest matches the bytes
            // written to tmp.
            while ((n = in.read(buf)) > 0) {
                total += n;
                // The running total is checked before the chunk that crosses the cap is written,
                // so an oversized source never gets fully copied.
                if (total > MAX_BYTES) {
                    tmp.delete();
                    return null;
                }
                md.update(buf, 0, n);
                out.write(buf, 0, n);
            }
        } catch (Throwable t) {
            Log.w("AAMailImageHint", "read " + displayName + ": " + t);
            tmp.delete();
            return null;
        }

        // dedup: an image whose digest was already seen is skipped
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            // Each digest byte becomes two lowercase hex digits, so a SHA-256 digest yields a
            // 64-character string.
            hex.append(String.format("%02x", b));
        }
        String digest = hex.toString();
        // The read-modify-write of the seen list is locked on the class so that concurrent copies
        // in this process cannot overwrite each other's entries.
        synchronized (AaMailHelper.class) {
            SharedPreferences pref = context.getSharedPreferences("aamail_image_hint", Context.MODE_PRIVATE);
            String seen = pref.getString("seen", "");
            // The seen list is a comma-joined string, and membership is tested as a substring of
            // it.
            if (seen.contains(digest)) {
                tmp.delete();
                return null;
            }
            String[] list = seen.isEmpty() ? new String[0] : seen.split(",");
            StringBuilder next = new StringBuilder(digest);
            // The new digest goes first and at most 49 older entries follow, so the list holds up
            // to 50 digests, newest first, and the oldest entries drop off.
            for (int i = 0; i < list.length && i < 49; i++) { // newest first, 50 entries max
                next.append(',').append(list[i]);
            }
            // The digest is recorded before the file is decoded, so a source that later fails the
            // image check is still marked as seen.
            pref.edit().putString("seen", next.toString()).apply();
        }

        // name the file by its content digest
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Decoding only the bounds reads the header to learn the MIME type without allocating
        // pixels. outMimeType stays null when the file is not a decodable image.
        BitmapFactory.decodeFile(tmp.getAbsolutePath(), opts);
        if (opts.outMimeType == null) {
            tmp.delete();
            return null;
        }
        // The extension is chosen by substring of the MIME type, and any type that is not png,
        // webp or gif gets .jpg.
        String ext = opts.outMimeType.contains("png") ? ".png"
                : opts.outMimeType.contains("webp") ? ".webp"
                : opts.outMimeType.contains("gif") ? ".gif"
                : ".jpg";
        // Only the first 12 hex characters of the digest name the file, for example
        // image_0123456789ab.png.
        File dest = new File(dir, "image_" + digest.substring(0, 12) + ext);
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            return null;
        }
        return dest;
    }

    public static int dpToPx(Context context, int dp) {
        // The float result is truncated by the cast, not rounded: 3 dp at density 1.5 gives 4.5
        // and returns 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (float) dp,
                context.getResources().getDisplayMetrics()
        );
    }

    public static String colorToRgbaString(int c) {
        // 0xAARRGGBB -> "rgba(R,G,B,A)"
        return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)",
                Color.red(c), Color.green(c), Color.blue(c), Color.alpha(c) / 255.0);
    }

    public static short[][] addMatrices(final short[][] A,
                                        final short[][] B) {
        // Only the first row is checked for width, so every row is assumed to have the same
        // length.
        if ((A.length != B.length) || (A[0].length != B[0].length)) {
            throw new RuntimeException("Addition is not possible!");
        }
        short[][] S = new short[A.length][A[0].length];
        for (int i = 0; i < A.length; i++) {
            for (int j = 0; j < A[0].length; j++) {
                // Addition here is XOR of the entries, so adding a matrix to itself gives all
                // zeros.
                S[i][j] = (short) (A[i][j] ^ B[i][j]);
            }
        }
        return S;
    }

    public static short[][] addTranspose(final short[][] A) {
        if (A.length != A[0].length) {
            throw new RuntimeException("Addition is not possible!");
        }
        // XOR with the transpose gives a symmetric result whose diagonal is always zero, because
        // A[i][i] ^ A[i][i] = 0.
        short[][] AT = transposeMatrix(A);
        short[][] S = addMatrices(A, AT);
        return S;
    }

    public static short[][][] multiplyTensor(final short[][] a,
                                             final short[][][] t,
                                             final short[][][] c) {
        // t must have one slice per column of a, c one slice per row of a, and the inner two
        // dimensions of t and c must match.
        if ((t[0].length != c[0].length) || (t[0][0].length != c[0][0].length)
                || (t.length != a[0].length) || (c.length != a.length)) {
            throw new RuntimeException("Multiplication not possible!");
        }

        short[][][] tc = new short[c.length][c[0].length][c[0][0].length];
        for (int k = 0; k < t[0].length; k++) {
            for (int l = 0; l < t[0][0].length; l++) {
                for (int i = 0; i < a.length; i++) {
                    for (int j = 0; j < a[0].length; j++) {
                        // Each product is looked up in GfTables.products with the two entries as
                        // indices, so the entries must be within the table's bounds. The low 8
                        // bits are kept, and the terms over j are combined by XOR.
                        tc[i][k][l] ^= (short) (GfTables.products[a[i][j]][t[j][k][l]] & 0xff);
                    }
                    // After all j terms are summed, c is folded in by XOR, so the result is c plus
                    // a times t, computed per slice (k, l).
                    tc[i][k][l] = (short) (c[i][k][l] ^ tc[i][k][l]);
                }
            }
        }
        return tc;
    }

    public static short[][] multiplyMatrices(final short[][] A,
                                             final short[][] B) {
        if (A[0].length != B.length) {
            throw new RuntimeException("Multiplication is not possible!");
        }
        short[][] C = new short[A.length][B[0].length];
        for (int i = 0; i < A.length; i++) {
            for (int j = 0; j < B.length; j++) {
                for (int k = 0; k < B[0].length; k++) {
                    // C[i][k] gathers the XOR of the table products over j, giving an A.length by
                    // B[0].length result.
                    C[i][k] ^= (short) (GfTables.products[A[i][j]][B[j][k]] & 0xff);
                }
            }
        }
        return C;
    }

    public static short[][] transposeMatrix(final short[][] matrix) {
        // The output shape comes from the first row, so a ragged input would throw or drop
        // entries.
        short[][] transposedMatrix = new short[matrix[0].length][matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[0].length; j++) {
                transposedMatrix[j][i] = matrix[i][j];
            }
        }
        return transposedMatrix;
    }

    public static BigInteger toBigInteger(int[] x, int xLen) {
        // x holds words least significant first, and magnitude is filled big-endian, four bytes
        // per word.
        byte[] magnitude = new byte[xLen << 2];
        for (int i = 0; i < xLen; ++i) {
            int word = x[i];
            if (word != 0) {
                // Word i lands at byte offset (xLen - 1 - i) * 4; for x = {1, 2} with xLen 2, the
                // bytes are 00 00 00 02 00 00 00 01, that is 2^33 + 1. Zero words are skipped
                // because the new array is already zero.
                ArrayUtil.putIntBigEndian(word, magnitude, ((xLen - 1) - i) << 2);
            }
        }

        // Signum 1 reads the magnitude as unsigned, so a top bit that is set never makes the value
        // negative.
        return new BigInteger(1, magnitude);
    }


    public static int[] toIntArray(int bits, BigInteger bigVal) {
        if (bigVal.signum() < 0 || bigVal.bitLength() > bits) {
            throw new IllegalArgumentException();
        }
        // Rounds up to whole 32-bit words, least significant first. With bits 40 and value 2^32 +
        // 5, the result is {5, 1}.
        int[] ints = new int[(bits + 31) >> 5];
        for (int i = 0; i < ints.length; ++i) {
            // intValue keeps the low 32 bits, and the shift then exposes the next word.
            ints[i] = bigVal.intValue();
            bigVal = bigVal.shiftRight(32);
        }
        return ints;
    }

    public static long[] toLongArray(int bits, BigInteger bigVal) {
        if (bigVal.signum() < 0 || bigVal.bitLength() > bits) {
            throw new IllegalArgumentException();
        }
        // Same as toIntArray with 64-bit words: bits 65 gives a two-element array.
        long[] longs = new long[(bits + 63) >> 6];
        for (int i = 0; i < longs.length; ++i) {
            longs[i] = bigVal.longValue();
            bigVal = bigVal.shiftRight(64);
        }
        return longs;
    }

    public static int checkedToInt(long n) {
        // Throws rather than silently truncating when the value falls outside the int range.
        if (n > Integer.MAX_VALUE || n < Integer.MIN_VALUE) {
            throw new RuntimeException("A cast to int has gone wrong. Please contact the mp4parser discussion group (" + n + ")");
        }
        return (int) n;
    }

    public static int addArrays(int len, int[] x, int[] y, int[] z) {
        // Words are treated as unsigned through the 0xFFFFFFFFL mask, and the long holds the sum
        // plus the carry.
        long c = 0;
        for (int idx = 0; idx < len; ++idx) {
            c += (x[idx] & 0xFFFFFFFFL) + (y[idx] & 0xFFFFFFFFL);
            // Each word is read before z at the same index is written, so z may be the same array
            // as x or y. For x = {0xFFFFFFFF} and y = {1}, z becomes {0} and the method returns 1.
            z[idx] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static int addTo(int len, int[] x, int[] z) {
        // In-place form of addArrays: z += x over len words, returning the carry out (0 or 1).
        long c = 0;
        for (int idx = 0; idx < len; ++idx) {
            c += (x[idx] & 0xFFFFFFFFL) + (z[idx] & 0xFFFFFFFFL);
            z[idx] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static int addAtOffset(int len, int offset, int[] x, int[] z) {
        long c = 0;
        for (int idx = 0; idx < len; ++idx) {
            // Adds x into the window z[offset .. offset+len). A carry out of that window is
            // returned, not propagated into z.
            c += (x[idx] & 0xFFFFFFFFL) + (z[offset + idx] & 0xFFFFFFFFL);
            z[offset + idx] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static void addLongToWords(int len, int long0, int[] z) {
        // Adds the unsigned long0 to z[0] and an extra 1 to z[1], which is the same as adding
        // long0 + 2^32. Any carry out of z[1] then ripples upward through incrementFrom, and a
        // carry past len is dropped.
        long c = (z[0] & 0xFFFFFFFFL) + (long0 & 0xFFFFFFFFL);
        z[0] = (int) c;
        c >>>= 32;
        c += 1 + (z[1] & 0xFFFFFFFFL);
        z[1] = (int) c;
        c >>>= 32;
        if (c == 0)
            return;
        incrementFrom(len, 2, z);
    }

    public static int addThreeArrays(int len,
            int[] a, int[] b, int[] z) {
        long c = 0;
        for (int idx = 0; idx < len; ++idx) {
            // Three unsigned words can sum to nearly 3 * 2^32, so the carry here and the return
            // value can reach 2.
            c += ((a[idx] & 0xFFFFFFFFL) + (b[idx] & 0xFFFFFFFFL) + (z[idx] & 0xFFFFFFFFL));
            z[idx] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static void addWordAt(int len, int word, int zPos, int[] z) {
        // Adds one word at position zPos and ripples a carry upward only when one occurs; a carry
        // past len is lost.
        long c = (word & 0xFFFFFFFFL) + (z[zPos] & 0xFFFFFFFFL);
        z[zPos] = (int) c;
        c >>>= 32;
        if (c == 0)
            return;
        incrementFrom(len, zPos + 1, z);
    }

    public static int addWordCarry(int len, int word, int[] z) {
        long c = (word & 0xFFFFFFFFL) + (z[0] & 0xFFFFFFFFL);
        z[0] = (int) c;
        c >>>= 32;
        // A zero carry ends the work after one word; otherwise the carry ripples from index 1 and
        // the final carry out is returned.
        if (c == 0)
            return 0;
        return incrementFrom(len, 1, z);
    }

    public static int shiftLeftTwoInPlace(int[] backingWords, int backingTable) {
        int c = 0;
        for (int i = 0; i < backingTable; ++i) {
            int nextC = backingWords[i];
            backingWords[i] = (nextC << 2) | c;
            // Java masks an int shift count to its low 5 bits, so >>> -2 is >>> 30 and keeps the
            // two bits shifted out of the top. These become the low bits of the next word and,
            // after the loop, the return value. backingTable is the word count.
            c = nextC >>> -2;
        }
        return c;
    }

    public static int shiftLeftBits(int len, int carry, int[] x, int[] z) {
        for (int i = 0; i < len; i++) {
            int current = x[i];
            // Only bit 31 of the carry argument enters as the new low bit, so passing 0x80000000
            // shifts in a 1. The loop then carries each word's own top bit into the next word.
            z[i] = current << 1 | carry >>> 31;
            carry = current;
        }
        return carry >>> 31;
    }

    public static int shiftLeftThree(int len, int[] x, int[] z) {
        int c = 0;
        for (int i = 0; i < len; ++i) {
            int v = x[i];
            z[i] = (v << 3) | c;
            // >>> -3 acts as >>> 29, passing the top three bits to the next word; the bits leaving
            // the last word are returned.
            c = v >>> -3;
        }
        return c;
    }

    public static int isOdd(int[] x) {
        // Parity depends only on the lowest bit of the least significant word.
        return x[0] & 1;
    }

    public static int subtractArrays(int len, int[] x, int[] y, int[] z) {
        long c = 0;
        for (int idx = 0; idx < len; ++idx) {
            c += (x[idx] & 0xFFFFFFFFL) - (y[idx] & 0xFFFFFFFFL);
            z[idx] = (int) c;
            // A signed shift keeps the borrow as -1 rather than a large positive value. For x =
            // {0} and y = {1}, z becomes {0xFFFFFFFF} and the method returns -1.
            c >>= 32;
        }
        return (int) c;
    }

    public static int subtractAtOffset(int len, int offset, int[] x, int[] z) {
        long c = 0;
        for (int idx = 0; idx < len; ++idx) {
            // Subtracts x from the window z[offset .. offset+len) and returns the borrow (0 or -1)
            // without propagating it.
            c += (z[offset + idx] & 0xFFFFFFFFL) - (x[idx] & 0xFFFFFFFFL);
            z[offset + idx] = (int) c;
            c >>= 32;
        }
        return (int) c;
    }

    public static void subtractInPlace(int len, int[] x, int[] z) {
        long c = 0;
        for (int i = 0; i < len; ++i) {
            c += (z[i] & 0xFFFFFFFFL) - (x[i] & 0xFFFFFFFFL);
            z[i] = (int) c;
            // Same as subtractArrays into z itself, but the final borrow is discarded.
            c >>= 32;
        }
    }

    public static void subtractWord(int len, int word, int[] z) {
        // Mirror of addLongToWords: subtracts the unsigned word from z[0] and 1 more from z[1],
        // together word + 2^32. A remaining borrow ripples upward through decrementFrom.
        long c = (z[0] & 0xFFFFFFFFL) - (word & 0xFFFFFFFFL);
        z[0] = (int) c;
        c >>= 32;
        c += (z[1] & 0xFFFFFFFFL) - 1;
        z[1] = (int) c;
        c >>= 32;
        if (c == 0L) {
            return;
        }
        decrementFrom(len, 2, z);
    }

    public static int subtractReturnBorrow(int len, int[] x, int[] y) {
        long c = 0;
        for (int i = 0; i < len; ++i) {
            // Only the borrow is tracked and nothing is stored, so this returns 0 when x is at
            // least y as unsigned numbers and -1 when x is smaller.
            c += (x[i] & 0xFFFFFFFFL) - (y[i] & 0xFFFFFFFFL);
            c >>= 32;
        }
        return (int) c;
    }

    public static int incrementFrom(int len, int fromIndex, int[] z) {
        for (int i = fromIndex; i < len; ++i) {
            int value = z[i] + 1;
            z[i] = value;
            // The ripple stops at the first word that did not wrap to 0. It returns 1 only when
            // every word from fromIndex up to len wrapped.
            if (value != 0) {
                return 0;
            }
        }
        return 1;
    }

    public static int incrementWords(int[] z) {
        // Same ripple as incrementFrom over a fixed 16 words starting at index 0, so z must hold
        // at least 16 words.
        for (int i = 0; i < 16; ++i) {
            int value = z[i] + 1;
            z[i] = value;
            if (value != 0) {
                return 0;
            }
        }
        return 1;
    }

    public static int decrementFrom(int len, int fromIndex, int[] z) {
        for (int i = fromIndex; i < len; ++i) {
            int value = z[i] - 1;
            z[i] = value;
            // A word that became -1 (0xFFFFFFFF) borrowed, so the ripple continues. It returns -1
            // when every word from fromIndex wrapped.
            if (value != -1) {
                return 0;
            }
        }
        return -1;
    }

    public static boolean arrayEquals(int len, int[] x, int[] y) {
        // Compares from the top word down and returns false at the first difference.
        for (int i = len - 1; i >= 0; --i) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOne(int[] x, int xLen) {
        // True only when the low word is 1 and every higher word up to xLen is 0.
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < xLen; ++i) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnsignedGreaterOrEqual(int len, int[] x, int[] y) {
        for (int i = (len - 1); i >= 0; --i) {
            // Flipping the sign bit maps unsigned order onto signed order: 0xFFFFFFFF becomes
            // 0x7FFFFFFF and 0 becomes 0x80000000, so the signed < and > then rank them correctly.
            int x_i = x[i] ^ 0x80000000;
            int y_i = y[i] ^ 0x80000000;
            if (x_i < y_i) {
                return false;
            }
            if (x_i > y_i) {
                return true;
            }
        }
        // Reached only when all len words are equal, so equal values count as greater or equal.
        return true;
    }

    public static boolean isZero(int[] x, int xLen) {
        // With xLen 0 no word is read and the result is true.
        for (int i = 0; i < xLen; ++i) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static int incrementRange(int len, int fromIndex, int[] x) {
        // Same ripple increment as incrementFrom, applied to x.
        for (int i = fromIndex; i < len; ++i) {
            int value = x[i] + 1;
            x[i] = value;
            if (value != 0) {
                return 0;
            }
        }
        return 1;
    }

    public static int incrementInto(int len, int[] x, int[] z) {
        for (int i = 0; i < len; ++i) {
            int value = x[i] + 1;
            // Writes x + 1 into z. Once a word does not wrap, the higher words are copied
            // unchanged from x. When every word wraps, z ends all zero and the method returns 1.
            z[i] = value;
            if (value != 0) {
                for (int j = i + 1; j < len; ++j) {
                    z[j] = x[j];
                }
                return 0;
            }
        }
        return 1;
    }

    public static boolean objectsEqual(@Nullable Object a, @Nullable Object b) {
        // The reference check covers two nulls; otherwise a null a is never dereferenced.
        return (a == b) || (a != null && a.equals(b));
    }

    /** Writes {@code value} as four bytes, most significant first. */
    public static void writeIntBigEndian(int value, ByteSink sink) {
        // For example, 0x01020304 is written as the bytes 01, 02, 03, 04.
        sink.writeByte((byte) (value >>> 24));
        sink.writeByte((byte) (value >>> 16));
        sink.writeByte((byte) (value >>> 8));
        sink.writeByte((byte) value);
    }

    /**
     * True when {@code key} of the prefs file {@code prefFile} belongs to {@code accountId}: it
     * contains the account's address; or, in the default prefs file, it is one of the account's
     * database secret, chat background, ringtone or vibrate keys; or, in any other file, it is the
     * id itself, ends in the id after one of {@code _ . - :}, starts with {@code <id>_}, or is a
     * {@code subject_<id>_} key of aamail_compose_mail.
     */
    public static boolean matchesAccountPref(String prefFile, String key, int accountId,
                                             String accEmailAddr, boolean isDefaultPrefsFile) {
        // Ids of zero or below never match, so such an account cannot select keys.
        if (accountId <= 0) {
            return false;
        }
        // The key and the address are lower-cased under Locale.ROOT, so the matching ignores case
        // the same way on any device locale.
        String k = key.toLowerCase(Locale.ROOT);
        String email = accEmailAddr == null ? "" : accEmailAddr.trim().toLowerCase(Locale.ROOT);
        // The address test runs first, in every prefs file, as a plain substring check.
        if (!email.isEmpty() && k.contains(email)) {
            return true;
        }
        String id = String.valueOf(accountId);
        if (isDefaultPrefsFile) {
            // In the default prefs file only these exact account keys count. For id 3,
            // "pref_chat_ringtone_3.x" matches but "pref_chat_ringtone_33.x" does not, because the
            // dot follows the id.
            return k.equals("pref_database_encrypted_secret_" + id)
                    || k.equals("pref_database_unencrypted_secret_" + id)
                    || k.equals("pref_chat_background" + id)
                    || k.startsWith("pref_chat_ringtone_" + id + ".")
                    || k.startsWith("pref_chat_vibrate_" + id + ".");
        }
        if (k.equals(id)) {
            return true;
        }
        for (String delim : new String[]{"_", ".", "-", ":"}) {
            // For id 3, "last_3" and "x.3" match, while "last_13" does not, because "_3" must
            // precede the end exactly.
            if (k.endsWith(delim + id)) {
                return true;
            }
        }
        // "3_draft" matches by the id prefix; "subject_3_…" keys match only in
        // aamail_compose_mail.
        return k.startsWith(id + "_")
                || "aamail_compose_mail".equals(prefFile) && k.startsWith("subject_" + id + "_");
    }

    /** Reads the account's address and blob dir before it goes away; null parts when unavailable. */
    public static WorkerHolder snapshotAccount(DcContext context) {
        String addr = null;
        File blobdir;
        try {
            // A context that is not usable yields a null blob dir and a null address without
            // calling getConfig.
            if (!context.isOk()) {
                blobdir = null;
            } else {
                // The configured address is preferred; the plain addr setting is the fallback when
                // it is empty.
                addr = context.getConfig("configured_addr");
                if (TextUtils.isEmpty(addr)) {
                    addr = context.getConfig("addr");
                }
                String blobdirPath = context.getBlobdir();
                if (!TextUtils.isEmpty(blobdirPath)) {
                    blobdir = new File(blobdirPath);
                } else {
                    blobdir = null;
                }
            }
        } catch (Exception e) {
            // On a failure the blob dir is dropped, but an address read before the failure is
            // kept.
            Log.w("AAMailAccountWipe", "snapshot", e);
            blobdir = null;
        }
        // wipeAccount reads the address from first and the blob dir from second.
        return new WorkerHolder(6, addr, blobdir);
    }

    /**
     * Best-effort removal of the files, prefs, caches and notification channels a deregistered
     * account left behind.
     */
    public static void wipeAccount(Context context, int accId, WorkerHolder accountWipeContext) {
        // The application context is used for all lookups so that the work does not hold the
        // caller's context.
        Context app = context.getApplicationContext();
        if (accId <= 0) {
            return;
        }
        final File blobdirDcPath = (File) accountWipeContext.second;
        final String aliasAddr = (String) accountWipeContext.first;
        int n = 0;

        // 1) the account's directory, only when it sits directly under accounts/
        File dbDirRoot = blobdirDcPath != null ? blobdirDcPath.getParentFile() : null;
        // Deletes the blob dir's parent only when that parent sits directly in a directory named
        // accounts, as in …/accounts/<dir>/<blobdir>; any other layout leaves the directory alone.
        if (dbDirRoot != null && dbDirRoot.getParentFile() != null && "accounts".equals(dbDirRoot.getParentFile().getName()) && dbDirRoot.exists()) {
            n += deleteRecursive(dbDirRoot);
        }

        // 2) key material
        try {
            if (!TextUtils.isEmpty(aliasAddr)) {
                // Saved login keys are forgotten only when an address was captured, but the key
                // pair names and key files are still removed by the id.
                LoginKeys.forget(app, aliasAddr);
            }
            KeyPairNames.remove(accId);
            n += MailUtils.wipeAccountKeyFiles(app, accId, aliasAddr, null);
        } catch (Exception e4) {
            Log.w("AAMailAccountWipe", "keys", e4);
        }

        // 3) account-scoped prefs
        File prefsRoot = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        // Every XML file in shared_prefs is visited, and the file name without .xml gives the
        // prefs name to open.
        File[] prefFiles = prefsRoot.listFiles();
        if (prefFiles != null) {
            final String defPrefsName = app.getPackageName() + "_preferences";
            for (File f : prefFiles) {
                String name = f.getName();
                if (!name.endsWith(".xml")) {
                    continue;
                }
                String prefsName = name.substring(0, name.length() - 4);

                try {
                    SharedPreferences sp = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    boolean changed = false;
                    Map<String, ?> all = sp.getAll();
                    SharedPreferences.Editor ed = sp.edit();
                    if ("aamail_signed_out".equals(prefsName)) {
                        java.util.HashSet<String> ids = new java.util.HashSet<>(
                                sp.getStringSet("ids", new java.util.HashSet<>()));
                        // The id is stored as a string in this set; when it is removed, the
                        // remaining numeric ids are handed to DcAccounts.setSignedOut.
                        if (ids.remove(String.valueOf(accId))) {
                            changed = true;
                            ed.putStringSet("ids", ids);
                            n++;
                            java.util.HashSet<Integer> nums = new java.util.HashSet<>();
                            for (String s : ids) try { nums.add(Integer.parseInt(s)); } catch (Exception e5) {
                            // non-numeric ids are skipped
                        }
                            DcAccounts.setSignedOut(nums);
                        }
                    } else if ("aa_game_bubble".equals(prefsName) || "aa_preferred_account".equals(prefsName)) {
                        // These two files keep one account id under a single key ("acc" or
                        // "account_id"), so the whole file is cleared, and only when that Integer
                        // equals accId.
                        String accId_key = "aa_game_bubble".equals(prefsName) ? "acc" : "account_id";

                        // clear only if it holds our id
                        Object oo = all.get(accId_key);
                        if (oo instanceof Integer && (Integer) oo == accId) {
                            ed.clear();
                            n++;
                            changed = true;
                        }
                    } else {
                        boolean defPrefs = prefsName.equals(defPrefsName);
                        for (String key : all.keySet()) {
                            // All other files remove each key that matchesAccountPref assigns to
                            // this account; the default prefs file uses its narrower exact-key
                            // rules.
                            if (matchesAccountPref(prefsName, key, accId, aliasAddr, defPrefs)) {
                                ed.remove(key);
                                n++;
                                changed = true;
                            }
                        }
                    }
                    if (changed) {
                        // commit writes synchronously, and only files that were changed are
                        // written.
                        ed.commit();
                    }
                } catch (Exception e6) {
                    Log.w("AAMailAccountWipe", "prefs " + prefsName, e6);
                }
            }
        }

        // 4) account-scoped background file
        n += deleteRecursive(new File(app.getFilesDir(), LogFormatter.concat(accId, "background.")));

        // 5) address avatars: <accId>_*
        File avDir = new File(app.getApplicationContext().getFilesDir(), "aa-addr-avatar");
        File[] avs = avDir.listFiles();
        if (avs != null) {
            for (File f : avs) {
                // Address avatars are matched by the "<accId>_" prefix, so "13_x" is not removed
                // for account 1.
                if (f.getName().startsWith(accId + "_") && f.delete()) {
                    n++;
                }
            }
        }

        // 6) cache residue: aa-avatar-* and the image_hint dir
        File cacheDir = app.getCacheDir();
        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles != null) {
            for (File f : cacheFiles) {
                String nm = f.getName();
                // These cache entries are not tied to an account, so all aa-avatar-* entries and
                // the whole image_hint dir go regardless of the id.
                if (nm.startsWith("aa-avatar-") || nm.equals("image_hint")) {
                    n += deleteRecursive(f);
                }
            }
        }
        // Glide's disk cache; clearing it must not run on the main thread
        try {
            com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(app);
            // On the main thread this throws, and the catch below logs it, so Glide's disk cache
            // is cleared only when the wipe runs on a background thread.
            if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalArgumentException("You must call this method on a background thread");
            glide.clearDiskCache();
        } catch (Throwable t6) {
            Log.w("AAMailAccountWipe", "glide", t6);
        }

        // 7) the account's call notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    // The trailing dash keeps account 1 from matching the channels of account 12.
                    String chanPref = "call_chan-" + accId + "-";
                    for (NotificationChannel nc : nm.getNotificationChannels()) {
                        if (nc.getId().startsWith(chanPref)) {
                            nm.deleteNotificationChannel(nc.getId());
                            n++;
                        }
                    }
                }
            } catch (Exception e8) {
                Log.w("AAMailAccountWipe", "channels", e8);
            }
        }

        // 8) message-scoped bookkeeping, cleaned up by a background task
        String msgPrefsPrefix = StringUtil.wrap(accId, "https://acc", "-msg");
        // The prefix from StringUtil.wrap is passed to AccountWipeTask, which ActivityChecks runs;
        // this method does not wait for it, and its removals are not counted in n.
        ActivityChecks.execute(
                new AccountWipeTask(2, app, msgPrefsPrefix)
        );

        // n counts every removed file, key, cleared prefs file and notification channel from the
        // steps above.
        Log.i("AAMailAccountWipe", "account " + accId + " deregistered: wiped " + n + " leftover item(s)");
    }

    /** best-effort recursive delete; returns number of items removed (incl. the root). */
    public static int deleteRecursive(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        int n = 0;
        // Children are deleted first because a directory can only be deleted once it is empty.
        // Failed deletions are skipped and not counted.
        if (f.isDirectory()) {
            File[] kids = f.listFiles();
            if (kids != null) {
                for (File k : kids) {
                    n += deleteRecursive(k);
                }
            }
        }
        if (f.delete()) {
            n++;
        }
        return n;
    }

    /** decodes {@code f} downsampled by powers of two while its larger side stays at least {@code reqSize} */
    public static Bitmap decodeSampledBitmap(File f, int reqSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
        // A bounds-only decode that cannot read the file leaves the sizes at zero or below, and
        // the method returns null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int maxDim = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // Doubles the sample while the larger side still reaches reqSize after halving. For
        // 4000x3000 and reqSize 500, the sample goes 2, 4, 8 and stops before 16 (250 < 500), so
        // the decode is 500x375.
        while (maxDim / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
    }

    /**
     * Static so that dismissPopup can reach the window from anywhere; it keeps the window alive
     * until it is dismissed.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    public static PopupWindow popupWindow;

    public static void dismissPopup() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            }
            // The reference is cleared even when dismiss throws, so a later call finds nothing to
            // dismiss.
            popupWindow = null;
        }
    }

}
