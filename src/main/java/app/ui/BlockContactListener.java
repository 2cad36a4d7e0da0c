package app.ui;

import android.content.DialogInterface;

import org.thoughtcrime.securesms.ProfileActivity;

public final class BlockContactListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ProfileActivity activity;

    public BlockContactListener(ProfileActivity profileActivity, int kind) {
        this.kind = kind;
        this.activity = profileActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Kind 0 passes 0 to blockContact and every other kind passes 1. The pressed button
        // (which) is ignored.
        switch (this.kind) {
            case 0:
                ProfileActivity profileActivity = this.activity;
                profileActivity.dcContext.blockContact(profileActivity.contactId, 0);
                break;
            default:
                ProfileActivity profileActivity2 = this.activity;
                profileActivity2.dcContext.blockContact(profileActivity2.contactId, 1);
                break;
        }
    }
}
