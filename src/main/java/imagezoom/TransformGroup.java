package imagezoom;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.flags.Flags;
import editing.BoundsUtil;
import overlay.DotPattern;
import overlay.InverseFill;

/**
 * Names the fixed elements of an editor tree:
 * <pre>
 * root                 editor matrix: the zoom-out while cropping
 *  └ base              fits the crop into the visible view area
 *     └ rotation       rotation and flip
 *        ├ content     the main image (first child), which holds stickers, text and drawings
 *        └ view        fits the unit bounds to the image's aspect
 *           └ crop     the user's crop; shows the crop frame while cropping
 *              ├ overlay  hides everything outside the crop, except while cropping
 *              └ frame    the crop handles' layer
 * </pre>
 */
public final class TransformGroup
{
	public final SelectionItem root;
	public final SelectionItem base;
	public final SelectionItem rotation;
	public final SelectionItem content;
	public final SelectionItem view;
	public final SelectionItem crop;
	public final SelectionItem overlay;
	public final SelectionItem frame;

	/**
	 * Finds the named elements in a tree built by createRoot (or read back from a parcel).
	 */
	public TransformGroup(SelectionItem root)
	{
		this.root = root;
		base = root.children.get(0);
		rotation = base.children.get(0);
		content = rotation.children.get(0);
		view = rotation.children.get(1);
		crop = view.children.get(0);
		overlay = crop.children.get(0);
		frame = crop.children.get(1);
	}

	/**
	 * Builds an empty tree. With aspectLocked the crop frame shows corner handles only.
	 */
	public static SelectionItem createRoot(boolean aspectLocked)
	{
		int layer = Flags.VISIBLE | Flags.CHILDREN_VISIBLE;
		SelectionItem root = new SelectionItem(null, 0, layer);
		SelectionItem base = new SelectionItem(null, 0, layer);
		SelectionItem rotation = new SelectionItem(null, 0, layer);
		SelectionItem content = new SelectionItem(null, 0, layer);
		SelectionItem view = new SelectionItem(null, 1, layer);
		// The crop frame is drawn only while cropping, when VISIBLE is set.
		SelectionItem crop = new SelectionItem(new DotPattern(android.R.color.black, !aspectLocked), 0, Flags.CHILDREN_VISIBLE);
		SelectionItem overlay = new SelectionItem(new InverseFill(Color.BLACK), 0, Flags.VISIBLE);
		SelectionItem frame = new SelectionItem(null, 1, 0);
		root.apply(base);
		base.apply(rotation);
		rotation.apply(content);
		rotation.apply(view);
		view.apply(crop);
		crop.apply(overlay);
		crop.apply(frame);
		return root;
	}

	/** The main image, or null before one was added. */
	public final SelectionItem active()
	{
		return content.children.isEmpty() ? null : content.children.get(0);
	}

	/**
	 * Animates base so that the crop fills the visible area, keeping its aspect ratio. viewBounds
	 * is in the root's space; when empty, the whole unit bounds are used.
	 */
	public final void layout(RectF viewBounds, Runnable invalidate)
	{
		RectF target = viewBounds.isEmpty() ? BoundsUtil.bounds : viewBounds;
		Matrix fit = new Matrix();
		fit.setRectToRect(cropBounds(), target, Matrix.ScaleToFit.CENTER);
		base.animateTo(fit, invalidate);
	}

	/** The crop's area in base's space, where rotation and its children are drawn. */
	public final RectF cropBounds()
	{
		Matrix cropMatrix = new Matrix();
		concat(cropMatrix, rotation);
		concat(cropMatrix, view);
		concat(cropMatrix, crop);
		RectF cropRect = new RectF();
		cropMatrix.mapRect(cropRect, BoundsUtil.bounds);
		return cropRect;
	}

	private static void concat(Matrix matrix, SelectionItem item)
	{
		matrix.preConcat(item.matrix);
		matrix.preConcat(item.displayMatrix);
	}
}
