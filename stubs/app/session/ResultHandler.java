// Stand-in for the bundled media library: turns a finished command into the result sent to the controller.
package app.session;

public final class ResultHandler {
    /** The result code sent. */
    public final int resultCode;

    public ResultHandler(int resultCode) {
        this.resultCode = resultCode;
    }

    public SessionResult toResult() {
        return new SessionResult(resultCode);
    }
}
