// Stand-in for the bundled media library: receives stream metadata (no calls are made on it here).
package media.metadata;

public interface MetadataSink {
}
