// Stand-in for the bundled media library: converts a list of parcelables into another class with the same layout.
package compat;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

public final class ShortcutUtil {
    private ShortcutUtil() {
    }

    /** Each item is written to a parcel and read back with creator; null gives null. */
    public static <T> ArrayList<T> toArrayList(List<?> items, Parcelable.Creator<T> creator) {
        if (items == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>(items.size());
        for (Object item : items) {
            Parcel parcel = Parcel.obtain();
            try {
                ((Parcelable) item).writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                result.add(creator.createFromParcel(parcel));
            } finally {
                parcel.recycle();
            }
        }
        return result;
    }
}
