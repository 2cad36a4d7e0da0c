/*
 * Shows one profile that may be a contact or a chat, settled in onCreate from the contact_id and
 * chat_id extras: a one-to-one chat given alone yields its first member as the contact, and a
 * contact given alone yields its one-to-one chat id. The public fields hold that state for
 * ProfileMenuClickListener, which handles the back, menu and header taps. bind fills the header
 * (name, address or member count, colored initial) and the media strip. It runs on each resume and
 * whenever the chat core reports this chat modified; that listener is added in onCreate and
 * removed in onDestroy.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import app.ui.BaseActivity;
import app.ui.ProfileMenuClickListener;

/** Profile of a contact or a chat: avatar, name, address, and the profile menu (edit, share, mute, tone, vibration, block, clone, encryption). */
public class ProfileActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult to pick out the tone picker's result.
     */
    private static final int PICK_RINGTONE = 1;
    public DcContext dcContext;
    public int contactId;
    public int chatId;
    public boolean isContact;
    public boolean isDeviceContact;
    public boolean isSelfContact;
    private TextView nameView;
    /** A change of this chat (members, name) shows again in the header. */
    private final accounts.DcEventListener chatModified = event -> {
        if (event.getData1Int() == chatId) bind();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        dcContext = AccountHolder.getContext(this);
        contactId = getIntent().getIntExtra("contact_id", 0);
        chatId = getIntent().getIntExtra("chat_id", 0);
        // A one-to-one chat given without a contact takes its first member as the contact; an
        // empty member list leaves contactId 0, so the chat profile is shown.
        if (contactId == 0 && chatId != 0 && !dcContext.getChat(chatId).isMultiUser()) {
            int[] members = dcContext.getChatContacts(chatId);
            if (members.length > 0) contactId = members[0];
        } else if (chatId == 0 && contactId != 0) {
            // The lookup may give 0 when the contact has no chat; then chatId > 0 fails below, so
            // the all-media row and the media strip stay hidden.
            chatId = dcContext.getChatIdByContactId(contactId);
        }
        isContact = contactId != 0;
        isDeviceContact = contactId == DcContact.DC_CONTACT_ID_DEVICE;
        isSelfContact = contactId == DcContact.DC_CONTACT_ID_SELF;
        nameView = findViewById(R.id.profile_name);
        findViewById(R.id.profile_back).setOnClickListener(new ProfileMenuClickListener(this, 0));
        findViewById(R.id.profile_menu).setOnClickListener(new ProfileMenuClickListener(this, 1));
        findViewById(R.id.profile_header).setOnClickListener(new ProfileMenuClickListener(this, 2));
        // The member list is added only on first creation; after recreation the restored fragment
        // is reused.
        if (getSupportFragmentManager().findFragmentById(R.id.profile_members) == null) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            args.putInt("contact_id", contactId);
            app.ui.MemberListFragment members = new app.ui.MemberListFragment();
            members.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.profile_members, members).commitNow();
        }
        // The profile rows act through ClickDispatcher kind 11: send message (35), all media (30).
        app.ProfileFragment rows = (app.ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.profile_members);
        new app.ProfileItemViewHolder(findViewById(R.id.profile_send_message), rows).bind(new app.ProfileItem(35));
        new app.ProfileItemViewHolder(findViewById(R.id.profile_all_media), rows).bind(new app.ProfileItem(30));
        findViewById(R.id.profile_send_message).setVisibility(isContactProfile() ? android.view.View.VISIBLE : android.view.View.GONE);
        findViewById(R.id.profile_all_media).setVisibility(chatId > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        // The chat's newest media as a strip; a tap previews one (ClickDispatcher kind 6).
        androidx.recyclerview.widget.RecyclerView media = findViewById(R.id.profile_media);
        media.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false));
        // The strip uses the fragment's gallery adapter; bind later finds it again through this
        // RecyclerView and refills it.
        media.setAdapter(rows.galleryAdapter());
        // Registered only after the views exist, because the listener calls bind, which reads
        // them.
        AccountHolder.getEventCenter(this).addListener(DcContext.DC_EVENT_CHAT_MODIFIED, chatModified);
    }

    @Override
    protected void onDestroy() {
        AccountHolder.getEventCenter(this).removeListener(chatModified);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        bind();
    }

    private void bind() {
        String name;
        String detail;
        int color;
        // A multi-user chat shows its member count, even when a contact id was also passed in the
        // intent.
        if (isContactProfile()) {
            DcContact contact = dcContext.getContact(contactId);
            name = contact.getDisplayName();
            detail = contact.getAddr();
            color = contact.getColor();
        } else {
            DcChat chat = dcContext.getChat(chatId);
            name = chat.getName();
            // The count selects the plural form and also fills its placeholder, so three members
            // give the "other" form with 3.
            detail = getResources().getQuantityString(R.plurals.profile_members, dcContext.getChatContacts(chatId).length, dcContext.getChatContacts(chatId).length);
            color = chat.getColor();
        }
        app.ProfileGalleryAdapter gallery = (app.ProfileGalleryAdapter) ((androidx.recyclerview.widget.RecyclerView) findViewById(R.id.profile_media)).getAdapter();
        gallery.media.clear();
        if (chatId > 0) {
            int[] ids = dcContext.getChatMedia(chatId, com.b44t.messenger.DcMsg.DC_MSG_IMAGE, com.b44t.messenger.DcMsg.DC_MSG_GIF, com.b44t.messenger.DcMsg.DC_MSG_VIDEO);
            // Ids are added from last to first, so the strip starts with the last id getChatMedia
            // returned.
            for (int i = ids.length - 1; i >= 0; i--) gallery.media.add(dcContext.getMsg(ids[i]));
        }
        gallery.notifyDataSetChanged();
        // An empty strip is hidden, which also covers a profile without a chat.
        findViewById(R.id.profile_media).setVisibility(gallery.media.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        nameView.setText(name);
        ((TextView) findViewById(R.id.profile_detail)).setText(detail);
        TextView avatar = findViewById(R.id.profile_avatar);
        // The initial is the name's first code point, uppercased, so a character outside the basic
        // plane such as an emoji is not split in half; an empty name shows '#'.
        avatar.setText(TextUtils.isEmpty(name) ? "#" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
        GradientDrawable tile = new GradientDrawable();
        tile.setShape(GradientDrawable.OVAL);
        // OR with 0xFF000000 forces full opacity; for example a color 0x3A7BD5 becomes 0xFF3A7BD5.
        tile.setColor(color | 0xFF000000);
        avatar.setBackground(tile);
    }

    /**
     * True for a contact without any chat, or a contact whose chat is one-to-one; a multi-user
     * chat never counts as a contact profile. Each call fetches the chat again from the core.
     */
    public boolean isContactProfile() {
        return contactId != 0 && (chatId == 0 || !dcContext.getChat(chatId).isMultiUser());
    }

    public boolean isChatWithContact() {
        return chatId != 0 && !dcContext.getChat(chatId).isMultiUser();
    }

    public boolean isSelfChat() {
        return chatId != 0 && dcContext.getChat(chatId).isSelfTalk();
    }

    /** The header opens the editor where the user may edit this profile. */
    public void onHeaderClicked() {
        // && binds before ||, so a chat profile always opens the editor, while a contact profile
        // does so only for a real contact that is neither the device nor self.
        if (isContact && !isDeviceContact && !isSelfContact || !isContactProfile()) openEditor();
    }

    /** Renames the contact, or edits the group. */
    public void openEditor() {
        // Chat profiles reuse the group screen in edit mode; contacts get an inline rename dialog
        // instead.
        if (!isContactProfile()) {
            startActivity(new Intent(this, GroupCreateActivity.class).putExtra("edit_group_chat_id", chatId));
            return;
        }
        EditText input = new EditText(this);
        input.setText(dcContext.getContact(contactId).getName());
        new AlertDialog.Builder(this).setTitle(R.string.menu_edit_name).setView(input)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    // The trimmed text is saved as typed, empty included, then bind redraws the
                    // header with the new name.
                    dcContext.changeContactName(contactId, input.getText().toString().trim());
                    bind();
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the tone request is stored; any other code or a cancel
        // changes nothing.
        if (requestCode == PICK_RINGTONE && resultCode == RESULT_OK && data != null) {
            Uri tone = data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
            // Same key the menu reads the chat's tone from; an empty value means silent.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("pref_chat_ringtone_" + dcContext.getAccountId() + "." + chatId, tone == null ? "" : tone.toString()).apply();
        }
    }
}
