package app.ui;

/** Small shared helpers: lenient message formatting. */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * Puts each argument in place of the next "%s" of the template; arguments left over are
     * appended in square brackets, e.g. ("a %s", 1, 2) gives "a 1 [2]".
     */
    public static String format(String template, Object... args) {
        template = String.valueOf(template);
        if (args == null) {
            args = new Object[] {"(Object[])null"};
        }
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int placeholder = template.indexOf("%s", start);
            if (placeholder == -1) {
                break;
            }
            builder.append(template, start, placeholder).append(args[i++]);
            start = placeholder + 2;
        }
        builder.append(template, start, template.length());
        if (i < args.length) {
            builder.append(" [").append(args[i++]);
            while (i < args.length) {
                builder.append(", ").append(args[i++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /** The first ASCII-armoured PGP private key block in the text, or null when there is none. */
    public static String findPrivateKey(String text) {
        String begin = "-----BEGIN PGP PRIVATE KEY BLOCK-----";
        String end = "-----END PGP PRIVATE KEY BLOCK-----";
        int start = text == null ? -1 : text.indexOf(begin);
        int stop = start < 0 ? -1 : text.indexOf(end, start);
        return stop < 0 ? null : text.substring(start, stop + end.length());
    }

    /** Copies the whole input to the output, then closes both; returns the bytes copied. */
    public static long copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        try (java.io.InputStream input = in; java.io.OutputStream output = out) {
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = input.read(buffer)) != -1; total += n) {
                output.write(buffer, 0, n);
            }
            return total;
        }
    }

    /** The value of a future that is already done, waiting through interrupts; failures as Future.get() throws them. */
    public static Object getDone(java.util.concurrent.Future<?> future) throws java.util.concurrent.ExecutionException {
        if (!future.isDone()) throw new IllegalStateException("Future was expected to be done: " + future);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    /** The text with ASCII letters A-Z lowered; other characters stay. */
    public static String normalize(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 'A' && chars[i] <= 'Z') {
                chars[i] = (char) (chars[i] + 32);
            }
        }
        return new String(chars);
    }
}
