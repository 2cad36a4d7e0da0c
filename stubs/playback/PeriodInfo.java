// SKELETON
package playback;

public class PeriodInfo {
}
