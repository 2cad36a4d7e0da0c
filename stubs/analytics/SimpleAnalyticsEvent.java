// SKELETON
package analytics;

public class SimpleAnalyticsEvent {
}
