// Stand-in for the bundled media library: queues input buffers to a codec from its own thread.
package mediacodec;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;

public final class BufferEnqueuer {
    public final MediaCodec codec;
    public final HandlerThread thread;
    public Handler handler;

    public BufferEnqueuer(MediaCodec codec, HandlerThread thread) {
        this.codec = codec;
        this.thread = thread;
    }

    public void start() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Queues filled input at index on the enqueuer thread. */
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        handler.post(() -> codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags));
    }

    public void shutdown() {
        if (handler != null) {
            thread.quitSafely();
        }
    }
}
