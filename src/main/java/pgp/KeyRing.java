package pgp;

import java.util.ArrayList;
import java.util.List;

/** A transferable secret key: the primary key first, then its subkeys. */
public final class KeyRing {
    public final List<KeyRingEntry> keys = new ArrayList<>();
}
