/*
 * Dialog button listener that calls blockContact on the profile's contact, passing 0 for kind 0
 * and 1 for any other kind; the pressed button is ignored.
 */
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

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                activity.dcContext.blockContact(activity.contactId, 0);
                break;
            default:
                activity.dcContext.blockContact(activity.contactId, 1);
                break;
        }
    }
}
