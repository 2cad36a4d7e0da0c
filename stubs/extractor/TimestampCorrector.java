// SKELETON
package extractor;

public class TimestampCorrector {
}
