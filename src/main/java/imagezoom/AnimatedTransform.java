package imagezoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Animates a matrix from an earlier value to its new one. The animated matrix is shown as
 * target.preConcat(current()): current() starts at target⁻¹·from and moves to identity.
 */
public final class AnimatedTransform
{
	public static final long DURATION = 250;

	/** Not animating: current() is identity. */
	public static final AnimatedTransform NONE = new AnimatedTransform(null, null);

	public final ValueAnimator animator;
	/** True from the start until the animation has run to its end; a cancel leaves it set. */
	public boolean running;

	private final float[] startValues;
	private float fraction;

	private AnimatedTransform(ValueAnimator animator, float[] startValues)
	{
		this.animator = animator;
		this.startValues = startValues;
	}

	/**
	 * Starts animating from the matrix from to target; target is read once, here. When the
	 * matrices cannot be inverted nothing is animated.
	 */
	public static AnimatedTransform start(Matrix from, Matrix target, Runnable invalidate)
	{
		Matrix delta = new Matrix();
		if (!target.invert(delta))
		{
			return NONE;
		}
		delta.preConcat(from);
		if (delta.isIdentity())
		{
			return NONE;
		}
		float[] values = new float[9];
		delta.getValues(values);
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		AnimatedTransform animation = new AnimatedTransform(animator, values);
		animation.running = true;
		animator.setDuration(DURATION);
		animator.addUpdateListener(a -> {
			animation.fraction = (float) a.getAnimatedValue();
			if (invalidate != null)
			{
				invalidate.run();
			}
		});
		animator.addListener(new AnimatorListenerAdapter()
		{
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator a)
			{
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator a)
			{
				if (!cancelled)
				{
					animation.fraction = 1f;
					animation.running = false;
					if (invalidate != null)
					{
						invalidate.run();
					}
				}
			}
		});
		animator.start();
		return animation;
	}

	/**
	 * The part of the animation still to go, as a matrix to concatenate after the target.
	 */
	public Matrix current()
	{
		Matrix matrix = new Matrix();
		if (startValues == null)
		{
			return matrix;
		}
		float[] identity = new float[9];
		matrix.getValues(identity);
		float[] values = new float[9];
		for (int i = 0; i < 9; i++)
		{
			values[i] = startValues[i] + (identity[i] - startValues[i]) * fraction;
		}
		matrix.setValues(values);
		return matrix;
	}
}
