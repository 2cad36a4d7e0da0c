package x1;

import P0.C_2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The WAV seek map turns times into block-aligned byte positions within the data chunk. */
public class WavSeekMapTest {
  // 16-bit stereo at 44100 Hz: 4-byte blocks, data chunk of two seconds after a 44-byte header.
  private final WavSeekMap seekMap = new WavSeekMap(new e_2(2, 44100, 4, 16), 1, 44, 44 + 2 * 176400 + 3);

  @Test
  public void durationCountsWholeBlocksOnly() {
    assertEquals(2_000_000L, seekMap.f());
  }

  @Test
  public void seeksToTheBlockAtOrAroundTheTime() {
    C_2 exact = seekMap.e(1_000_000L);
    assertSame(exact.a, exact.b);
    assertEquals(1_000_000L, exact.a.a);
    assertEquals(44 + 176400L, exact.a.b);

    C_2 between = seekMap.e(500L);
    assertEquals(22 * 4 + 44L, between.a.b);
    assertEquals(23 * 4 + 44L, between.b.b);
    assertEquals(498L, between.a.a);
    assertEquals(521L, between.b.a);

    C_2 pastEnd = seekMap.e(60_000_000L);
    assertSame(pastEnd.a, pastEnd.b);
    assertEquals(44 + (2 * 44100 - 1) * 4L, pastEnd.a.b);
  }
}
