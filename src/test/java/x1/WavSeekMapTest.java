package x1;

import media.extractor.SeekPoints;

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
    SeekPoints exact = seekMap.e(1_000_000L);
    assertSame(exact.first, exact.second);
    assertEquals(1_000_000L, exact.first.timeUs);
    assertEquals(44 + 176400L, exact.first.position);

    SeekPoints between = seekMap.e(500L);
    assertEquals(22 * 4 + 44L, between.first.position);
    assertEquals(23 * 4 + 44L, between.second.position);
    assertEquals(498L, between.first.timeUs);
    assertEquals(521L, between.second.timeUs);

    SeekPoints pastEnd = seekMap.e(60_000_000L);
    assertSame(pastEnd.first, pastEnd.second);
    assertEquals(44 + (2 * 44100 - 1) * 4L, pastEnd.first.position);
  }
}
