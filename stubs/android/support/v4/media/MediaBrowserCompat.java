// Stand-in for androidx.media's MediaBrowserCompat (androidx.media is not in the build): its media
// item, which wraps the platform media item with the same parcel layout.
package android.support.v4.media;

import android.media.browse.MediaBrowser;
import android.os.Parcel;
import android.os.Parcelable;

public final class MediaBrowserCompat {
    private MediaBrowserCompat() {
    }

    public static final class MediaItem implements Parcelable {
        public final MediaBrowser.MediaItem item;

        public MediaItem(MediaBrowser.MediaItem item) {
            this.item = item;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            item.writeToParcel(dest, flags);
        }

        public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
            @Override
            public MediaItem createFromParcel(Parcel in) {
                return new MediaItem(MediaBrowser.MediaItem.CREATOR.createFromParcel(in));
            }

            @Override
            public MediaItem[] newArray(int size) {
                return new MediaItem[size];
            }
        };
    }
}
