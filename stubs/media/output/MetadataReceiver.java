// Stand-in for the bundled media library: receives decoded metadata (no calls are made on it here).
package media.output;

public interface MetadataReceiver {
}
