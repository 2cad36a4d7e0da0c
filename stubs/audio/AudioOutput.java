// SKELETON
package audio;

public class AudioOutput {
}
