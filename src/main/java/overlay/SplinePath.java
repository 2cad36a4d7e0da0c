/*
 * Builds an Android Path through a growing list of points by fitting one cubic Bezier per segment.
 * The control points come from a tridiagonal system that is solved separately for x and for y.
 * Points live in xs and ys, with pointCount marking how many entries are valid. Each addPoint can
 * grow the arrays and then recomputes the whole path. The eight work arrays are scratch space,
 * sized by allocateArrays and overwritten on every solve.
 */
package overlay;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import creators.CreatorFactory;

import java.util.Arrays;

public final class SplinePath implements Parcelable {
    public static final Parcelable.Creator<SplinePath> CREATOR = new CreatorFactory(27);
    public final Path path = new Path();
    public int pointCount;
    public float[] subDiagonal;
    public float[] ctrlX1;
    public float[] ctrlX2;
    public float[] ctrlY1;
    public float[] ctrlY2;
    public float[] diagonal;
    public float[] rightSide;
    public float[] superDiagonal;
    public float[] xs;
    public float[] ys;

    public SplinePath(float[] xs, float[] ys, int pointCount) {
        this.pointCount = pointCount;
        if (xs == null) {
            xs = new float[256];
        }
        this.xs = xs;
        if (ys == null) {
            ys = new float[256];
        }
        this.ys = ys;
        // Work arrays get one slot per point of capacity, which is more than the pointCount - 1
        // segments that solveSpline fills.
        allocateArrays(xs.length);
        rebuildPath();
    }
    public final void addPoint(float x, float y) {
        if (this.xs == null || this.pointCount == this.xs.length) {
            // Full arrays double in size, for example from 256 to 512, and the work arrays are
            // reallocated at capacity - 1, which is enough for one entry per segment.
            int newCapacity = this.xs != null ? this.xs.length << 1 : 256;
            this.xs = Arrays.copyOf(this.xs, newCapacity);
            this.ys = Arrays.copyOf(this.ys, newCapacity);
            allocateArrays(newCapacity - 1);
        }
        this.xs[this.pointCount] = x;
        this.ys[this.pointCount] = y;
        this.pointCount++;
        rebuildPath();
    }
    public final void allocateArrays(int size) {
        this.ctrlX1 = new float[size];
        this.ctrlY1 = new float[size];
        this.ctrlX2 = new float[size];
        this.ctrlY2 = new float[size];
        this.subDiagonal = new float[size];
        this.diagonal = new float[size];
        this.superDiagonal = new float[size];
        this.rightSide = new float[size];
    }
    // Solves the tridiagonal system for the two cubic Bezier control points of each segment.
    public final void solveSpline(float[] points, float[] ctrl1, float[] ctrl2, int pointCount) {
        // Requires at least three points; n is the segment count. The rows are 2c0 + c1 = p0 +
        // 2p1, c(i-1) + 4ci + c(i+1) = 4pi + 2p(i+1), and 2c(n-2) + 7c(n-1) = 8p(n-1) + pn, where
        // the c values are the first control points.
        int n = pointCount - 1;
        this.subDiagonal[0] = 0.0f;
        this.diagonal[0] = 2.0f;
        this.superDiagonal[0] = 1.0f;
        this.rightSide[0] = points[0] + (points[1] * 2.0f);
        for (int i = 1; i < n - 1; i++) {
            this.subDiagonal[i] = 1.0f;
            this.diagonal[i] = 4.0f;
            this.superDiagonal[i] = 1.0f;
            this.rightSide[i] = (points[i] * 4.0f) + (points[i + 1] * 2.0f);
        }
        this.subDiagonal[n - 1] = 2.0f;
        this.diagonal[n - 1] = 7.0f;
        this.superDiagonal[n - 1] = 0.0f;
        this.rightSide[n - 1] = (points[n - 1] * 8.0f) + points[n];
        // Forward elimination, then back substitution. For example, points 0, 1, 2 give the rows
        // 2c0 + c1 = 2 and 2c0 + 7c1 = 10, which reduce to 6c1 = 8, so c1 = 4/3 and c0 = 1/3.
        for (int i = 1; i < n; i++) {
            float w = this.subDiagonal[i] / this.diagonal[i - 1];
            this.diagonal[i] = this.diagonal[i] - (this.superDiagonal[i - 1] * w);
            this.rightSide[i] = this.rightSide[i] - (this.rightSide[i - 1] * w);
        }
        ctrl1[n - 1] = this.rightSide[n - 1] / this.diagonal[n - 1];
        for (int i = n - 2; i >= 0; i--) {
            ctrl1[i] = (this.rightSide[i] - (ctrl1[i + 1] * this.superDiagonal[i])) / this.diagonal[i];
        }
        // Each second control point mirrors the next segment's first one through their shared
        // point, which keeps tangents continuous. The last one is instead the midpoint of the end
        // point and its own first control point; in the example they come out as 2/3 and 5/3,
        // evenly spaced along the line.
        for (int i = 0; i < n - 1; i++) {
            ctrl2[i] = (points[i + 1] * 2.0f) - ctrl1[i + 1];
        }
        ctrl2[n - 1] = (points[n] + ctrl1[n - 1]) / 2.0f;
    }
    public final void rebuildPath() {
        this.path.reset();
        // One or two points skip the solve and are drawn as a single line.
        if (this.pointCount > 2) {
            solveSpline(this.xs, this.ctrlX1, this.ctrlX2, this.pointCount);
            solveSpline(this.ys, this.ctrlY1, this.ctrlY2, this.pointCount);
        }
        this.path.moveTo(this.xs[0], this.ys[0]);
        switch (this.pointCount) {
            case 1:
                this.path.lineTo(this.xs[0], this.ys[0]);
                break;
            case 2:
                this.path.lineTo(this.xs[1], this.ys[1]);
                break;
            default:
                for (int i = 0; i < this.pointCount - 1; i++) {
                    float ctrlX1 = this.ctrlX1[i];
                    float ctrlY1 = this.ctrlY1[i];
                    float ctrlX2 = this.ctrlX2[i];
                    float ctrlY2 = this.ctrlY2[i];
                    int next = i + 1;
                    this.path.cubicTo(ctrlX1, ctrlY1, ctrlX2, ctrlY2, this.xs[next], this.ys[next]);
                }
                break;
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the first pointCount entries are written, not the spare capacity.
        parcel.writeFloatArray(Arrays.copyOfRange(this.xs, 0, this.pointCount));
        parcel.writeFloatArray(Arrays.copyOfRange(this.ys, 0, this.pointCount));
    }
}
