/*
 * Owns an image's transform tree and two undo/redo snapshot sets: committedState for normal
 * editing and pendingState for the adjusting mode that resetZoom turns on by setting flag 8 on the
 * crop layer. Edits usually call cleanupHistory first, which pushes the current root bytes onto
 * the undo stack of the mode's snapshot. They then change layer matrices, mostly through
 * animations, and end with notifyListener. While adjusting, settle pulls the crop back to a size
 * and position that pass isLargeEnough, or falls back to matrices saved in matrixAnimator.
 * Parcelling writes and reads the aspect flag, view size, root and both snapshots in one fixed
 * order.
 */
package imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.actions.ElementAction;
import creators.CreatorFactory;
import editing.BoundsUtil;
import editing.ImageChangeListener;
import editing.RenderRequest;
import editing.TransformCallback;
import app.imageeditor.ImageRecord;
import listeners.LargeEnoughCheck;
import app.processing.WorkerHolder;
import app.ui.BackgroundTaskRunner;

import java.util.Arrays;

/**
 * Holds the transform tree of an edited image and keeps undo and redo
 * histories for its normal and adjusting modes.
 */
public final class ZoomView implements Parcelable, ImageChangeListener
{
	public final static BackgroundTaskRunner emptyAction = new BackgroundTaskRunner(6);
	/**
	 * Aspect limit for isLargeEnough: the image may be as elongated as this or as the view,
	 * whichever is more elongated.
	 */
	public final static Point defaultSize = new Point(15, 1);
	public final boolean keepAspect;
	public final Point viewSize;
	/**
	 * Normal-mode histories; pendingState holds the adjusting-mode ones, and isTransforming picks
	 * between them.
	 */
	public final TransformSnapshot committedState;
	public final TransformSnapshot pendingState;

	/**
	 * Passed as the completion callback to animations and layouts, and run directly by resetZoom.
	 */
	public Runnable endAction;

	/**
	 * settle reads second as the active selection's fallback matrix and first as the crop's;
	 * applyTransforms is called to refresh them.
	 */
	public final WorkerHolder matrixAnimator = new WorkerHolder(17);

	public final RectF viewBounds = new RectF();
	public TransformCallback listener;
	public TransformGroup transforms;

	public ZoomView()
	{
		this(false, new TransformGroup(TransformGroup.createRoot(false)));
	}

	// Compares the short-to-long side ratios of two sizes. Returns positive
	// when size1 is closer to square than size2
	public static int compareAspect(Point size1, Point size2)
	{
		int s1Real, s2Real;
		size1 = new Point(Math.min(size1.x, size1.y), Math.max(size1.x, size1.y));
		size2 = new Point(Math.min(size2.x, size2.y), Math.max(size2.x, size2.y));
		// Cross-multiplying compares short/long ratios without division: (100,200) against
		// (300,100) gives 100*300=30000 versus 100*200=20000, so the result is positive because
		// 1:2 is nearer square than 1:3.
		s1Real = size1.x * size2.y;
		s2Real = size2.x * size1.y;
		return Integer.compare(s1Real, s2Real);
	}

	public ZoomView(boolean aspect, TransformGroup transforms)
	{
		keepAspect = aspect;
		endAction = emptyAction;
		// Used as the view size until onImageSizeChanged sets the real one.
		viewSize = new Point(1024, 1024);
		this.transforms = transforms;
		committedState = new TransformSnapshot();
		pendingState = new TransformSnapshot();
	}

