// Stand-in for the bundled media library: maps one value to another.
package app.messaging;

public interface MessageHandler {
    Object apply(Object input);
}
