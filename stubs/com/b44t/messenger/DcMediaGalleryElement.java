// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// a cursor over the media messages a gallery pages through.
package com.b44t.messenger;

/** A position in a list of media message ids, read through the account that holds them. */
public class DcMediaGalleryElement {
    private final int[] msgIds;
    private final DcContext context;
    private int position;

    public DcMediaGalleryElement(int[] msgIds, int position, DcContext context) {
        this.msgIds = msgIds;
        this.position = position;
        this.context = context;
    }

    public int getCount() {
        return msgIds.length;
    }

    public int getPosition() {
        return position;
    }

    public void moveToPosition(int position) {
        this.position = position;
    }

    /** The message at the current position. */
    public DcMsg getMessage() {
        return context.getMsg(msgIds[position]);
    }
}
