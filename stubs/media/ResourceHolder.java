// Stand-in for the bundled media library: holds a resource to be released later.
package media;

public final class ResourceHolder {
    public final lifecycle.Disposable resource;

    public ResourceHolder(lifecycle.Disposable resource) {
        this.resource = resource;
    }
}
