// Stand-in for the bundled media library: a connected controller and the interface version it speaks.
package mediasession;

public final class ControllerInfo {
    public final ControllerKey key;
    public final int interfaceVersion;

    public ControllerInfo(ControllerKey key, int interfaceVersion) {
        this.key = key;
        this.interfaceVersion = interfaceVersion;
    }
}
