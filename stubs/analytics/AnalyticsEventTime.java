// SKELETON
package analytics;

public class AnalyticsEventTime {
}
