package relays;

/** A screen listing relays: a tap on a relay other than the main one acts on it (ClickDispatcher.kt default, tasks.RelayTask), a long press offers edit and remove. */
public interface RelayListener {
    void onRelayLongPressed(String addr);
}
