// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// one event the in-memory core reports to the app.
package com.b44t.messenger;

/** An event of one account: its id (a DcContext.DC_EVENT_* value) and two data fields. */
public class DcEvent {
    private final int id;
    private final int accountId;
    private final int data1;
    private final Object data2;

    public DcEvent(int id, int accountId, int data1, Object data2) {
        this.id = id;
        this.accountId = accountId;
        this.data1 = data1;
        this.data2 = data2;
    }

    public int getId() {
        return id;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getData1Int() {
        return data1;
    }

    /** The second field as text: an error or progress message, or "" when it holds none. */
    public String getData2Str() {
        return data2 instanceof String ? (String) data2 : "";
    }

    @Override
    public String toString() {
        return "DcEvent{id=" + id + ", account=" + accountId + ", data1=" + data1 + ", data2=" + data2 + "}";
    }
}
