// Stand-in for the AndroidX typeface-compat font-file resource entry (one font file of an XML font family).
package app.fontres;

public class FontFamilyEntry {
}
