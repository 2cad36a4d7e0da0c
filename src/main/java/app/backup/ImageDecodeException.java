package app.backup;

/** An image header that could not be decoded. */
public final class ImageDecodeException extends Exception {
    public ImageDecodeException(String message) {
        super(message);
    }
}
