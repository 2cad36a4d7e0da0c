/*
 * One class serves several roles chosen by kind. Kind 1 is one 64-bit chunk of a growable bit
 * list: bits holds positions 0 to 63, and delegate chains to a further kind-1 chunk for positions
 * 64 and up, created on demand. Kinds 3 and 6 wrap an input and subtract the offset in bits from
 * its positions, and kind 4 forwards output calls. The subtitle methods treat bits as a single
 * event time and delegate as its cue list. rethrowAfterDeadline reuses delegate and bits as
 * pending exception and deadline.
 */
package app.backup;

import android.os.Handler;
import android.os.SystemClock;

import java.util.List;

/** Bit set bucket, offset input, output wrapper or cue holder, depending on {@code kind}. */
public final class OffsetBitSource implements subtitle.Subtitle, P0.q_2, P0.r_2, m3.j, m3.k_2 {
    public final int kind;
    public Object delegate;
    public long bits;

    public OffsetBitSource(int kind, long bits, Object delegate) {
        this.kind = kind;
        this.bits = bits;
        this.delegate = delegate;
    }

    /**
     * Kind 1 starts an empty chunk and kind 5 leaves both fields unset; any other kind creates a
     * Handler on the current thread's Looper, which throws if the thread has none, and sets bits
     * to 800.
     */
    public OffsetBitSource(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.bits = 0L;
                return;
            case 5:
                return;
            default:
                this.delegate = new Handler();
                this.bits = 800L;
                return;
        }
    }

    public OffsetBitSource(P0.q_2 delegate, long bits) {
        this.kind = 3;
        this.delegate = delegate;
        // The wrapped input must already be at or past the offset, so the shifted position starts
        // non-negative.
        media.common.util.Assertions.checkArgument(delegate.getPosition() >= bits);
        this.bits = bits;
    }

    public OffsetBitSource(m3.j delegate, long bits) {
        this.kind = 6;
        this.delegate = delegate;
        media.common.util.Assertions.checkArgument(delegate.getPosition() >= bits);
        this.bits = bits;
    }

    public OffsetBitSource(z3.c_2 delegate, long bits) {
        this.kind = 8;
        this.delegate = delegate;
        this.bits = bits;
    }

    public void clearBit(int index) {
        // Indices from 64 go to the tail minus 64, so clearBit(70) clears bit 6 of the next chunk;
        // with no tail the bit is already clear and nothing is allocated.
        if (index >= 64) {
            OffsetBitSource bits2 = (OffsetBitSource) this.delegate;
            if (bits2 != null) {
                bits2.clearBit(index - 64);
                return;
            }
            return;
        }
        this.bits &= (1L << index) ^ -1;
    }

    public boolean getBit(int index) {
        if (index >= 64) {
            // Even a read at index 64 or more appends a tail chunk when none exists.
            ensureTail();
            return ((OffsetBitSource) this.delegate).getBit(index - 64);
        }
        return (this.bits & (1L << index)) != 0;
    }

    public void setBit(int index) {
        if (index >= 64) {
            ensureTail();
            ((OffsetBitSource) this.delegate).setBit(index - 64);
            return;
        }
        this.bits |= 1L << index;
    }

    public void insertBit(int index, boolean value) {
        if (index >= 64) {
            ensureTail();
            ((OffsetBitSource) this.delegate).insertBit(index - 64, value);
            return;
        }
        // Bit 63 is saved first because the shift pushes it out of this chunk; it becomes the new
        // bit 0 of the tail.
        boolean isSigned = (this.bits & Long.MIN_VALUE) != 0;
        long mask = (1L << index) - 1;
        long j = this.bits;
        // Bits below index stay, bits from index upward move up one. With bits 0b1011 and
        // insertBit(1, false): low part 0b1, high part 0b1010 shifted to 0b10100, result 0b10101,
        // then bit 1 is cleared, which it already is.
        this.bits = ((j & ~mask) << 1) | (j & mask);
        if (value) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // A new tail is only created when the carried bit is 1; an existing tail always takes the
        // carry so its bits shift too.
        if (isSigned || this.delegate != null) {
            ensureTail();
            ((OffsetBitSource) this.delegate).insertBit(0, isSigned);
        }
    }

    public boolean removeBit(int index) {
        boolean z = false;
        if (index >= 64) {
            ensureTail();
            return ((OffsetBitSource) this.delegate).removeBit(index - 64);
        }
        long mask = 1L << index;
        if ((this.bits & mask) != 0) {
            z = true;
        }
        this.bits &= mask ^ -1;
        // Bits from index upward rotate right by one; since bit index was just cleared, bit 63
        // ends up 0. With bits 0b1101 and removeBit(2): cleared to 0b1001, low 0b01, high 0b1000
        // rotated to 0b100, result 0b101.
        this.bits = (this.bits & (mask - 1)) | Long.rotateRight((~(mask - 1)) & this.bits, 1);
        // The tail's bit 0 moves into bit 63 and is removed from the tail, shifting the whole
        // chain down one; the tail chunk itself is kept.
        if (this.delegate != null) {
            if (((OffsetBitSource) this.delegate).getBit(0)) {
                setBit(63);
            }
            ((OffsetBitSource) this.delegate).removeBit(0);
        }
        return z;
    }

    public void clearAll() {
        this.bits = 0;
        OffsetBitSource bits2 = (OffsetBitSource) this.delegate;
        if (bits2 != null) {
            bits2.clearAll();
        }
    }

    public int countSetBitsBelow(int index) {
        OffsetBitSource bits2 = (OffsetBitSource) this.delegate;
        if (bits2 == null) {
            // Counts set bits strictly below index: bits 0b1011 with index 2 gives bitCount(0b11)
            // = 2. With no tail, any index of 64 or more counts the whole chunk.
            return index >= 64 ? Long.bitCount(this.bits) : Long.bitCount(this.bits & ((1L << index) - 1));
        }
        if (index < 64) {
            return Long.bitCount(this.bits & ((1L << index) - 1));
        }
        return Long.bitCount(this.bits) + bits2.countSetBitsBelow(index - 64);
    }

    public void ensureTail() {
        if (((OffsetBitSource) this.delegate) == null) {
            this.delegate = new OffsetBitSource(1);
        }
    }

    /** Keeps the first exception and throws it once 100 ms have passed since it was first seen. */
    public void rethrowAfterDeadline(Exception exception) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if ((Exception) this.delegate == null) {
            this.delegate = exception;
            this.bits = 100L + elapsedRealtime;
        }
        if (elapsedRealtime >= this.bits) {
            Exception pending = (Exception) this.delegate;
            // Exceptions passed between the first call and the deadline are dropped; only the one
            // given on the throwing call is suppressed onto the first. A first call at 1000 ms
            // sets the deadline to 1100; a call at 1050 returns, and a call at 1120 throws.
            if (pending != exception) {
                pending.addSuppressed(exception);
            }
            this.delegate = null;
            // delegate is reset before throwing, so the next call starts a new window;
            // throwUnchecked never returns, and its return type only lets this line use throw.
            throw throwUnchecked(pending);
        }
    }

    @Override
    public int a(long j) {
        // Returns event index 0 when the query time is before the single event, otherwise -1 for
        // no later event.
        return this.bits > j ? 0 : -1;
    }

    @Override
    public long c(int i) {
        media.common.util.Assertions.checkArgument(i == 0);
        return this.bits;
    }

    @Override // P0.q_2
    public long getPosition() {
        // Only kind 3 uses the P0.q_2 cast; any other kind treats delegate as m3.j. Only absolute
        // positions and lengths are shifted by bits; reads, skips and peeks are forwarded
        // unchanged.
        switch (this.kind) {
            case 3:
                return ((P0.q_2)this.delegate).getPosition() - this.bits;
            default:
                return ((m3.j)this.delegate).getPosition() - this.bits;
        }
    }

    @Override // P0.q_2
    public long getLength() {
        switch (this.kind) {
            case 3:
                return ((P0.q_2)this.delegate).getLength() - this.bits;
            default:
                return ((m3.j)this.delegate).getLength() - this.bits;
        }
    }

    @Override // m3.j
    public long g() {
        switch (this.kind) {
            case 3:
                return ((P0.q_2)this.delegate).g() - this.bits;
            default:
                return ((m3.j)this.delegate).g() - this.bits;
        }
    }

    @Override // m3.j
    public int y() {
        return ((m3.j)this.delegate).y();
    }

    @Override // P0.q_2
    public int read(byte[] bArr, int i, int i2) throws X3.H_2, X3.O, X3.b_2, X3.g_2, X3.w_2, X3.z_2, z0.a_2, z0.d_2,
            z0.n_2, z0.q_2, z0.u_2, z0.y_2 {
        switch (this.kind) {
            case 3:
                return ((P0.q_2)this.delegate).read(bArr, i, i2);
            default:
                return ((m3.j)this.delegate).read(bArr, i, i2);
        }
    }

    @Override // m3.j
    public boolean b(byte[] bArr, int i, int i2, boolean z) {
        switch (this.kind) {
            case 3:
                return ((P0.q_2)this.delegate).b(bArr, i, i2, z);
            default:
                return ((m3.j)this.delegate).b(bArr, i, i2, z);
        }
    }

    @Override // m3.j
    public boolean f(byte[] bArr, int i, int i2, boolean z) {
        switch (this.kind) {
            case 3:
                return ((P0.q_2)this.delegate).f(bArr, i, i2, z);
            default:
                return ((m3.j)this.delegate).f(bArr, i, i2, z);
        }
    }

    @Override
    public void h(int i) {
        switch (this.kind) {
            case 3:
                ((P0.q_2)this.delegate).h(i);
                return;
            default:
                ((m3.j)this.delegate).h(i);
                return;
        }
    }

    @Override // P0.q_2
    public void n() {
        switch (this.kind) {
            case 3:
                ((P0.q_2)this.delegate).n();
                return;
            default:
                ((m3.j)this.delegate).n();
                return;
        }
    }

    @Override // P0.q_2
    public void o(int i) {
        switch (this.kind) {
            case 3:
                ((P0.q_2)this.delegate).o(i);
                return;
            default:
                ((m3.j)this.delegate).o(i);
                return;
        }
    }

    @Override // P0.q_2
    public boolean r(int i, boolean z) {
        return ((P0.q_2)this.delegate).r(i, z);
    }

    @Override // P0.q_2
    public void readFully(byte[] bArr, int i, int i2) {
        switch (this.kind) {
            case 3:
                ((P0.q_2)this.delegate).readFully(bArr, i, i2);
                return;
            default:
                ((m3.j)this.delegate).readFully(bArr, i, i2);
                return;
        }
    }

    @Override // P0.q_2
    public int k(int i) {
        return ((P0.q_2)this.delegate).k(i);
    }

    @Override
    public int i() {
        return 1;
    }

    @Override
    public List e(long j) {
        // From time bits onward the stored list is returned; before that, util.collect.RegularImmutableList.EMPTY is returned.
        if (j >= this.bits) {
            return (util.collect.ImmutableList) this.delegate;
        }
        return util.collect.RegularImmutableList.EMPTY;
    }

    @Override // m3.k_2
    public m3.s_2 p(int i, int i2) {
        return ((m3.k_2)this.delegate).p(i, i2);
    }

    @Override // m3.k_2
    public void l() {
        // Kind 4 forwards to a P0.r_2 delegate; every other kind to an m3.k_2.
        switch (this.kind) {
            case 4:
                ((P0.r_2)this.delegate).l();
                return;
            default:
                ((m3.k_2)this.delegate).l();
                return;
        }
    }

    @Override // P0.r_2
    public media.extractor.TrackOutput p_3(int i, int i2) {
        return ((P0.r_2)this.delegate).p_3(i, i2);
    }

    /**
     * The seek map reaches the delegate only inside an OffsetSeekMap built with this object, not
     * directly.
     */
    @Override // P0.r_2
    public void u(media.extractor.SeekMap d_2) {
        ((P0.r_2)this.delegate).u(new media.extractor.OffsetSeekMap(this, d_2, d_2));
    }

    /**
     * The delegate receives an r3.c_2 built from this object and aH instead of aH itself.
     */
    @Override // m3.k_2
    public void w(m3.p_2 aH) {
        ((m3.k_2)this.delegate).w(new r3.c_2(this, aH));
    }

    @Override // m3.j
    public int j(int i, byte[] bArr, int i2) {
        switch (this.kind) {
            case 3:
                return ((P0.q_2)this.delegate).j(i, bArr, i2);
            default:
                return ((m3.j)this.delegate).j(i, bArr, i2);
        }
    }

    @Override // m3.j
    public void d(int i, byte[] bArr, int i2) {
        switch (this.kind) {
            case 3:
                ((P0.q_2)this.delegate).d(i, bArr, i2);
                return;
            default:
                ((m3.j)this.delegate).d(i, bArr, i2);
                return;
        }
    }

    @Override
    public String toString() {
        switch(this.kind) {
            case 1:
                // The tail chain is printed first, then "xx", then this chunk, so higher chunks
                // appear to the left; toBinaryString drops each chunk's leading zeros.
                return this.delegate == null ? Long.toBinaryString(this.bits) : ((OffsetBitSource) this.delegate).toString() + "xx" + Long.toBinaryString(this.bits);
            default:
                return super.toString();
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
