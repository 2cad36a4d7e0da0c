/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz, encodes it to AAC-LC with MediaCodec
 * and writes the frames to a file as a raw ADTS stream. The constructor configures and starts both
 * the codec and the AudioRecord, and releases both if either step fails. record() then loops on
 * one thread: each pass feedEncoder pushes one microphone read into the codec, and the loop drains
 * the encoded frames, each written after a header from adtsHeader. Another thread ends the
 * recording by clearing the volatile running flag, then waits on the encoder's monitor until
 * stop() sets stopped, which record() calls last from its finally block.
 */
package app.media;

import accounts.AccountHolder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.thoughtcrime.securesms.ConversationActivity;

public final class AudioEncoder {

    private static final String TAG = "a";
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * The recording thread reads running once per loop pass; clearing it from another thread makes
     * the next pass queue the end of the stream.
     */
    public volatile boolean running = true;
    public volatile boolean stopped = false;
    public final AudioRecord audioRecord;
    public final MediaCodec codec;
    public final String outputPath;
    public final int bufferSize;
    /**
     * Presentation times count from this point; record() sets it, so the first buffer's time is
     * close to zero.
     */
    public long startTimeNanos = 0;

    public AudioEncoder(final ConversationActivity activity, String outputPath) throws IOException {
        this.outputPath = outputPath;

        final int sampleRateInHz = AUDIO_SAMPLE_RATE;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        this.bufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, channelConfig, AUDIO_FORMAT);

        // The recorder's own buffer holds ten minimum-sized reads while record() reads only
        // bufferSize bytes at a time, which leaves room if encoding falls behind.
        final int audioBufferSize = bufferSize * 10;
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, AUDIO_FORMAT, audioBufferSize);

        final MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRateInHz, 1);
        // Each input buffer gets at most one read of bufferSize bytes, so that is the largest
        // input the encoder must accept.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        final int audioMediaQuality = AccountHolder.getContext(activity).getConfigInt("media_quality");
        // A media_quality of 1 selects 24 kbit/s; any other value selects 32 kbit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioMediaQuality == 1 ? (24 * 1000) : (32 * 1000));
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (final Exception e) {
            Log.w(TAG, e);
            // The codec and the recorder are released before rethrowing, so a failed configure
            // holds neither the encoder nor the microphone.
            codec.release();
            audioRecord.release();
            throw new IOException(e);
        }
        this.codec = codec;

        codec.start();

        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.w(TAG, "Failed to start recording", e);
            codec.release();
            audioRecord.release();
            throw new IOException(e);
        }
    }

    public final void feedEncoder(@NonNull AudioRecord audioRecord, @NonNull byte[] audioData, @NonNull MediaCodec codec, boolean running) {
        // A negative result is an error code, and nothing is queued for that pass; on the final
        // pass this means no end-of-stream is sent, and record() relies on its remaining tries.
        int readResult = audioRecord.read(audioData, 0, audioData.length);
        if (readResult < 0) {
            Log.w(TAG, "Error reading from AudioRecord: " + readResult);
            return;
        }

        // Waits up to 10 ms (10000 µs) for a free input buffer; if none frees up, the samples just
        // read are dropped.
        int inputBufferIndex = codec.dequeueInputBuffer(10000);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            if (inputBuffer != null) {
                inputBuffer.clear();
                inputBuffer.put(audioData, 0, readResult);
                // Example: 0.5 s after record() set startTimeNanos, the difference is 500,000,000
                // ns, which gives 500000 µs.
                final long presentationTimeUs = (System.nanoTime() - startTimeNanos) / 1000;
                // When running is false this buffer is flagged as the last one, so the codec later
                // emits an output buffer carrying BUFFER_FLAG_END_OF_STREAM.
                codec.queueInputBuffer(inputBufferIndex, 0, readResult, presentationTimeUs, running ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }

    /**
     * Feeds the recording to the codec until running is cleared, then once more with the end of
     * the stream, and writes each AAC frame with its ADTS header to outputPath. Releases the
     * microphone and the codec, then stop() wakes whoever waits for the file.
     */
    public final void record() {
        byte[] audioData = new byte[bufferSize];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        startTimeNanos = System.nanoTime();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(outputPath)) {
            boolean ended = false;
            // After running is cleared, a few more tries let the end of the stream get through.
            for (int triesLeft = 50; !ended && triesLeft > 0; ) {
                // last is read once per pass so that the feed and the drain in the same pass agree
                // on whether the end of the stream was sent.
                boolean last = !running;
                feedEncoder(audioRecord, audioData, codec, !last);
                int index;
                // While recording, output is polled without waiting so microphone reads are not
                // delayed; once the end is queued, each poll waits up to 10 ms. Any negative index
                // ends this drain pass.
                while (!ended && (index = codec.dequeueOutputBuffer(info, last ? 10000 : 0)) >= 0) {
                    // Codec-config buffers hold setup data, not audio, and are skipped because the
                    // ADTS header already describes the stream.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        byte[] frame = new byte[info.size];
                        ByteBuffer data = codec.getOutputBuffer(index);
                        data.position(info.offset);
                        data.get(frame);
                        // The ADTS length field counts the seven header bytes as well as the
                        // frame.
                        out.write(adtsHeader(frame.length + 7));
                        out.write(frame);
                    }
                    codec.releaseOutputBuffer(index, false);
                    ended = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
                // Only passes after running was cleared count down, so the 50 tries limit how long
                // the loop waits for the end of the stream without limiting the recording.
                if (last) triesLeft--;
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            // try-with-resources has already closed the file by now, so stop() wakes a waiter only
            // after the file is complete and the microphone and codec are released.
            audioRecord.stop();
            audioRecord.release();
            codec.stop();
            codec.release();
            stop();
        }
    }

    /** The ADTS header of one AAC-LC frame of packetLength bytes, header included: 44100 Hz, mono. */
    private static byte[] adtsHeader(int packetLength) {
        // ADTS stores the profile minus one, so profile 2 is written as 1 in the top two bits of
        // the third byte.
        final int profile = 2;
        // Index 4 has to change together with AUDIO_SAMPLE_RATE.
        final int frequencyIndex = 4;
        final int channels = 1;
        // The 13-bit length is split across bytes four to six: the top two bits, the next eight,
        // then the low three bits. Example: a 300-byte frame gives 307, so those bytes are 64, 38
        // and 127.
        return new byte[] {
                (byte) 0xFF,
                (byte) 0xF9,
                (byte) (((profile - 1) << 6) + (frequencyIndex << 2) + (channels >> 2)),
                (byte) (((channels & 3) << 6) + (packetLength >> 11)),
                (byte) ((packetLength & 0x7FF) >> 3),
                (byte) (((packetLength & 7) << 5) + 0x1F),
                (byte) 0xFC};
    }

    /**
     * Synchronized so that notifyAll runs under the monitor that stopRecording waits on. stopped
     * is set first so that a woken waiter sees it and leaves its wait loop.
     */
    public final synchronized void stop() {
        stopped = true;
        notifyAll();
    }
}
