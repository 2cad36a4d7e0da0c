// Stand-in for the bundled media library: metadata decoded from a stream.
package app.media;

public class DecodedMetadata {
}
