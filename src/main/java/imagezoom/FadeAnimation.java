/*
 * Animates a float from from to to over AnimatedTransform.DURATION by running a 0..1 ValueAnimator
 * and interpolating with its latest fraction in value(). Each update and the end call invalidate
 * so the view redraws; SelectionItem.render multiplies the drawing opacity by value() and keeps
 * drawing a fading child while it runs.
 */
package imagezoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Animates an element's alpha, e.g. 1 to 0 for an element an undo removed.
 */
public final class FadeAnimation
{
	/** Not animating: fully opaque. */
	public static final FadeAnimation NONE = new FadeAnimation(null, 1f, 1f);

	public final ValueAnimator animator;
	public final float from;
	public final float to;
	/**
	 * Set in create and cleared in onAnimationEnd; NONE never sets it.
	 */
	public boolean running;
	private float fraction;

	private FadeAnimation(ValueAnimator animator, float from, float to)
	{
		this.animator = animator;
		this.from = from;
		this.to = to;
	}

	public static FadeAnimation create(float from, float to, Runnable invalidate)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		FadeAnimation animation = new FadeAnimation(animator, from, to);
		animation.running = true;
		animator.setDuration(AnimatedTransform.DURATION);
		animator.addUpdateListener(a -> {
			animation.fraction = (float) a.getAnimatedValue();
			if (invalidate != null)
			{
				invalidate.run();
			}
		});
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator a)
			{
				// Pins the fraction to 1 so value() returns exactly to. Android also calls
				// onAnimationEnd after a cancel, so a cancelled fade jumps to to here.
				animation.fraction = 1f;
				animation.running = false;
				if (invalidate != null)
				{
					invalidate.run();
				}
			}
		});
		animator.start();
		return animation;
	}

	/**
	 * For example, with from 1, to 0 and fraction 0.25, this returns 1 + (0 - 1) * 0.25 = 0.75.
	 */
	public float value()
	{
		return from + (to - from) * fraction;
	}
}
