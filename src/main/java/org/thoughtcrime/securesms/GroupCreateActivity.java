/*
 * Creates a group chat, or edits an existing one, from a name, an optional picked image and a
 * multi-select contact list. onCreate wires the buttons and builds the list fragment only when
 * none was restored, prefilling the name and preselected members from the edited or cloned chat. A
 * picked image is decoded off the main thread into the avatar fields, which createGroup reads
 * later. createGroup checks the name, gets or makes the chat, syncs members (removing unselected
 * ones only when editing), writes the avatar as a JPEG in the cache and hands its path to the chat
 * core.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.ui.BaseActivity;

/**
 * New group: name, optional avatar and members; extra clone_chat starts from an existing group,
 * extra edit_group_chat_id edits that group (rename, add and remove members) instead.
 */
public class GroupCreateActivity extends BaseActivity {
    public ImageView avatarView;
    public View avatarPlaceholder;
    public Bitmap avatarBitmap;
    /**
     * Set only by a successful image load, so saving an edit without picking a new picture leaves
     * the group's existing image untouched.
     */
    public boolean avatarChanged;
    public boolean imageSet;
    private EditText nameInput;
    private ContactSelectionListFragment members;
    private int editChatId;
    /**
     * Request code that onActivityResult matches to recognise the image picker's result.
     */
    private static final int PICK_AVATAR = 7006;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create_activity);
        avatarView = findViewById(R.id.group_avatar);
        avatarPlaceholder = findViewById(R.id.group_avatar_placeholder);
        nameInput = findViewById(R.id.group_name);
        findViewById(R.id.group_avatar_frame).setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_AVATAR));
        findViewById(R.id.group_close).setOnClickListener(v -> finish());
        findViewById(R.id.group_create).setOnClickListener(v -> createGroup());
        members = (ContactSelectionListFragment) getSupportFragmentManager().findFragmentById(R.id.group_members);
        editChatId = getIntent().getIntExtra("edit_group_chat_id", 0);
        // A non-null fragment means the activity was recreated with its fragment restored, so the
        // arguments and prefill are skipped and the restored selection is kept.
        if (members == null) {
            // Editing wins over clone_chat: with both extras set, the edited chat's name and
            // members are loaded.
            int cloneChat = editChatId != 0 ? editChatId : getIntent().getIntExtra("clone_chat", 0);
            DcContext dcContext = AccountHolder.getContext(this);
            Bundle args = new Bundle();
            args.putBoolean("multi_select", true);
            args.putBoolean("hide_special_contacts", true);
            if (cloneChat != 0) {
                nameInput.setText(dcContext.getChat(cloneChat).getName());
                args.putIntArray("preselected_contacts", dcContext.getChatContacts(cloneChat));
            }
            members = new ContactSelectionListFragment();
            members.setArguments(args);
            // commitNow attaches the fragment synchronously, so members is in place before any
            // click can reach createGroup.
            getSupportFragmentManager().beginTransaction().replace(R.id.group_members, members).commitNow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) loadAvatar(data.getData());
    }

    /**
     * Decoding runs on the ActivityChecks.execute thread; any failure (unopenable uri, data that
     * is not an image) leaves bitmap null, and on the main thread a null keeps the current avatar.
     */
    private void loadAvatar(Uri uri) {
        ActivityChecks.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            // Effectively final copy of bitmap, so the main-thread lambda can capture it.
            Bitmap loaded = bitmap;
            ActivityChecks.runOnMain(() -> {
                if (loaded == null) return;
                avatarBitmap = loaded;
                avatarChanged = true;
                imageSet = true;
                avatarPlaceholder.setVisibility(View.GONE);
                avatarView.setImageBitmap(loaded);
            });
        });
    }

    private void createGroup() {
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.group_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        DcContext dcContext = AccountHolder.getContext(this);
        // When editing no chat is created; a 0 from createGroupChat means failure, and the core's
        // last error is shown.
        int chatId = editChatId != 0 ? editChatId : dcContext.createGroupChat(name);
        if (chatId == 0) {
            Toast.makeText(this, dcContext.getLastError(), Toast.LENGTH_LONG).show();
            return;
        }
        if (editChatId != 0) {
            dcContext.setChatName(chatId, name);
            // Members in the chat but not selected in the list are removed; self is skipped, so
            // editing never removes the user.
            for (int contactId : dcContext.getChatContacts(chatId)) {
                if (contactId != DcContact.DC_CONTACT_ID_SELF && !members.selectedContacts.contains(contactId)) dcContext.removeContactFromChat(chatId, contactId);
            }
        }
        for (int contactId : members.selectedContacts) {
            // Contact id 1 is skipped; every other selected id is added, including ones already in
            // the chat when editing.
            if (contactId != 1) dcContext.addContactToChat(chatId, contactId);
        }
        if (avatarChanged && avatarBitmap != null) {
            // The chat id in the file name keeps avatars of different groups in separate cache
            // files; the JPEG is written at quality 85.
            File file = new File(getCacheDir(), "group-avatar-" + chatId + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                // Runs only if compressing and writing did not throw; any failure drops the avatar
                // silently while the group stays created.
                dcContext.setChatProfileImage(chatId, file.getAbsolutePath());
            } catch (Exception ignored) {
            }
        }
        // An edited group goes back to the screen that opened the editor.
        if (editChatId == 0) startActivity(new Intent(this, ConversationActivity.class).putExtra("chat_id", chatId));
        finish();
    }
}
