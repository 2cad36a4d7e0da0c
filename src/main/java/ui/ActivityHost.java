package ui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/** A fragment that hosts a chat list: its context, its activity and the chat actions. */
public interface ActivityHost {
    Context getContext();

    Context requireContext();

    FragmentActivity requireActivity();

    /** Shows the actions for one chat. */
    void showChatActions(int chatId);
}
