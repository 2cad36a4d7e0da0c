package imagezoom;

import android.graphics.Matrix;

import editing.MatrixModifier;

/**
 * Moves a matrix by the given fraction of (dx, dy), in its parent's space.
 */
public final class TransformDelta implements MatrixModifier
{
	public final float dx;
	public final float dy;

	public TransformDelta(float dx, float dy)
	{
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	public void apply(Matrix matrix, float value)
	{
		matrix.postTranslate(dx * value, dy * value);
	}
}
