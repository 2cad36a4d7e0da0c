// SKELETON
package app.processing;

public class LoudnessController {
}
