// Stand-in for the bundled media library: the transport-stream payload reader factory type
// (obfuscated); the app calls none of its members.
package m1;

public interface d_2 {
}
