// Stand-in for the bundled media library: the description of a queue item, as sent to a session.
package mediacompat;

import android.os.Parcel;
import android.os.Parcelable;

public final class QueueDescription implements Parcelable {
    public final String mediaId;
    public final CharSequence title;
    public final CharSequence subtitle;

    public QueueDescription(String mediaId, CharSequence title, CharSequence subtitle) {
        this.mediaId = mediaId;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Written in the layout of the platform media description (id, title, subtitle, ...). */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mediaId);
        android.text.TextUtils.writeToParcel(title, out, flags);
        android.text.TextUtils.writeToParcel(subtitle, out, flags);
        // The remaining description fields are always written empty.
        android.text.TextUtils.writeToParcel(null, out, flags);
        out.writeParcelable(null, flags);
        out.writeParcelable(null, flags);
        out.writeBundle(null);
        out.writeParcelable(null, flags);
    }

    public static final Creator<QueueDescription> CREATOR = new Creator<QueueDescription>() {
        @Override
        public QueueDescription createFromParcel(Parcel in) {
            // Only id, title and subtitle are read; the five trailing fields stay unread, unlike
            // the library, which reads all.
            String id = in.readString();
            CharSequence title = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            CharSequence subtitle = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            return new QueueDescription(id, title, subtitle);
        }

        @Override
        public QueueDescription[] newArray(int size) {
            return new QueueDescription[size];
        }
    };
}
