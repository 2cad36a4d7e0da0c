/*
 * Keeps a size-limited stack of byte snapshots of parcelable state, each made by toBytes, which
 * marshals the object through a pooled Parcel that is recycled even if writing throws. push adds a
 * snapshot only when it differs from the current top and then trims the stack to maxSize, while
 * hasDifferentEntry compares every stored snapshot with a live item. writeToParcel stores maxSize,
 * the count and each snapshot from bottom to top.
 */
package imagezoom;

import android.os.Parcel;
import android.os.Parcelable;

import creators.CreatorFactory;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Stack;

/**
 * Bounded stack of serialized {@link SelectionItem} state snapshots.
 * Consecutive duplicate entries are rejected on push.
 */
public final class TransformHistory implements Parcelable
{
	public final int maxSize;
	public final Stack<byte[]> history;

	public TransformHistory(int aMaxSize)
	{
		maxSize = aMaxSize;
		history = new Stack<>();
	}

	public static byte[] toBytes(Parcelable item)
	{
		Parcel target = Parcel.obtain();

		try
		{
			target.writeParcelable(item, 0);
			// push and hasDifferentEntry treat two states as equal only when these marshalled
			// bytes match byte for byte.
			return target.marshall();
		}
		finally
		{
			target.recycle();
		}
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Returns true if any entry differs from the given item.
	 */
	public final boolean hasDifferentEntry(SelectionItem selected)
	{
		AbstractCollection<byte[]> historyCollection = history;
		byte[] current;

		if (!historyCollection.isEmpty())
		{
			current = toBytes(selected);

			for (byte[] entry : historyCollection)
			{
				if (!Arrays.equals(entry, current))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Pushes state if it differs from current. Returns true if pushed.
	 */
	public final boolean push(SelectionItem state)
	{
		byte[] current = toBytes(state);
		boolean duplicate = !history.isEmpty()
			&& Arrays.equals(current, history.peek());
		boolean shouldPush = !duplicate;

		if (shouldPush)
		{
			history.push(current);

			if (history.size() > maxSize)
			{
				// Index 0 is the bottom, so the oldest snapshot stays and the second oldest is
				// dropped; with maxSize 50, the 51st entry brings the size back to 50.
				history.remove(1);
			}
		}

		return shouldPush;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(maxSize);
		Stack<byte[]> historyStack = history;
		int count = historyStack.size();
		dest.writeInt(count);

		for (int i = 0; i < count; ++i)
		{
			byte[] element = historyStack.get(i);
			dest.writeByteArray(element);
		}
	}

	public static final Parcelable.Creator<TransformHistory> CREATOR = new CreatorFactory(25);
}
