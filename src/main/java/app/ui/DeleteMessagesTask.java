/*
 * Runnable that deletes the given message ids through DcContext: action 0 calls sendDeleteRequest
 * and any other value calls deleteMsgs.
 */
package app.ui;

import com.b44t.messenger.DcContext;

public final class DeleteMessagesTask implements Runnable {
    public final int action;
    public final DcContext dcContext;
    public final int[] msgIds;

    public DeleteMessagesTask(DcContext dcContext, int[] msgIds, int action) {
        this.action = action;
        this.dcContext = dcContext;
        // The id array is stored without a copy, so any change the caller makes to it before run()
        // changes what gets deleted.
        this.msgIds = msgIds;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.dcContext.sendDeleteRequest(this.msgIds);
                break;
            default:
                this.dcContext.deleteMsgs(this.msgIds);
                break;
        }
    }
}
