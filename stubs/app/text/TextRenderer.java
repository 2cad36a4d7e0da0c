// SKELETON
package app.text;

public class TextRenderer {
}
