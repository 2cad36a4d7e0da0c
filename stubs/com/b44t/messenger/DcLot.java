// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// the result of checking a scanned or pasted QR code.
package com.b44t.messenger;

/** What a QR code is (getState(), a DcContext.DC_QR_* value) and the text it carries. */
public class DcLot {
    private final int state;
    final String text1;

    DcLot(int state, String text1) {
        this.state = state;
        this.text1 = text1;
    }

    public int getState() {
        return state;
    }
}
