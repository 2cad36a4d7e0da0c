package pgp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The public part of a key packet: its key id and, for a primary key, its user ids. */
public final class PublicKey {
    public final long keyId;
    public final List<String> userIdList = new ArrayList<>();

    public PublicKey(long keyId) {
        this.keyId = keyId;
    }

    public Iterator<String> userIds() {
        return userIdList.iterator();
    }
}
