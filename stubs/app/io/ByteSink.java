// Stand-in for an output of single bytes (a byte-at-a-time writer of the bundled media library).
package app.io;

public interface ByteSink {
    void writeByte(byte b);
}
