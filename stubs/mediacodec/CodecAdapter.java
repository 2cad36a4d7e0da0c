// Stand-in for the bundled media library: a MediaCodec whose callbacks run on their own thread.
package mediacodec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

public final class CodecAdapter {
    public final MediaCodec codec;
    public final HandlerThread callbackThread;
    public final BufferEnqueuer enqueuer;
    public final app.processing.LoudnessController loudnessController;
    private boolean released;

    public CodecAdapter(MediaCodec codec, HandlerThread callbackThread, BufferEnqueuer enqueuer,
            app.processing.LoudnessController loudnessController) {
        this.codec = codec;
        this.callbackThread = callbackThread;
        this.enqueuer = enqueuer;
        this.loudnessController = loudnessController;
    }

    /** Starts the threads, configures the codec and starts it. */
    public static void configure(CodecAdapter adapter, MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        adapter.callbackThread.start();
        Handler callbackHandler = new Handler(adapter.callbackThread.getLooper());
        adapter.codec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
            }

            // Each output buffer is released as soon as it is reported, and rendered to the
            // surface only when one was given. Input indices are dropped here, whereas the
            // library's adapter queues both kinds of index for the caller to dequeue.
            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                codec.releaseOutputBuffer(index, surface != null);
            }

            // Codec errors are ignored in this stub, whereas the library's adapter keeps them and
            // throws them on the caller's next dequeue.
            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            }
        }, callbackHandler);
        adapter.codec.configure(format, surface, crypto, flags);
        adapter.enqueuer.start();
        adapter.codec.start();
    }

    /** Releases the codec and ends both threads; later calls do nothing. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        try {
            enqueuer.shutdown();
            if (callbackThread.isAlive()) {
                callbackThread.quitSafely();
            }
        } finally {
            codec.release();
        }
    }
}
