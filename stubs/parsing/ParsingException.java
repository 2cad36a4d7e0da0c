// Stand-in for the bundled media library: input that does not follow the expected text format.
package parsing;

public class ParsingException extends Exception {
    public ParsingException(String message) {
        super(message);
    }
}
