/*
 * Serves as the Parcelable.Creator of many editor classes at once. The kind given at construction
 * picks, in both createFromParcel and newArray, which class is rebuilt or which array type is
 * made. createFromParcel reads the parcel's values in a fixed sequence and hands them to that
 * class's constructor. An unknown kind throws IllegalStateException from either method. Only the
 * zoom view class is loaded by name and built reflectively through its Parcel constructor.
 */
package creators;

import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.imageeditor.ImageRecord;
import imagezoom.SelectionItem;
import imagezoom.TransformHistory;
import imagezoom.TransformSnapshot;
import overlay.ColoredStroke;
import overlay.DotPattern;
import overlay.InverseFill;
import overlay.SplinePath;
import overlay.TextContent;

/**
 * Parcel creators of the image editor's classes, by kind: 24 ZoomView, 25 TransformHistory,
 * 26 TransformSnapshot, 27 SplinePath, 28 ColoredStroke, 29 DotPattern, 30 SelectionItem,
 * 31 TextContent, 32 ImageRecord, 33 InverseFill. Each reads fields in the order its
 * writeToParcel writes them.
 */
@SuppressWarnings("unchecked")
public final class CreatorFactory<T> implements Parcelable.Creator<T> {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel source) {
        return (T) create(source);
    }

    private Object create(Parcel source) {
        switch (kind) {
            case 24:
                return newZoomView(source);
            case 25: {
                // The first int goes to the constructor. Then a count precedes that many byte
                // arrays, pushed in parcel order, so the last one read is pushed last.
                TransformHistory history = new TransformHistory(source.readInt());
                int count = source.readInt();
                for (int i = 0; i < count; i++) {
                    history.history.push(source.createByteArray());
                }
                return history;
            }
            case 26: {
                ClassLoader loader = TransformHistory.class.getClassLoader();
                // Two nested TransformHistory parcels come first, both read with that class's
                // loader, then the snapshot's own byte array.
                TransformHistory stateHistory = source.readParcelable(loader);
                TransformHistory stateCache = source.readParcelable(loader);
                return new TransformSnapshot(stateHistory, stateCache, source.createByteArray());
            }
            case 27: {
                float[] xs = source.createFloatArray();
                float[] ys = source.createFloatArray();
                // An empty path is rebuilt with the default capacity, which has a first point.
                return xs.length == 0 ? new SplinePath(null, null, 0) : new SplinePath(xs, ys, xs.length);
            }
            case 28: {
                int color = source.readInt();
                float width = source.readFloat();
                // The cap is stored as its enum ordinal; an ordinal outside Paint.Cap's range
                // throws ArrayIndexOutOfBoundsException.
                Paint.Cap cap = Paint.Cap.values()[source.readInt()];
                SplinePath path = source.readParcelable(SplinePath.class.getClassLoader());
                RectF bounds = source.readParcelable(RectF.class.getClassLoader());
                ColoredStroke stroke = new ColoredStroke(color, width, cap, path, bounds);
                // The blur flag follows the bounds as one byte, any nonzero value meaning true,
                // and is set after construction.
                stroke.blur = source.readByte() != 0;
                return stroke;
            }
            case 29:
                return new DotPattern(source.readInt(), source.readByte() != 0);
            case 30:
                return new SelectionItem(source);
            case 31: {
                // The string is read into a local first, so it is taken from the parcel before the
                // int.
                String text = source.readString();
                return new TextContent(text, source.readInt());
            }
            case 32: {
                android.net.Uri uri = source.readParcelable(android.net.Uri.class.getClassLoader());
                boolean primary = source.readByte() != 0;
                int fullSize = source.readInt();
                // The order is the Uri, a flag byte, then two ints; the first int goes to the
                // third constructor argument and the second to the fourth.
                return new ImageRecord(uri, primary, fullSize, source.readInt());
            }
            case 33:
                return new InverseFill(source.readInt());
            default:
                throw new IllegalStateException("No creator of kind " + kind);
        }
    }

    /**
     * The editor model is reached by name: it holds the app's shared worker and task classes, and
     * the parcel classes here should not need them.
     */
    private static Class<?> zoomViewClass() {
        try {
            return Class.forName("imagezoom.ZoomView");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newZoomView(Parcel source) {
        try {
            // Any reflective failure, including an exception thrown inside that constructor and
            // wrapped in InvocationTargetException, becomes IllegalStateException.
            return zoomViewClass().getConstructor(Parcel.class).newInstance(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 24:
                // The component type is only known at run time here, so the array is made
                // reflectively.
                return (T[]) java.lang.reflect.Array.newInstance(zoomViewClass(), size);
            case 25:
                return (T[]) new TransformHistory[size];
            case 26:
                return (T[]) new TransformSnapshot[size];
            case 27:
                return (T[]) new SplinePath[size];
            case 28:
                return (T[]) new ColoredStroke[size];
            case 29:
                return (T[]) new DotPattern[size];
            case 30:
                return (T[]) new SelectionItem[size];
            case 31:
                return (T[]) new TextContent[size];
            case 32:
                return (T[]) new ImageRecord[size];
            case 33:
                return (T[]) new InverseFill[size];
            default:
                throw new IllegalStateException("No creator of kind " + kind);
        }
    }
}
