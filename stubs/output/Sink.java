// SKELETON
package output;

public class Sink {
}
