// SKELETON
package app.metadata;

public class MetadataRenderer {
}
