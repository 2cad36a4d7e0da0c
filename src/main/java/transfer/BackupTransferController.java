package transfer;

import chat.delta.rpc.Rpc;

import com.b44t.messenger.DcContext;

/** Receives a backup from another device of the same account, named by a scanned QR code. */
public final class BackupTransferController {
    public static final String TAG = "BackupTransfer";

    public final Rpc rpc;
    public final DcContext dcContext;

    public BackupTransferController(Rpc rpc, DcContext dcContext) {
        this.rpc = rpc;
        this.dcContext = dcContext;
    }
}
