// SKELETON
package app.effects;

public class AudioEffect {
}
