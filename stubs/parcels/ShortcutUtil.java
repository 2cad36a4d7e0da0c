// Stand-in for the bundled media library: converts a parcelable into another class with the same parcel layout.
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShortcutUtil {
    private ShortcutUtil() {
    }

    /** Writes item to a parcel and reads it back with creator; null stays null. */
    public static <T> T toPlatform(Parcelable item, Parcelable.Creator<T> creator) {
        if (item == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            item.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
