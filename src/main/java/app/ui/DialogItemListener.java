package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.thoughtcrime.securesms.ProfileActivity;

/** A dialog's item choice, by code: 10 opens the profile of the fragment's chat. */
public final class DialogItemListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Fragment fragment;
    public final Context context;

    public DialogItemListener(int code, Fragment fragment, Context context) {
        this.code = code;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("chat_id", ((ChatItemsFragment) fragment).chatId));
    }
}
