// SKELETON
package app.builders;

public class MediaPeriodWrapper {
}
