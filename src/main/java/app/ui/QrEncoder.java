package app.ui;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/** Encodes text as a QR code scaled to a SIZE x SIZE module matrix (zxing). */
public final class QrEncoder {
    public static final int SIZE = 1024;

    private QrEncoder() {
    }

    public static BitMatrix encode(String content, Map<EncodeHintType, ?> hints) throws WriterException {
        return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
    }
}
