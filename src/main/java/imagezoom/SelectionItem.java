package imagezoom;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import app.flags.Flags;
import creators.CreatorFactory;
import editing.ElementMatcher;
import editing.ElementVisitor;
import editing.ItemContent;
import editing.RenderRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * One element of the editor tree: a content drawn through a local matrix, an editor matrix (the
 * change being made by a gesture or a mode, not saved) and an animation, with children drawn on
 * top in zOrder.
 */
public final class SelectionItem implements Parcelable
{
	public static final Parcelable.Creator<SelectionItem> CREATOR = new CreatorFactory(30);

	public final UUID id;
	public final ItemContent content;
	public final int zOrder;
	/** The local matrix, saved with the element. */
	public final Matrix matrix = new Matrix();
	/** The editor matrix, applied after the local one and never saved. */
	public final Matrix displayMatrix = new Matrix();
	public final Flags flags;
	public final ArrayList<SelectionItem> children = new ArrayList<>();
	/** Removed children still drawn while they fade out. */
	public final ArrayList<SelectionItem> fadingChildren = new ArrayList<>();
	public AnimatedTransform animation = AnimatedTransform.NONE;
	public FadeAnimation alphaAnimation = FadeAnimation.NONE;

	public SelectionItem(ItemContent content, int zOrder)
	{
		this(UUID.randomUUID(), content, zOrder, new Flags());
	}

	public SelectionItem(ItemContent content, int zOrder, int flags)
	{
		this(UUID.randomUUID(), content, zOrder, new Flags(flags));
	}

	private SelectionItem(UUID id, ItemContent content, int zOrder, Flags flags)
	{
		this.id = id;
		this.content = content;
		this.zOrder = zOrder;
		this.flags = flags;
	}

	/**
	 * Reads what writeToParcel wrote. Flags come back with current equal to the saved value.
	 */
	public SelectionItem(Parcel source)
	{
		ClassLoader loader = SelectionItem.class.getClassLoader();
		id = new UUID(source.readLong(), source.readLong());
		content = source.readParcelable(loader);
		zOrder = source.readInt();
		matrix.setValues(source.createFloatArray());
		flags = new Flags(source.readInt());
		int count = source.readInt();
		for (int i = 0; i < count; i++)
		{
			children.add(source.readParcelable(loader));
		}
	}

	/**
	 * Calls the visitor for this element, then for its children, depth first.
	 */
	public final void visit(ElementVisitor visitor)
	{
		visitor.visit(this);
		for (SelectionItem child : new ArrayList<>(children))
		{
			child.visit(visitor);
		}
	}

	/**
	 * Adds a child, after the children of the same or a lower zOrder.
	 */
	public final void apply(SelectionItem child)
	{
		int index = children.size();
		while (index > 0 && children.get(index - 1).zOrder > child.zOrder)
		{
			index--;
		}
		children.add(index, child);
	}

	/** Removes the child if it is one of this element's children. */
	public final boolean removeChild(SelectionItem child)
	{
		return children.remove(child);
	}

	/**
	 * Sets the local matrix to target and animates there from what is on screen now.
	 */
	public final void animateTo(Matrix target, Runnable invalidate)
	{
		Matrix previous = new Matrix(matrix);
		if (animation.animator != null)
		{
			animation.animator.cancel();
		}
		if (animation.running)
		{
			previous.preConcat(animation.current());
		}
		matrix.set(target);
		animation = AnimatedTransform.start(previous, matrix, invalidate);
	}

	/**
	 * Walks the tree, top-most children first, with parentMatrix as the matrix above this
	 * element. Returns the first element the matcher accepts and puts into inverse the matrix that
	 * maps points under parentMatrix into that element's space; null when none matches.
	 */
	public final SelectionItem findMatrix(Matrix parentMatrix, Matrix inverse, ElementMatcher matcher)
	{
		Matrix full = new Matrix(parentMatrix);
		full.preConcat(matrix);
		full.preConcat(displayMatrix);
		if (animation.running)
		{
			full.preConcat(animation.current());
		}
		Matrix own = new Matrix();
		if (full.invert(own) && matcher.matches(this, own))
		{
			inverse.set(own);
			return this;
		}
		for (int i = children.size() - 1; i >= 0; i--)
		{
			SelectionItem found = children.get(i).findMatrix(full, inverse, matcher);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Puts this element and all below it into the map, by id. */
	public final void collectById(Map<UUID, SelectionItem> map)
	{
		map.put(id, this);
		for (SelectionItem child : children)
		{
			child.collectById(map);
		}
	}

	/** The element in this tree that holds child, or null. */
	public final SelectionItem findParent(SelectionItem child)
	{
		for (SelectionItem item : children)
		{
			if (item == child)
			{
				return this;
			}
			SelectionItem parent = item.findParent(child);
			if (parent != null)
			{
				return parent;
			}
		}
		return null;
	}

	/**
	 * Draws the content when VISIBLE is set and the children when CHILDREN_VISIBLE is set, through
	 * this element's matrices and alpha. Fading children are drawn until their fade has ended.
	 */
	public final void render(RenderRequest request)
	{
		request.beginDraw();
		float opacity = request.opacity;
		try
		{
			request.transform.apply(matrix);
			request.transform.apply(displayMatrix);
			if (animation.running)
			{
				request.transform.apply(animation.current());
			}
			request.opacity = opacity * alphaAnimation.value();
			if (content != null && flags.has(Flags.VISIBLE))
			{
				content.draw(request);
			}
			if (flags.has(Flags.CHILDREN_VISIBLE))
			{
				for (SelectionItem child : new ArrayList<>(children))
				{
					child.render(request);
				}
			}
			for (SelectionItem child : new ArrayList<>(fadingChildren))
			{
				FadeAnimation fade = child.alphaAnimation;
				if (fade.running || fade.value() > 0f)
				{
					child.render(request);
				}
				else
				{
					fadingChildren.remove(child);
				}
			}
		}
		finally
		{
			request.opacity = opacity;
			request.endDraw();
		}
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes id, content, zOrder, the local matrix, the saved flags and the children. The editor
	 * matrix, animations and fading children are not written.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(id.getMostSignificantBits());
		dest.writeLong(id.getLeastSignificantBits());
		dest.writeParcelable(content, flags);
		dest.writeInt(zOrder);
		float[] values = new float[9];
		matrix.getValues(values);
		dest.writeFloatArray(values);
		dest.writeInt(this.flags.saved);
		dest.writeInt(children.size());
		for (SelectionItem child : children)
		{
			dest.writeParcelable(child, flags);
		}
	}
}
