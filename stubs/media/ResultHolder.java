// SKELETON
package media;

public class ResultHolder {
}
