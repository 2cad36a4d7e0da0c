/*
 * Encodes each document as UTF-8 and passes the whole buffer, from offset 0, to
 * WorkerHolder(20).parseToLegacySubtitle. One document combines a NOTE over two lines, a STYLE
 * block, a cue with an identifier and a cue with hours and settings. The other two documents must
 * be refused with IllegalArgumentException.
 */
package app.processing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import subtitle.LegacySubtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** WebVTT documents are parsed into timed cues; notes and styles are skipped, bad documents refused. */
@RunWith(RobolectricTestRunner.class)
public class WebvttParserTest {
  private static LegacySubtitle parse(String document) {
    byte[] data = document.getBytes(StandardCharsets.UTF_8);
    return new WorkerHolder(20).parseToLegacySubtitle(0, data, data.length);
  }

  @Test
  public void cuesShowBetweenTheirTimes() {
    // The two cues overlap between their start times of 2 s and 3.5 s.
    LegacySubtitle subtitle = parse("WEBVTT\n\nNOTE a comment\nspanning lines\n\nSTYLE\n::cue { color: red; }\n\n"
        + "intro\n00:01.000 --> 00:03.500\n<b>Hello</b> &amp; welcome\n\n"
        + "00:02.000 --> 01:00:04.000 align:start\nSecond line\n");
    assertEquals(4, subtitle.i());
    assertEquals(1_000_000L, subtitle.c(0));
    assertEquals(3_604_000_000L, subtitle.c(3));
    assertEquals(Collections.emptyList(), subtitle.e(500_000L));
    // Tags are removed from the expected text and &amp; becomes a plain ampersand.
    assertEquals(Arrays.asList("Hello & welcome", "Second line"), subtitle.e(2_500_000L));
    assertEquals(Collections.singletonList("Second line"), subtitle.e(3_500_000L));
  }

  @Test
  public void aBadHeaderOrAStyleAfterACueIsRefused() {
    // Refused because the header does not start with WEBVTT.
    assertThrows(IllegalArgumentException.class, () -> parse("VTT\n\n00:01.000 --> 00:02.000\nx\n"));
    // Refused because a STYLE block comes after a cue.
    assertThrows(IllegalArgumentException.class,
        () -> parse("WEBVTT\n\n00:01.000 --> 00:02.000\nx\n\nSTYLE\n::cue { color: red; }\n"));
  }
}
