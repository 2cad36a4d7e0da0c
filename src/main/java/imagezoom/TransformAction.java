package imagezoom;

import android.graphics.Matrix;

import app.flags.Flags;
import editing.ElementMatcher;
import editing.ElementVisitor;

/**
 * Singles out one element: as a visitor it leaves only that element's content visible, as a
 * matcher it matches only that element.
 */
public final class TransformAction implements ElementVisitor, ElementMatcher
{
	public final SelectionItem selection;

	public TransformAction(SelectionItem selection)
	{
		this.selection = selection;
	}

	@Override
	public void visit(SelectionItem item)
	{
		item.flags.set(Flags.VISIBLE, item == selection);
	}

	@Override
	public boolean matches(SelectionItem item, Matrix inverse)
	{
		return item == selection;
	}
}
