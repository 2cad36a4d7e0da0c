// Stand-in for the bundled media library: the transport-stream payload reader factory;
// the app calls none of its members.
package extractor;

public interface TsPayloadReaderFactory {
}
