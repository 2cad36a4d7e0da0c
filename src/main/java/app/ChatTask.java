package app;

import android.app.Activity;

import accounts.AccountHolder;

/** Background step on one chat: marks its messages noticed (fromProfile: started from the profile). */
public final class ChatTask implements Runnable {
    public final Activity activity;
    public final int chatId;
    public final boolean fromProfile;

    public ChatTask(Activity activity, int chatId, boolean fromProfile) {
        this.activity = activity;
        this.chatId = chatId;
        this.fromProfile = fromProfile;
    }

    @Override
    public void run() {
        AccountHolder.getContext(activity).marknoticedChat(chatId);
    }
}
