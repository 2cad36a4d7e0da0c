package imagezoom;

import android.os.Parcel;
import android.os.Parcelable;

import creators.CreatorFactory;

/**
 * Paired undo and redo history stacks plus the last known committed state.
 */
public final class TransformSnapshot implements Parcelable
{
	public final TransformHistory redoStack;
	public final TransformHistory undoStack;

	/**
	 * Serialized root state from when the histories were last cleared.
	 */
	public byte[] lastState;

	/**
	 * Creates with a default capacity of 50 entries per history.
	 */
	public TransformSnapshot()
	{
		this(new TransformHistory(50),
			new TransformHistory(50), null);
	}

	public TransformSnapshot(TransformHistory undo,
		TransformHistory redo, byte[] last)
	{
		// The first argument becomes undoStack and the second becomes redoStack, which is the
		// reverse of the field declaration order.
		undoStack = undo;
		redoStack = redo;
		// A null becomes an empty array, so writeByteArray and Arrays.equals always get an array.
		lastState = last == null ? new byte[0] : last;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// The creator must read these in the same order: undoStack, redoStack, then lastState.
		dest.writeParcelable(undoStack, flags);
		dest.writeParcelable(redoStack, flags);
		dest.writeByteArray(lastState);
	}

	public static final Parcelable.Creator<TransformSnapshot> CREATOR = new CreatorFactory(26);
}
