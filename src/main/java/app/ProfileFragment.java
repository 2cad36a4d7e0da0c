package app;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;

/** Profile of a chat or contact: its rows and media gallery, with selection in an action mode. */
public class ProfileFragment extends Fragment {
    public int chatId;
    public int contactId;
    public DcContext dcContext;
    public ActionMode actionMode;
    private final ProfileGalleryAdapter gallery = new ProfileGalleryAdapter(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dcContext = AccountHolder.getContext(requireContext());
        Bundle args = getArguments();
        if (args != null) {
            chatId = args.getInt("chat_id", 0);
            contactId = args.getInt("contact_id", 0);
        }
    }

    public ProfileGalleryAdapter galleryAdapter() {
        return gallery;
    }

    /** Shows the selection's actions only while something is selected. */
    public void updateMenu(Menu menu) {
        boolean any = !gallery.selected.isEmpty();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(any);
        }
    }
}
