/*
 * A value type for one serialized string whose prefix decides whether it names a contact ("dcc:")
 * or a chat ("dc:"). Equality and hash code depend on that string alone, and parceling writes and
 * reads only that string.
 */
package address;

import android.os.Parcel;
import android.os.Parcelable;

/** A contact or chat as a serialized address: "dcc:<contactId>", "dc:<chatId>" or empty. */
public final class Address implements Parcelable {
    /**
     * The empty address is neither a contact nor a chat, so both id getters return 0 for it.
     */
    public static final Address NONE = new Address("");
    public final String serialized;

    public Address(String serialized) {
        this.serialized = serialized;
    }

    public static Address fromChatId(int chatId) {
        return new Address("dc:" + chatId);
    }

    public boolean isContact() {
        return serialized.startsWith("dcc:");
    }

    public int getContactId() {
        // Example: "dcc:42" gives 42. Text after the prefix that is not an integer throws
        // NumberFormatException.
        return isContact() ? Integer.parseInt(serialized.substring(4)) : 0;
    }

    public int getChatId() {
        // Example: "dc:7" gives 7. "dcc:7" does not start with "dc:" (its third character is 'c'),
        // so a contact address gives chat id 0.
        return serialized.startsWith("dc:") ? Integer.parseInt(serialized.substring(3)) : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && serialized.equals(((Address) o).serialized);
    }

    @Override
    public int hashCode() {
        return serialized.hashCode();
    }

    @Override
    public String toString() {
        return serialized;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialized);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        public Address createFromParcel(Parcel in) {
            // This reads back the single string that writeToParcel wrote.
            return new Address(in.readString());
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
