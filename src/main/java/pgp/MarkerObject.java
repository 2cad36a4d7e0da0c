package pgp;

/** An OpenPGP marker packet (tag 10); readers skip it. */
public final class MarkerObject {
}
