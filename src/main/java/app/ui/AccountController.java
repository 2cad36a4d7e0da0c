package app.ui;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/** The message list of one open chat. */
public class AccountController extends Fragment {
    public int chatId;
    public RecyclerView messageList;
}