	@Override
	public final void onImageSizeChanged(ImageRecord image, Matrix imageMatrix, Point size)
	{
		SelectionItem selActive = transforms.active();

		// Only an image shown by the active selection is handled; calls for other images do
		// nothing.
		if ((selActive != null ? selActive.content : null) == image)
		{
			// Taken before any change: true when the root still equals the committed baseline, so
			// nothing was committed since the histories were last cleared.
			boolean match = Arrays.equals(TransformHistory.toBytes(transforms.root),
																		committedState.lastState);
			SelectionItem bearing = transforms.view;

			Matrix midStack = bearing.matrix;
			// The view size is updated on every matching call, but the set-up below runs only
			// while the view matrix is still identity.
			viewSize.set(size.x, size.y);

			if (midStack.isIdentity())
			{
				midStack.set(imageMatrix);

				if (keepAspect)
				{
					bearing = transforms.crop;
					midStack = bearing.matrix;

					// Squares the crop: a 200x100 size gives setScale(0.5, 1), a 100x200 size
					// gives setScale(1, 0.5).
					if (size.x > size.y)
					{
						midStack.setScale((float) size.y / size.x, 1);
					} else
					{
						midStack.setScale(1, (float) size.x / size.y);
					}
				}

				TransformGroup group = transforms;
				group.layout(viewBounds, null);
				SelectionItem root = group.root;
				Matrix identity = new Matrix();
				Matrix display = root.displayMatrix;
				Matrix previous = new Matrix(display);
				ValueAnimator animator = root.animation.animator;

				// Cancelling first and folding the running animation's current matrix into
				// previous makes the new animation start from what is on screen, not from the bare
				// display matrix.
				if (animator != null)
				{
					animator.cancel();
				}

				AnimatedTransform animation = root.animation;
				if (animation.running)
				{
					previous.preConcat(animation.current());
				}

				display.set(identity);
				root.animation = AnimatedTransform.start(previous, display, null);
				root.visit(new ElementAction(10));

				// When nothing had been edited, the set-up becomes the new committed baseline, so
				// undo cannot step back into it.
				if (match)
				{
					SelectionItem top = transforms.root;
					TransformSnapshot dest = committedState;
					TransformHistory history = dest.undoStack;
					history.history.clear();
					history = dest.redoStack;
					history.history.clear();
					dest.lastState = TransformHistory.toBytes(top);
				}

				// keepAspect images go straight into the adjusting mode.
				if (keepAspect)
				{
					resetZoom();
				}
			}
		}
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Sets the selection's matrix to the inverse of the view chain, scaled
	 * by the given factor, and commits it.
	 */
	public final void applyScale(SelectionItem selection, float scale)
	{
		Matrix m = selection.matrix;
		TransformGroup g = transforms;
		Matrix myTransform = new Matrix();
		myTransform.preConcat(g.base.matrix);
		Matrix inverse = new Matrix();
		inverse.preConcat(g.rotation.matrix);
		inverse.preConcat(g.content.matrix);
		SelectionItem mUndo = g.active();

		// With no active selection the product is base·rotation·content only.
		if (mUndo != null)
		{
			inverse.preConcat(mUndo.matrix);
		}

		myTransform.preConcat(inverse);
		// m becomes the inverse of base·rotation·content·active, then is pre-scaled;
		// commitTransform then applies it and records history.
		myTransform.invert(m);
		m.preScale(scale, scale);
		commitTransform(selection);
	}

	/**
	 * Returns true if all mapped corners are within the bounds, or if there
	 * is no active selection.
	 */
	public final boolean isWithinBounds()
	{
		Matrix check;
		TransformGroup group = transforms;
		SelectionItem crop = group.crop;
		SelectionItem offset = group.view;
		SelectionItem mid = group.active();

		if (mid == null)
		{
			check = null;
		} else
		{
			Matrix cropMat = new Matrix(offset.matrix);
			cropMat.preConcat(crop.matrix);
			cropMat.preConcat(crop.displayMatrix);

			Matrix imgMat = new Matrix(mid.matrix);
			imgMat.preConcat(mid.displayMatrix);
			imgMat.preConcat(offset.matrix);

			// check maps crop space into active-selection space:
			// (mid.matrix·mid.display·view)⁻¹·view·crop·crop.display.
			check = new Matrix();
			imgMat.invert(check);
			check.preConcat(cropMat);
		}

		if (check == null)
		{
			return true;
		}

		float[] points = new float[8];
		check.mapPoints(points, BoundsUtil.corners);

		// All four mapped corners must pass BoundsUtil.contains; a single point outside fails the
		// whole check.
		for (int i = 0; i < 4; i++)
		{
			int a = i * 2;

			if (!BoundsUtil.contains(points[a], points[a + 1]))
			{
				return false;
			}
		}

		return true;
	}

	public final boolean isLargeEnough()
	{
		Point imageSize = computeImageSize();
		int imagePixels = imageSize.x * imageSize.y;
		int viewPixels = viewSize.x * viewSize.y;
		// The pixel floor is at most 100: a 1024x1024 view gives 1048576, capped to 100.
		viewPixels = Math.min(viewPixels, 100);
		// sizeClone is the more elongated of the view and defaultSize; the image must then be at
		// least as square as it.
		Point sizeClone = compareAspect(viewSize, defaultSize) >= 0
			? defaultSize : viewSize;

		return compareAspect(imageSize, sizeClone) >= 0 && imagePixels >= viewPixels
		&& isWithinBounds();
	}

	/**
	 * Renders the root; when a selection is given, renders a second pass
	 * with it applied.
	 */
	public final void renderWithTransform(RenderRequest request, SelectionItem selection)
	{
		SelectionItem active = transforms.root;

		if (selection != null)
		{
			// Before the first pass the tree is visited with ElementAction(13) and the selection's
			// flag 8 is cleared.
			active.visit(new ElementAction(13));

			selection.flags.set(8, false);
		}

		active.render(request);

		if (selection != null)
		{
			// Once the second pass starts, ElementAction(14) runs even if it throws.
			try
			{
				active.visit(new TransformAction(selection));
				active.render(request);
			}
			finally
			{
				active.visit(new ElementAction(14));
			}
		}
	}

	/**
	 * Returns the matrix found for the given selection, or null if the
	 * lookup does not end at it.
	 */
	public final Matrix computeMatrix(SelectionItem selection, Matrix outMatrix)
	{
		Matrix result = new Matrix();
		TransformGroup group = transforms;
		SelectionItem top = group.root;

		// findMatrix fills result and returns the item where the lookup stopped; a result that
		// ends at any other item is discarded.
		if (top.findMatrix(outMatrix, result, new TransformAction(selection)) == selection)
		{
			return result;
		}

		return null;
	}

	/**
	 * Rotates by the given degrees and scales horizontally by scaleX, then
	 * lays the view out again.
	 */
	public final void rotateAndScale(int rotation, int scaleX)
	{
		// History is pushed before the change, so undo returns to the state before this rotation.
		cleanupHistory();
		TransformGroup g = transforms;
		Runnable action = endAction;
		SelectionItem offset = g.rotation;
		Matrix previous = offset.matrix;
		Matrix newM = new Matrix(previous);

		if (rotation != 0)
		{
			newM.postRotate(rotation);
		}

		// Both steps come after the existing rotation: scaleX -1 mirrors horizontally, 1 leaves
		// the width as is.
		newM.postScale(scaleX, 1);
		offset.animateTo(newM, action);
		g.layout(viewBounds, action);
		notifyListener(isTransforming() ? pendingState : committedState);
	}

	public final Matrix computeTranslatedMatrix(SelectionItem selection, float tx, float ty)
	{
		// Searches factors between 0 and 1 of the (tx, ty) move with LargeEnoughCheck as the test;
		// settle treats null as no usable move.
		LargeEnoughCheck listener = new LargeEnoughCheck(this, 18);
		return BoundsUtil.bisect(selection, 0f, 1f,
																										 listener, new TransformDelta(tx, ty));
	}

	/**
	 * Computes the image size in screen pixels, clamped to a minimum width
	 * of 1k.
	 */
	public final Point computeImageSize()
	{
		PointF size = cropSize();
		int minWidth = 1024;
		int width = (int) Math.max(minWidth, size.x);
		// Height keeps the crop's aspect: cropSize (512, 256) gives width 1024 and height
		// 1024*256/512 = 512.
		int height = (int) (width * size.y / size.x);
		return new Point(width, height);
	}

	/**
	 * The crop's size in pixels of the picture, as it is shown: after rotation.
	 */
	public final PointF cropSize()
	{
		TransformGroup chain = transforms;
		Matrix composite = new Matrix();
		SelectionItem selection = chain.rotation;
		// composite = rotation·crop·crop.display, so the size reflects both rotation and crop.
		composite.preConcat(selection.matrix);
		SelectionItem imageT = chain.crop;
		composite.preConcat(imageT.matrix);
		composite.preConcat(imageT.displayMatrix);
		SelectionItem workingBearing = chain.active();

		if (workingBearing != null)
		{
			// Undo the scale of the active selection
			Matrix d = workingBearing.matrix;
			float[] dValues = new float[9];
			d.getValues(dValues);
			float sx = dValues[0];
			float sy = dValues[3];
			// values[0] and values[3] are the scale-x and skew-y entries; for a matrix rotating by
			// θ and scaling by s they are s·cosθ and s·sinθ, so the root gives s.
			float currentScale = (float) Math.sqrt(sx * sx + sy * sy);
			Matrix h = workingBearing.displayMatrix;
			float[] hValues = new float[9];
			h.getValues(hValues);
			float hx = hValues[0];
			float hy = hValues[3];
			float hScale = (float) Math.sqrt(hx * hx + hy * hy);
			// Example: active scale 2 and display scale 1.5 give a compensation of 1/3, taking the
			// selection's zoom out of the size.
			float compensation = 1f / (currentScale * hScale);
			composite.preScale(compensation, compensation);
		}

		float[] mapped = new float[4];
		float w = viewSize.x;
		float h = viewSize.y;
		float[] corners = new float[]{0, 0, w, h};
		// Two opposite corners are mapped and absolute differences taken, so a 90° turn swaps
		// sides: a 1024x768 view at scale 0.5 gives 384x512.
		composite.mapPoints(mapped, corners);
		float widthPx = Math.abs(mapped[0] - mapped[2]);
		float heightPx = Math.abs(mapped[1] - mapped[3]);
		return new PointF(widthPx, heightPx);
	}

	/**
	 * Draws the edited picture at its own pixel size, cut to the crop, with its rotation, flip
	 * and edits. Running animations are ended first, so the final state is drawn.
	 */
	public final Bitmap renderImage(Context context)
	{
		transforms.root.visit(item -> {
			if (item.animation.animator != null)
			{
				item.animation.animator.end();
			}
			if (item.alphaAnimation.animator != null)
			{
				item.alphaAnimation.animator.end();
			}
			item.fadingChildren.clear();
		});
		PointF size = cropSize();
		// At least 1x1, since createBitmap rejects zero sizes; a crop of 0.4 px rounds to 0 and
		// becomes 1.
		int width = Math.max(1, Math.round(size.x));
		int height = Math.max(1, Math.round(size.y));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix fit = new Matrix();
		fit.setRectToRect(transforms.cropBounds(), new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
		canvas.concat(fit);
		transforms.rotation.render(new RenderRequest(context, canvas, () -> { }, this));
		return bitmap;
	}

	// True while flag 8 of the crop layer is set; selects the pending
	// history
	public final boolean isTransforming()
	{
		return transforms.crop.flags.has(8);
	}

	/**
	 * While adjusting, moves the active selection back when the result is
	 * not large enough, or restores the saved matrices.
	 */
	public final void settle(boolean nudge)
	{
		// The mode is read once here and also picks the snapshot notified at the end.
		boolean transforming = isTransforming();

		if (transforming)
		{
			SelectionItem orientationSnapshot = transforms.active();

			if (orientationSnapshot != null)
			{
				SelectionItem scaleManager = transforms.crop;

				if (!isLargeEnough())
				{
					WorkerHolder holder = matrixAnimator;
					// With nudge, first searches crop factors between 1 and 0.9; if none passes,
					// searches active-selection factors between 1 and 2.
					if (nudge)
					{
						LargeEnoughCheck listener = new LargeEnoughCheck(this, 18);
						ElementAction action = new ElementAction(15);
						Matrix scaled = BoundsUtil.bisect(scaleManager, 1, 0.9f,
																																 listener, action);

						if (scaled != null)
						{
							scaleManager.animateTo(scaled, endAction);
						} else
						{
							listener = new LargeEnoughCheck(this, 18);
							action = new ElementAction(15);
							scaled = BoundsUtil.bisect(orientationSnapshot, 1, 2,
																																		 listener, action);

							if (scaled != null)
							{
								orientationSnapshot.animateTo(scaled, endAction);
							}
						}
					} else
					{
						// Otherwise the active translation is compared with the saved one in
						// holder.second; deltaX is current minus saved, so moving by -deltaX goes
						// back.
						Matrix m = (Matrix) holder.second;
						m = new Matrix(m);
						Matrix current = orientationSnapshot.matrix;
						Matrix selection = new Matrix(current);
						float[] original = new float[9];
						float[] adjusted = new float[9];
						current.getValues(original);
						m.getValues(adjusted);
						float deltaX = original[2] - adjusted[2];
						float deltaY = original[5] - adjusted[5];

						// Moves under 0.001 on both axes count as none; then only the check below
						// runs, which may restore the saved matrices.
						boolean deltaEmptyX = Math.abs(deltaX) < 0.001f;
						boolean deltaEmptyY = Math.abs(deltaY) < 0.001f;

						// Try moving back along the smaller axis, then the other one,
						// then along both
						if (!deltaEmptyX || !deltaEmptyY)
						{
							float dx = 0;
							float dy = 0;
							float odx = 0;
							float ody = 0;

							// Example: deltaX 5, deltaY -20 tries (-5, 0), then (0, 20), then (0,
							// 20) searched from a matrix already moved by (-5, 0).
							if (Math.abs(deltaX) < Math.abs(deltaY))
							{
								dx = -deltaX;
								ody = -deltaY;
							} else
							{
								dy = -deltaY;
								odx = -deltaX;
							}

							Matrix m1 = computeTranslatedMatrix(orientationSnapshot, dx, dy);

							if (m1 != null)
							{
								orientationSnapshot.animateTo(m1, endAction);
							} else
							{
								m1 = computeTranslatedMatrix(orientationSnapshot, odx, ody);

								if (m1 != null)
								{
									orientationSnapshot.animateTo(m1, endAction);
								} else
								{
									// The first move is put on the live matrix only for the
									// search; current is restored from the copy before any
									// animateTo.
									current.postTranslate(dx, dy);
									m1 = computeTranslatedMatrix(orientationSnapshot, odx, ody);
									current.set(selection);

									if (m1 != null)
									{
										orientationSnapshot.animateTo(m1, endAction);
									}
								}
							}
						}
					}

					// Still failing falls back to the saved matrices for both layers; passing
					// makes the current matrices the new fallback.
					if (!isLargeEnough())
					{
						Runnable action = endAction;
						orientationSnapshot.animateTo((Matrix) holder.second, action);
						scaleManager.animateTo((Matrix) holder.first, action);
					} else
					{
						holder.applyTransforms(orientationSnapshot, scaleManager);
					}
				}

				TransformGroup nodes = transforms;
				Runnable action = endAction;
				SelectionItem scale = nodes.crop;
				boolean active = scale.flags.has(8);

				// Relayout happens only while the crop's flag 8 is set.
				if (active)
				{
					nodes.layout(viewBounds, action);
				}
			}
		}

		notifyListener(transforming ? pendingState : committedState);
	}

	/**
	 * Pushes current state to the appropriate history based on mode.
	 */
	public final void cleanupHistory()
	{
		boolean adjusting = isTransforming();

		// In adjusting mode a state failing isLargeEnough is never pushed; in normal mode every
		// call tries, and push drops a repeat of the top.
		if (!adjusting || isLargeEnough())
		{
			TransformSnapshot dest = adjusting ? pendingState : committedState;
			SelectionItem top = transforms.root;
			TransformHistory history = dest.undoStack;

			// A real push clears redoStack, because those entries no longer follow the current
			// state.
			if (history.push(top))
			{
				history = dest.redoStack;
				history.history.clear();
			}
		}
	}

	public final void commitTransform(SelectionItem potential)
	{
		cleanupHistory();
		SelectionItem active = transforms.active();
		SelectionItem live = active;

		// Without an active selection the change goes to the content layer.
		if (live == null)
		{
			live = transforms.content;
		}

		live.apply(potential);
		TransformSnapshot dest = committedState;
		// A content-layer change resets the committed histories and baseline, so it cannot be
		// undone; committedState is notified even in adjusting mode.
		if (live != active)
		{
			SelectionItem top = transforms.root;
			TransformHistory history = dest.undoStack;
			history.history.clear();
			history = dest.redoStack;
			history.history.clear();
			dest.lastState = TransformHistory.toBytes(top);
		}

		notifyListener(dest);
	}

	/**
	 * Clears the pending history and animates the root to a scale of 0.8.
	 */
	public final void resetZoom()
	{
		// cleanupHistory runs before the mode switch, so the pre-zoom state goes to the
		// normal-mode undo stack if that mode is active.
		cleanupHistory();
		SelectionItem top = transforms.root;
		TransformSnapshot snapshot = pendingState;
		TransformHistory history = snapshot.undoStack;
		history.history.clear();
		history = snapshot.redoStack;
		history.history.clear();
		snapshot.lastState = TransformHistory.toBytes(top);
		TransformGroup nodes = transforms;
		Runnable rendering = endAction;
		Matrix resizing = new Matrix();
		resizing.postScale(0.8f, 0.8f);
		top = nodes.root;
		Matrix matrix = top.displayMatrix;
		Matrix previous = new Matrix(matrix);
		ValueAnimator animator = top.animation.animator;

		if (animator != null)
		{
			animator.cancel();
		}

		AnimatedTransform animation = top.animation;
		if (animation.running)
		{
			previous.preConcat(animation.current());
		}

		matrix.set(resizing);
		top.animation = AnimatedTransform.start(previous, matrix, rendering);
		// Setting crop flag 8 is what switches isTransforming, and with it history and settle, to
		// the adjusting mode.
		nodes.crop.flags.set(8, true);
		nodes.overlay.flags.set(8, false);
		top = nodes.frame;
		top.flags.set(16, true);
		top.visit(new ElementAction(11));
		nodes.content.visit(new ElementAction(12));
		top = nodes.active();

		if (top != null)
		{
			top.flags.set(4, true);
		}

		// endAction is handed to the root animation and also run here at once.
		rendering.run();
		SelectionItem setLabel = transforms.active();
		SelectionItem scaleLayer = transforms.crop;
		// Stores the active and crop matrices as the fallback that settle restores; a later settle
		// that passes replaces them.
		matrixAnimator.applyTransforms(setLabel, scaleLayer);
		notifyListener(snapshot);
	}

	/**
	 * Tells the listener, if any, whether each history holds a state other
	 * than the current one.
	 */
	public final void notifyListener(TransformSnapshot snapshot)
	{
		if (listener == null)
		{
			return;
		}

		SelectionItem byType = transforms.root;
		// hasDifferentEntry is false for an empty stack and for one whose entries all equal the
		// root, so a stack holding only the current state reports nothing.
		boolean primary = snapshot.undoStack.hasDifferentEntry(byType);
		boolean secondary = snapshot.redoStack.hasDifferentEntry(byType);
		listener.onStateChanged(primary, secondary);
	}

	public void writeToParcel(Parcel dest, int reqWidth)
	{
		// Order must match ZoomView(Parcel): flag byte, width, height, root, committed, pending;
		// reqWidth is the flags value passed to the nested writes.
		dest.writeByte((byte) (keepAspect ? 1 : 0));

		Point source = viewSize;
		dest.writeInt(source.x);
		dest.writeInt(source.y);
		dest.writeParcelable(transforms.root, reqWidth);
		dest.writeParcelable(committedState, reqWidth);
		dest.writeParcelable(pendingState, reqWidth);
	}

	public static final Parcelable.Creator<ZoomView> CREATOR = new CreatorFactory(24);

	/**
	 * Creates a ZoomView from a parcel.
	 */
	public ZoomView(Parcel source)
	{
		// listener and matrixAnimator are not read from the parcel: listener stays null until set,
		// and matrixAnimator is a new WorkerHolder.
		ClassLoader customLoader = ZoomView.class.getClassLoader();
		endAction = emptyAction;
		keepAspect = source.readByte() == 1;
		viewSize = new Point(source.readInt(), source.readInt());
		SelectionItem selection = source.readParcelable(customLoader);
		transforms = new TransformGroup(selection);
		committedState = source.readParcelable(customLoader);
		pendingState = source.readParcelable(customLoader);
	}
}
