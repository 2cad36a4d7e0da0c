package ui.click;

/** Carries a screen to a deferred step; kind 4: the chat screen a picked sticker or image is sent to; kind 1: the chat's swipe callback that TouchForwarder tells the touch point. */
public final class StatsObserver implements dialogs.MuteDialog.MuteListener {
    public final Object target;
    public final int kind;

    public StatsObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** The screen, as ClickDispatcher kind 4 reads it. */
    public Object getActivity() {
        return target;
    }

    /** Kind 24: the mute duration picked for the profile's chat. */
    @Override
    public void onMuted(long seconds) {
        org.thoughtcrime.securesms.ProfileActivity activity = (org.thoughtcrime.securesms.ProfileActivity) target;
        activity.dcContext.setChatMuteDuration(activity.chatId, seconds);
    }
}
