package app.ui;

import android.content.DialogInterface;

import android.preference.PreferenceManager;

import org.thoughtcrime.securesms.ProfileActivity;

/** Positive button of the profile's dialogs; kind 9 stores the chosen vibrate index for the chat. */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ProfileActivity activity;
    public final int[] selection;

    public DialogActionListener(int kind, ProfileActivity activity, int[] selection) {
        this.kind = kind;
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String key = "pref_chat_vibrate_" + activity.dcContext.getAccountId() + "." + activity.chatId;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, selection[0]).apply();
    }
}
