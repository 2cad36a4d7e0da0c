// Stand-in for the bundled media library: a media container extractor (loaded by class name for optional formats).
package media.extractor;

public interface Extractor {
}
