package settings;

import androidx.fragment.app.Fragment;

/** Base of the chats settings page, whose background item opens the chat background screen. */
public abstract class PreferenceHost extends Fragment {
}
