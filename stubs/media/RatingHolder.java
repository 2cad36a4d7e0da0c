// SKELETON
package media;

public class RatingHolder {
}
