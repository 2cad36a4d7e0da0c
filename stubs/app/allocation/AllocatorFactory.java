// Stand-in for the bundled media library: creates builders of transport settings.
package app.allocation;

public final class AllocatorFactory {
    private AllocatorFactory() {
    }

    public static app.processing.Allocator create() {
        return new app.processing.Allocator();
    }
}
