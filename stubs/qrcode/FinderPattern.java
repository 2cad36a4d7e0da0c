// Stand-in for com.google.zxing.qrcode.detector.FinderPattern, whose constructors zxing keeps
// private to its detector: a finder pattern centre with its module size and how often it was seen.
package qrcode;

import com.google.zxing.ResultPoint;

/** A finder pattern centre, its estimated module size and the number of times it was found. */
public final class FinderPattern extends ResultPoint {
    private final float estimatedModuleSize;
    private final int count;

    public FinderPattern(float posX, float posY, float estimatedModuleSize, int count) {
        super(posX, posY);
        this.estimatedModuleSize = estimatedModuleSize;
        this.count = count;
    }

    public float getEstimatedModuleSize() {
        return estimatedModuleSize;
    }

    public int getCount() {
        return count;
    }
}
