/*
 * Checks FinderDetector on a code rendered by ZXing's QRCodeWriter. scan() walks each row's black
 * and white runs itself and passes every 1:1:3:1:1 candidate to handlePossibleCenter. The first
 * test expects three centres, one near each of three corners, with matching module sizes and a
 * stable result. The second checks the ratio test and centerFromEnd on small run arrays.
 */
package app.ui;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qrcode.FinderPattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The QR finder-pattern detection finds the three patterns of a rendered code. */
public class FinderDetectorTest {
  /** Feeds every row's black/white runs to the detector, as a QR reader's row scan does. */
  private static FinderDetector scan(BitMatrix image) {
    // The detector's fields are set directly: the image, an empty list that collects the found
    // patterns, and its counts buffer.
    FinderDetector detector = new FinderDetector();
    detector.source = image;
    detector.items = new ArrayList<FinderPattern>();
    detector.counts = new int[5];
    for (int y = 0; y < image.getHeight(); y++) {
      int[] runs = new int[5];
      // state indexes runs. Even states (0, 2, 4) count black pixels and odd states count white
      // ones.
      int state = 0;
      for (int x = 0; x < image.getWidth(); x++) {
        if (image.get(x, y)) {
          // A black pixel after a white run starts the next black run.
          if ((state & 1) == 1) {
            state++;
          }
          runs[state]++;
        } else if ((state & 1) == 1) {
          runs[state]++;
        } else if (state < 4) {
          runs[++state]++;
        } else if (FinderDetector.isFinderPatternRatio(runs)) {
          detector.handlePossibleCenter(runs.clone(), y, x, false);
          runs = new int[5];
          state = 0;
        } else {
          // No match: the first two runs are dropped and black, white, black is kept, with the
          // current white pixel as the new fourth run.
          runs = new int[] {runs[2], runs[3], runs[4], 1, 0};
          state = 3;
        }
      }
    }
    return detector;
  }

  @Test
  public void findsTheThreeFinderPatternsOfARenderedCode() throws Exception {
    BitMatrix code = new QRCodeWriter().encode("OPENPGP4FPR:ABCDEF0123456789#a=alice%40mail.example",
        BarcodeFormat.QR_CODE, 290, 290, Collections.singletonMap(EncodeHintType.MARGIN, 2));
    FinderDetector detector = scan(code);
    @SuppressWarnings("unchecked")
    List<FinderPattern> centers = (List<FinderPattern>) detector.items;
    assertEquals(3, centers.size());
    int[] rect = code.getEnclosingRectangle();
    float module = centers.get(0).getEstimatedModuleSize();
    for (FinderPattern center : centers) {
      // A count of at least 2 means each centre was found again on other rows and merged.
      assertTrue(center.getCount() >= 2);
      // Every module size must be within 10% of the first centre's.
      assertEquals(module, center.getEstimatedModuleSize(), module * 0.1f);
      float fromLeft = center.getX() - rect[0];
      float fromTop = center.getY() - rect[1];
      // Each centre lies 3.5 modules inside a corner: top-left, top-right or bottom-left.
      assertTrue(Math.abs(fromLeft - 3.5f * module) < module || Math.abs(rect[2] - fromLeft - 3.5f * module) < module);
      assertTrue(Math.abs(fromTop - 3.5f * module) < module || Math.abs(rect[3] - fromTop - 3.5f * module) < module);
    }
    assertTrue(detector.isStable());
    // A blank image yields no candidates, so the detector cannot be stable.
    assertFalse("a blank image has no patterns", scan(new BitMatrix(100, 100)).isStable());
  }

  @Test
  public void finderRatioNeedsOneOneThreeOneOne() {
    assertTrue(FinderDetector.isFinderPatternRatio(new int[] {2, 2, 6, 2, 2}));
    assertFalse(FinderDetector.isFinderPatternRatio(new int[] {2, 2, 2, 2, 2}));
    // A zero-length run cannot be a finder pattern.
    assertFalse(FinderDetector.isFinderPatternRatio(new int[] {2, 0, 6, 2, 2}));
    assertFalse("under one pixel a module", FinderDetector.isFinderPatternRatio(new int[] {1, 1, 2, 1, 1}));
    // End position 20, minus the last two runs (1 + 1), minus half the middle run (1.5), gives
    // 16.5.
    assertEquals(16.5f, FinderDetector.centerFromEnd(new int[] {1, 1, 3, 1, 1}, 20), 0f);
  }
}
