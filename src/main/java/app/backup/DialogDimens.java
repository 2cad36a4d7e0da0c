/*
 * Pixel sizes from 108 dp and 72 dp, computed once at class load, plus half their difference.
 */
package app.backup;

public abstract class DialogDimens {

    public static final int LARGE_SIZE = MailUtils.dpToPx(108);
    public static final int SMALL_SIZE = MailUtils.dpToPx(72);
    public static final int HALF_DIFF = (LARGE_SIZE - SMALL_SIZE) / 2;
}
