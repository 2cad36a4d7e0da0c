package app.backup;

import P0.StreamExtractorInput;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** An extractor input seen from a start offset fills the caller's place in the buffer and keeps end of input an error. */
public class OffsetBitSourceTest {
  @Test
  public void readsAndPeeksAtTheBufferOffsetAndPassesOnTheEndOfInputFlag() {
    OffsetBitSource input = new OffsetBitSource(
        new StreamExtractorInput(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}), 0, 5), 0);
    byte[] buffer = {9, 9, 9, 9};
    assertTrue(input.f(buffer, 2, 2, false));
    assertArrayEquals(new byte[] {9, 9, 1, 2}, buffer);
    assertTrue(input.b(buffer, 1, 3, false));
    assertArrayEquals(new byte[] {9, 1, 2, 3}, buffer);
    assertThrows(z0.a_2.class, () -> input.r(3, false));
  }
}
