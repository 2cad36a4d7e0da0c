// Stand-in for the bundled media library: holds a media source to be released later.
package track;

public final class SourceHolder {
    public final lifecycle.Disposable resource;

    public SourceHolder(lifecycle.Disposable resource) {
        this.resource = resource;
    }
}
