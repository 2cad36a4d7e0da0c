// Stand-in for the AndroidX typeface-compat font entry: one font of a family, by weight and style.
package app.fonts;

public class FontEntry {
    /** 100..900, 400 regular, 700 bold. */
    public final int weight;
    public final boolean italic;

    public FontEntry(int weight, boolean italic) {
        this.weight = weight;
        this.italic = italic;
    }
}
