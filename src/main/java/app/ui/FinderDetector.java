/*
 * Cross-checks candidate QR finder patterns in a ZXing BitMatrix and collects the centers that
 * pass. Callers pass five run lengths from a row (dark, light, dark, light, dark) to
 * handlePossibleCenter. It re-measures them vertically, then horizontally through the new center,
 * then optionally diagonally, and finally merges the center into a close match in items or appends
 * it. isStable reports whether enough centers are confirmed with consistent sizes. The untyped
 * fields are cast where they are used: source is the image, items the center list, counts a
 * scratch array shared by every check, and extra an optional callback.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class FinderDetector {
    public boolean success;
    public Object source;
    public Serializable items;
    public Serializable counts;
    public Object extra;

    /**
     * Returns the middle of run 2, where end is the index just past run 4. With runs {1,1,3,1,1}
     * and end 10, run 2 covers pixels 5 to 7, and the result is 10 - 1 - 1 - 1.5 = 6.5.
     */
    public static float centerFromEnd(int[] stateCount, int end) {
        return end - stateCount[4] - stateCount[3] - stateCount[2] / 2.0F;
    }

    // Checks the 1:1:3:1:1 proportions of a finder pattern
    public static boolean isFinderPatternRatio(int[] stateCount) {
        // Any empty run rejects at once. A total under 7 also rejects, because the module size
        // would be below one pixel.
        int total = 0;
        for (int index = 0; index < 5; index++) {
            int count = stateCount[index];
            if (count == 0) {
                return false;
            }
            total += count;
        }
        if (total < 7) {
            return false;
        }
        // Each run must be within half a module of its expected width, and the center run within
        // 1.5 modules of three modules. For {2,2,6,2,2} the module is 2 and every run passes. For
        // {2,2,6,2,4} the module is 16/7, about 2.29, and the last run misses by about 1.71
        // against a limit of about 1.14.
        float moduleSize = total / 7.0f;
        float maxVariance = moduleSize / 2.0f;
        return Math.abs(moduleSize - ((float) stateCount[0])) < maxVariance && Math.abs(moduleSize - ((float) stateCount[1])) < maxVariance && Math.abs((moduleSize * 3.0f) - ((float) stateCount[2])) < 3.0f * maxVariance && Math.abs(moduleSize - ((float) stateCount[3])) < maxVariance && Math.abs(moduleSize - ((float) stateCount[4])) < maxVariance;
    }

    /**
     * At least three centers must have been seen twice or more. The average divides the confirmed
     * sizes by the length of the whole list. The summed absolute deviation of every center in the
     * list from that average must stay within 5% of the confirmed size total.
     */
    public boolean isStable() {
        ArrayList centers = (ArrayList) this.items;
        int size = centers.size();
        Iterator it = centers.iterator();
        int confirmedCount = 0;
        float totalModuleSize = 0.0f;
        while (it.hasNext()) {
            qrcode.FinderPattern finderPattern = (qrcode.FinderPattern) it.next();
            if (finderPattern.getCount() >= 2) {
                confirmedCount++;
                totalModuleSize += finderPattern.getEstimatedModuleSize();
            }
        }
        if (confirmedCount < 3) {
            return false;
        }
        float average = totalModuleSize / size;
        Iterator it2 = centers.iterator();
        float totalDeviation = 0.0f;
        while (it2.hasNext()) {
            totalDeviation += Math.abs(((qrcode.FinderPattern) it2.next()).getEstimatedModuleSize() - average);
        }
        return totalDeviation <= 0.05f * totalModuleSize;
    }

    /**
     * Zeroes and returns the one shared counts array, so each cross-check overwrites the runs of
     * the previous one. That is why the vertical center is computed before the horizontal check
     * clears the array.
     */
    public int[] clearStateCount() {
        int[] stateCount = (int[]) this.counts;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        stateCount[3] = 0;
        stateCount[4] = 0;
        return stateCount;
    }

    /**
     * Returns true when the candidate passes every check and is merged or added, and false once
     * any check fails. The source, items and counts fields must already hold the image, the list
     * and a five-slot array.
     */
    public boolean handlePossibleCenter(int[] stateCount, int row, int end, boolean checkDiagonal) {
        ArrayList centers = (ArrayList) this.items;
        // The row total, the estimated column and the row's center-run length maxCount bound every
        // later measurement: no run off the center may exceed maxCount along another line.
        int total = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        int centerColumn = (int) centerFromEnd(stateCount, end);
        int maxCount = stateCount[2];
        com.google.zxing.common.BitMatrix image = (com.google.zxing.common.BitMatrix) this.source;
        int height = image.getHeight();
        int width = image.getWidth();
        // Vertical cross-check through the candidate column
        int[] vertical = clearStateCount();
        int y;
        // The walk starts at the row itself and goes up through the center dark run, the light gap
        // and the outer dark run. Reaching the top edge inside the center run or the gap rejects
        // the candidate by yielding NaN.
        for (y = row; y >= 0 && image.get(centerColumn, y); y--) {
            vertical[2]++;
        }
        float centerY;
        if (y >= 0) {
            for (; y >= 0 && !image.get(centerColumn, y); y--) {
                int count = vertical[1];
                if (count > maxCount) {
                    break;
                }
                count++;
                vertical[1] = count;
            }
            if (y >= 0 && vertical[1] <= maxCount) {
                for (; y >= 0 && image.get(centerColumn, y); y--) {
                    int count = vertical[0];
                    if (count > maxCount) {
                        break;
                    }
                    count++;
                    vertical[0] = count;
                }
                // Only the outermost dark runs may end at the image edge: the upper one is not
                // checked against the top, and the lower one is not checked against the bottom.
                if (vertical[0] <= maxCount) {
                    int below;
                    // Counting down starts at row + 1 because the upward walk already counted row
                    // into run 2.
                    for (below = row + 1; below < height && image.get(centerColumn, below); below++) {
                        vertical[2]++;
                    }
                    if (below != height) {
                        for (; below < height && !image.get(centerColumn, below); below++) {
                            int count = vertical[3];
                            if (count >= maxCount) {
                                break;
                            }
                            count++;
                            vertical[3] = count;
                        }
                        if (below != height && vertical[3] < maxCount) {
                            for (; below < height && image.get(centerColumn, below); below++) {
                                int count = vertical[4];
                                if (count >= maxCount) {
                                    break;
                                }
                                count++;
                                vertical[4] = count;
                            }
                            int last = vertical[4];
                            // The column total must be within 40% of the row total. For a row
                            // total of 14, |vt - 14| * 5 < 28 accepts totals from 9 to 19.
                            if (last < maxCount && Math.abs(vertical[0] + vertical[1] + vertical[2] + vertical[3] + last - total) * 5 < total * 2 && isFinderPatternRatio(vertical)) {
                                // centerY is the middle of the vertical center run, with below as
                                // the index just past run 4.
                                centerY = centerFromEnd(vertical, below);
                            } else {
                                centerY = Float.NaN;
                            }
                        } else {
                            centerY = Float.NaN;
                        }
                    } else {
                        centerY = Float.NaN;
                    }
                } else {
                    centerY = Float.NaN;
                }
            } else {
                centerY = Float.NaN;
            }
        } else {
            centerY = Float.NaN;
        }
        if (!Float.isNaN(centerY)) {
            // Horizontal cross-check through the vertical center
            int centerRow = (int) centerY;
            int maxHorizontal = stateCount[2];
            int[] horizontal = clearStateCount();
            int x;
            for (x = centerColumn; x >= 0 && image.get(x, centerRow); x--) {
                horizontal[2]++;
            }
            float centerX;
            if (x >= 0) {
                for (; x >= 0 && !image.get(x, centerRow); x--) {
                    int count = horizontal[1];
                    if (count > maxHorizontal) {
                        break;
                    }
                    count++;
                    horizontal[1] = count;
                }
                if (x >= 0 && horizontal[1] <= maxHorizontal) {
                    for (; x >= 0 && image.get(x, centerRow); x--) {
                        int count = horizontal[0];
                        if (count > maxHorizontal) {
                            break;
                        }
                        count++;
                        horizontal[0] = count;
                    }
                    if (horizontal[0] <= maxHorizontal) {
                        int right;
                        for (right = centerColumn + 1; right < width && image.get(right, centerRow); right++) {
                            horizontal[2]++;
                        }
                        if (right != width) {
                            for (; right < width && !image.get(right, centerRow); right++) {
                                int count = horizontal[3];
                                if (count >= maxHorizontal) {
                                    break;
                                }
                                count++;
                                horizontal[3] = count;
                            }
                            if (right != width && horizontal[3] < maxHorizontal) {
                                for (; right < width && image.get(right, centerRow); right++) {
                                    int count = horizontal[4];
                                    if (count >= maxHorizontal) {
                                        break;
                                    }
                                    count++;
                                    horizontal[4] = count;
                                }
                                int last = horizontal[4];
                                // This tolerance is tighter than the vertical one, at 20% of the
                                // row total. For a total of 14, |ht - 14| * 5 < 14 accepts totals
                                // from 12 to 16.
                                if (last < maxHorizontal && Math.abs(horizontal[0] + horizontal[1] + horizontal[2] + horizontal[3] + last - total) * 5 < total
                                        && isFinderPatternRatio(horizontal)) {
                                    centerX = centerFromEnd(horizontal, right);
                                } else {
                                    centerX = Float.NaN;
                                }
                            } else {
                                centerX = Float.NaN;
                            }
                        } else {
                            centerX = Float.NaN;
                        }
                    } else {
                        centerX = Float.NaN;
                    }
                } else {
                    centerX = Float.NaN;
                }
            } else {
                centerX = Float.NaN;
            }
            if (!Float.isNaN(centerX)) {
                // The diagonal check runs only when checkDiagonal is set. Unlike the other checks,
                // it returns false directly instead of yielding NaN.
                if (checkDiagonal) {
                    // Diagonal cross-check through the found center
                    int column = (int) centerX;
                    int maxDiagonal = stateCount[2];
                    int[] diagonal = clearStateCount();
                    int offset;
                    // The up-left walk starts at offset 0, which is the center pixel. Reaching the
                    // top or left edge inside the center run or the gap rejects the candidate.
                    for (offset = 0; centerRow >= offset && column >= offset && image.get(column - offset, centerRow - offset); offset++) {
                        diagonal[2]++;
                    }
                    if (centerRow < offset || column < offset) {
                        return false;
                    }
                    for (; centerRow >= offset && column >= offset && !image.get(column - offset, centerRow - offset); offset++) {
                        int count = diagonal[1];
                        if (count > maxDiagonal) {
                            break;
                        }
                        count++;
                        diagonal[1] = count;
                    }
                    if (centerRow < offset || column < offset || diagonal[1] > maxDiagonal) {
                        return false;
                    }
                    for (; centerRow >= offset && column >= offset && image.get(column - offset, centerRow - offset); offset++) {
                        int count = diagonal[0];
                        if (count > maxDiagonal) {
                            break;
                        }
                        count++;
                        diagonal[0] = count;
                    }
                    if (diagonal[0] > maxDiagonal) {
                        return false;
                    }
                    int rows = image.getHeight();
                    // step starts at 1 because offset 0 already counted the center pixel. The
                    // down-right center run and gap must not reach the bottom or right edge.
                    int step = 1;
                    int rowPos;
                    while (true) {
                        rowPos = centerRow + step;
                        if (rowPos >= rows) {
                            break;
                        }
                        int colPos = column + step;
                        if (colPos >= width || !image.get(colPos, rowPos)) {
                            break;
                        }
                        diagonal[2]++;
                        step++;
                    }
                    if (rowPos >= rows || column + step >= width) {
                        return false;
                    }
                    int gapRow;
                    while (true) {
                        gapRow = centerRow + step;
                        if (gapRow >= rows) {
                            break;
                        }
                        int gapColumn = column + step;
                        if (gapColumn >= width || image.get(gapColumn, gapRow)) {
                            break;
                        }
                        int count = diagonal[3];
                        if (count >= maxDiagonal) {
                            break;
                        }
                        count++;
                        diagonal[3] = count;
                        step++;
                    }
                    if (gapRow >= rows || column + step >= width || diagonal[3] >= maxDiagonal) {
                        return false;
                    }
                    while (true) {
                        int edgeRow = centerRow + step;
                        if (edgeRow >= rows) {
                            break;
                        }
                        int edgeColumn = column + step;
                        if (edgeColumn >= width || !image.get(edgeColumn, edgeRow)) {
                            break;
                        }
                        int count = diagonal[4];
                        if (count >= maxDiagonal) {
                            break;
                        }
                        count++;
                        diagonal[4] = count;
                        step++;
                    }
                    int last = diagonal[4];
                    // The diagonal total only has to differ from the row total by less than twice
                    // that total, which is the loosest of the three checks, but the ratio test
                    // still applies.
                    if (last >= maxDiagonal || Math.abs(diagonal[0] + diagonal[1] + diagonal[2] + diagonal[3] + last - total) >= total * 2 || !isFinderPatternRatio(diagonal)) {
                        return false;
                    }
                }
                // The candidate's module size comes from the original row total, not from any
                // cross-check measurement.
                float moduleSize = total / 7.0F;
                // Merge with an existing nearby center of similar size
                for (int index = 0; index < centers.size(); index++) {
                    qrcode.FinderPattern center = (qrcode.FinderPattern) centers.get(index);
                    float estimatedSize = center.getEstimatedModuleSize();
                    float knownX = center.getX();
                    float knownY = center.getY();
                    // A center within one module of an existing one on both axes merges if the
                    // sizes differ by at most one pixel or by at most the existing size. The first
                    // match in list order wins.
                    if (Math.abs(centerY - knownY) <= moduleSize && Math.abs(centerX - knownX) <= moduleSize) {
                        float difference = Math.abs(moduleSize - estimatedSize);
                        if (difference <= 1.0F || difference <= estimatedSize) {
                            int count = center.getCount();
                            int newCount = count + 1;
                            float weight = count;
                            float divisor = newCount;
                            // The merged center is a count-weighted average. An existing center at
                            // (100, 50) with size 2 and count 1, plus a new one at (101, 51) with
                            // size 2.2, gives (100.5, 50.5) with size 2.1 and count 2. It is
                            // stored as a new object at the same index.
                            float combinedSize = (weight * center.getEstimatedModuleSize() + moduleSize) / divisor;
                            centers.set(index, new qrcode.FinderPattern((knownX * weight + centerX) / divisor, (knownY * weight + centerY) / divisor, combinedSize, newCount));
                            return true;
                        }
                    }
                }
                // With no close match, the center is appended with count 1. Only this case
                // notifies the callback, and only when extra holds one.
                qrcode.FinderPattern center = new qrcode.FinderPattern(centerX, centerY, moduleSize, 1);
                centers.add(center);
                com.google.zxing.ResultPointCallback callback = (com.google.zxing.ResultPointCallback) this.extra;
                if (callback != null) {
                    callback.foundPossibleResultPoint(center);
                }
                return true;
            }
        }
        return false;
    }
}
