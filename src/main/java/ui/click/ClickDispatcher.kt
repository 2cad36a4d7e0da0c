/*
 * Routes clicks from many screens through one View.OnClickListener: the constructor fixes an
 * integer kind and two untyped values, and onClick casts target and payload to the types that kind
 * expects before acting. Most branches read state from the cast objects (fragments, adapters,
 * activities), then start an activity, show a dialog, change a selection or hand work to a
 * background thread. The casts are only checked at click time, so a dispatcher built with values
 * that do not match its kind is created without error and throws ClassCastException on the first
 * tap. Every kind outside 0 to 23 falls to the last branch, which handles a relay list entry.
 */
package ui.click

import accountpicker.AccountSelectionDialog
import accountpicker.AccountViewHolder
import app.device.DeviceManager as AccountManager

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import emojipicker.EmojiView

import app.ActionCallback
import app.BindableConversationItem
import app.ChatItemHolder
import app.ChatTask
import app.ConversationAdapter
import app.ConversationFragment
import app.ConversationListAdapter
import java.lang.Runnable as DeferredAction
import app.DialogAction
import android.view.View.OnClickListener as ForwardingClickListener
import app.ProfileGalleryAdapter
import app.ProfileItem
import app.ProfileItemViewHolder
import app.StickerTracker
import app.ui.AnnouncementTask as UpdateCheckTask
import app.ui.UpdateChecker

import audio.AudioPlaybackController
import audio.PlaybackState

import org.thoughtcrime.securesms.R
import org.thoughtcrime.securesms.components.audioplay.AudioView

import avatars.AvatarInfo

import callbacks.FragmentCallback

import chat.delta.rpc.types.TransportListEntry

import com.b44t.messenger.DcChatlist
import com.b44t.messenger.DcContact
import com.b44t.messenger.DcMsg

import contacts.ContactAdapter
import contactlist.ContactClickListener
import contactlist.ContactViewHolder

import emojipicker.EmojiViewItem as F_2

import accounts.AccountHolder as DcHelper

import input.MediaListener

import java.io.File
import java.util.ArrayDeque

import mail.MailUtil

import menus.MenuUtil

import org.thoughtcrime.securesms.AAMailAppLockActivity
import org.thoughtcrime.securesms.AllMediaActivity
import org.thoughtcrime.securesms.ApplicationContext
import org.thoughtcrime.securesms.ApplicationPreferencesActivity
import org.thoughtcrime.securesms.ConversationActivity
import org.thoughtcrime.securesms.ConversationListActivity
import org.thoughtcrime.securesms.ConversationListItem
import org.thoughtcrime.securesms.MediaPreviewActivity
import org.thoughtcrime.securesms.ProfileActivity
import org.thoughtcrime.securesms.WebxdcActivity
import org.thoughtcrime.securesms.WelcomeActivity
import org.thoughtcrime.securesms.components.AvatarImageView
import org.thoughtcrime.securesms.components.InputPanel
import org.thoughtcrime.securesms.components.emoji.MediaKeyboard
import org.thoughtcrime.securesms.contacts.ContactSelectionListItem
import org.thoughtcrime.securesms.proxy.ProxySettingsActivity
import org.thoughtcrime.securesms.relay.RelayListActivity

import pickeritems.PickerItem

import pickers.Picker

import address.Address

import relays.RelayListener

import settings.ConfigListFragment
import settings.ValuePickerFragment

import stats.StatsHelper

import stickers.StickerAdapter

import tasks.RelayTask

import updates.UpdateCheckTimeout

import app.backup.SecurityDialogListener as ActivityDialogAction
import util.MediaUtil
import util.Util

/**
 * Click listener shared by several screens: [kind] selects the handler, which
 * works on [target] and [payload].
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : View.OnClickListener {

    /**
     * The clicked view v is used only by kinds 16 and 19; every other branch works only on target
     * and payload. Each branch runs on the click thread, so kinds that do slow work (7, 10, 11,
     * 23's fallback) move it to another thread.
     */
    override fun onClick(v: View) {
        // Branch selection is by exact kind value; there is no ordering between branches and each
        // click runs exactly one of them.
        when (kind) {
            // Both the action-mode check and the attached-activity check must pass, so a tap while
            // items are being selected, or after the fragment is detached, does nothing.
            0 -> { // Search result message: open its chat at the message position.
                val listener = target as SearchListener
                val thread = payload as DcMsg
                val fragment = listener as SearchFragment
                if (fragment.actionMode == null) {
                    val activity = fragment.activity as ConversationListActivity?
                    if (activity != null) {
                        val dcContext = DcHelper.getContext(fragment.requireContext())
                        // The position is looked up in the message's own chat, so the conversation
                        // opens scrolled to the found message instead of at the newest one.
                        val startingPosition = DcMsg.getMessagePosition(thread, dcContext)
                        activity.openConversation(thread.chatId, startingPosition)
                    }
                }
            }

            // Unlike kinds 0 and 2, this branch does not check actionMode and delegates straight
            // to the fragment's openChat.
            1 -> { // Search result chat.
                val listener = target as SearchListener
                val thread = payload as DcChatlist.Item
                val fragment = listener as SearchFragment
                fragment.openChat(thread.chatId)
            }

            2 -> { // Search result contact: open the chat, or ask before creating one.
                val listener = target as SearchListener
                val contact = payload as DcContact
                val fragment = listener as SearchFragment
                if (fragment.actionMode == null) {
                    val activity = fragment.activity as ConversationListActivity?
                    if (activity != null) {
                        val dcContext = DcHelper.getContext(fragment.requireContext())
                        val chatId = dcContext.getChatIdByContactId(contact.id)
                        // A chat id of 0 means the contact has no chat yet. Non-key contacts then
                        // get a mail compose screen addressed to contact.addr rather than a new
                        // chat.
                        if (chatId == 0 && !contact.isKeyContact) {
                            MailUtil.compose(activity, contact.addr)
                        } else if (chatId == 0) {
                            val context = fragment.requireContext()
                            val builder =
                                androidx.appcompat.app.AlertDialog.Builder(context)
                            val message = fragment.getString(
                                R.string.ask_start_chat_with,
                                *arrayOf<Any>(contact.displayName)
                            )
                            builder.setMessage(message)
                            builder.setCancelable(true)
                            builder.setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(
                                    android.R.string.ok,
                                    ContactDialogAction(
                                        dcContext,
                                        contact,
                                        activity,
                                        0
                                    )
                                )
                                .show()
                        } else {
                            // An existing chat opens with a starting position of -1, in contrast
                            // to kind 0, which passes a computed message position.
                            activity.openConversation(chatId, -1)
                        }
                    }
                }
            }

            3 -> { // AAMailAppLockActivity: paste the clipboard text into the EditText.
                val activity = target as AAMailAppLockActivity
                val editText = payload as EditText
                val clipboardManager =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clipData = if (clipboardManager == null) null else clipboardManager.primaryClip
                if (clipData != null && clipData.itemCount > 0) {
                    // Only the first clip item is used; coerceToText turns non-text items such as
                    // URIs into text, and a null result leaves the field unchanged.
                    val paste = clipData.getItemAt(0).coerceToText(activity)
                    if (paste != null) {
                        editText.setText(paste)
                    }
                }
            }

            4 -> { // Sticker file chosen: attach it to the conversation.
                val handler = target as StatsObserver
                val stickerFile = payload as File
                // The sticker use is recorded before the media is attached.
                StickerTracker.noteUse()
                val uri = Uri.fromFile(stickerFile)
                val activity = handler.activity as ConversationActivity
                activity.setMedia(1, uri)
            }

            // The dialog is dismissed before the action runs, so an action that opens another
            // dialog or activity does not sit behind this one.
            5 -> { // Dismiss the dialog, then run the action.
                val dialog = target as Dialog
                val ra = payload as DeferredAction
                dialog.dismiss()
                ra.run()
            }

            6 -> { // Gallery item: toggle selection, or open the media preview.
                val listener = target as ProfileGalleryAdapter
                val message2 = payload as DcMsg
                val conversationFragment = listener.fragment
                if (conversationFragment.actionMode != null) {
                    val galleryAdapter = conversationFragment.galleryAdapter()
                    // Set.remove returns true when the message was already selected, so one call
                    // both detects and undoes a selection; only on false is it added.
                    if (!galleryAdapter.selected.remove(message2)) {
                        galleryAdapter.selected.add(message2)
                    }
                    galleryAdapter.notifyDataSetChanged()
                    // Deselecting the last item ends selection mode and clears actionMode, so the
                    // next tap takes the preview path below.
                    if (galleryAdapter.selected.size == 0) {
                        conversationFragment.actionMode.finish()
                        conversationFragment.actionMode = null
                    } else {
                        // The action bar title shows the selection count, for example "3" after
                        // three items are chosen.
                        conversationFragment.actionMode.setTitle(
                            conversationFragment.galleryAdapter().selected.size.toString()
                        )
                        conversationFragment.updateMenu(conversationFragment.actionMode.menu)
                    }
                } else if (message2.file != null) {
                    val context = conversationFragment.context
                    if (context != null) {
                        val intent = Intent(context, MediaPreviewActivity::class.java)
                        intent.putExtra("dc_msg_id", message2.id)
                        intent.putExtra(
                            "address",
                            Address.fromChatId(conversationFragment.chatId)
                        )
                        // The extras tell the preview which message and chat to show, its
                        // direction, that it was opened from the profile, and that left is not the
                        // recent side.
                        intent.putExtra("outgoing", message2.isOutgoing)
                        intent.putExtra("left_is_recent", false)
                        intent.putExtra("opened_from_profile", true)
                        context.startActivity(intent)
                    }
                }
            }

            // payload is a shared ArrayDeque of tap times, kept across clicks, so each dispatcher
            // must be built with the same deque for the count to work.
            7 -> { // Three taps within two seconds start a manual update check.
                val act = target as ApplicationPreferencesActivity.PreferencesFragment
                val ts = payload as ArrayDeque<Long>
                val now = SystemClock.elapsedRealtime()
                ts.addLast(now)
                // Drops taps more than 2000 ms older than this one. Taps at 0, 900 and 1800 ms
                // leave three entries and trigger; taps at 0, 1500 and 2600 drop the first (2600 -
                // 0 > 2000) and leave two. A tap exactly 2000 ms old is kept.
                while (ts.isNotEmpty() && now - ts.peekFirst() > 2000L) ts.removeFirst()
                if (ts.size >= 3) {
                    // Clearing makes the next trigger need three fresh taps, so a fourth quick tap
                    // does not start a second check.
                    ts.clear()
                    val activity = act.requireActivity()
                    // While a check is already running, taps only bring back its progress dialog
                    // instead of starting another check.
                    if (UpdateChecker.checkingUpdate) {
                        if (!UpdateChecker.isDialogShowing(activity)) {
                            UpdateChecker.showUpdateProgress(activity)
                        }
                    } else {
                        UpdateChecker.checkingUpdate = true
                        // Each check gets the next request id, and both the timeout and the
                        // background task receive that same id, tying them to this one check.
                        val requestId = UpdateChecker.requestCounter + 1
                        UpdateChecker.requestCounter = requestId
                        if (!UpdateChecker.isDialogShowing(activity)) {
                            UpdateChecker.showUpdateProgress(activity)
                        }
                        // Give up on the check after 15 seconds.
                        UpdateChecker.mainHandler.postDelayed(UpdateCheckTimeout(requestId, activity), 15000L)
                        val applicationContext = activity.applicationContext
                        val task = UpdateCheckTask(true, requestId, activity, applicationContext)
                        // The check runs on a named worker thread so the network call stays off
                        // the main thread.
                        Thread(task, "aa-update-check").start()
                    }
                }
            }

            // The payload is the tapped item view, which must implement BindableConversationItem
            // to supply its message.
            8 -> { // Conversation item: toggle selection, or handle device/info messages.
                val adapter = target as ConversationAdapter
                val view2 = payload as View
                val listener = adapter.clickListener
                if (listener != null) {
                    val messageRecord = (view2 as BindableConversationItem).messageRecord
                    val conversationFragment = listener.fragment as ConversationFragment
                    if (conversationFragment.actionMode != null) {
                        // Same toggle as kind 6: remove reports whether the message was selected,
                        // and only on false is it added.
                        val contains =
                            (conversationFragment.list.adapter as ConversationAdapter).selectedMessages.remove(messageRecord)
                        if (!contains) {
                            (conversationFragment.list.adapter as ConversationAdapter).selectedMessages.add(messageRecord)
                        }
                        conversationFragment.list.adapter!!.notifyDataSetChanged()
                        // Deselecting the last message finishes the action mode; otherwise the
                        // bottom button is hidden and the menu and title are refreshed for the new
                        // count.
                        if (conversationFragment.listAdapter().selectedItems().size == 0) {
                            conversationFragment.actionMode.finish()
                        } else {
                            conversationFragment.bottomButton.visibility = View.GONE
                            val toolBarView = conversationFragment.actionMode.menu
                            conversationFragment.updateMenu(toolBarView)
                            // The menu is refit to the window's measured width after updateMenu,
                            // since the set of visible actions can change with each selection.
                            MenuUtil.fitToWidth(
                                conversationFragment.requireActivity().window.decorView
                                    .measuredWidth,
                                toolBarView
                            )
                            conversationFragment.actionMode.setTitle(
                                conversationFragment.listAdapter().selectedItems().size.toString()
                            )
                            // titleOptionalHint is cleared so the title shows only the
                            // selected-message count.
                            conversationFragment.actionMode.titleOptionalHint = false
                        }
                    } else {
                        val prefsContext = conversationFragment.context
                        // A device message whose id matches the stored pref_prompted_doze_msg_id
                        // opens the battery-optimization flow. The default of 0 means no message
                        // matches until the preference has been set.
                        if (messageRecord != null && messageRecord.fromId == DcContact.DC_CONTACT_ID_DEVICE && messageRecord.id == PreferenceManager.getDefaultSharedPreferences(
                                prefsContext
                            )
                                .getInt(
                                    "pref_prompted_doze_msg_id",
                                    0
                                )
                        ) {
                            val context = conversationFragment.requireContext()
                            // isIgnoringBatteryOptimizations exists only from API 23 (M), so older
                            // devices do nothing on this tap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val powerManager =
                                    context.getSystemService(Context.POWER_SERVICE) as PowerManager
                                // If the app is already exempt, a dialog says so instead of
                                // opening settings.
                                if (powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                                    val dlg = androidx.appcompat.app.AlertDialog.Builder(context)
                                    dlg.setMessage(R.string.battery_optimization_already_off)
                                    dlg.setPositiveButton(android.R.string.ok, null).show()
                                } else if (androidx.core.content.ContextCompat.checkSelfPermission(
                                        context,
                                        "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                                    ) == 0
                                ) {
                                    // The request intent needs the app's own package as a
                                    // "package:" URI to target this app.
                                    val uri = Uri.parse("package:" + context.packageName)
                                    context.startActivity(
                                        Intent(
                                            "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                                            uri
                                        )
                                    )
                                } else {
                                    context.startActivity(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
                                }
                            }
                        } else if (messageRecord != null && messageRecord.fromId == DcContact.DC_CONTACT_ID_DEVICE && messageRecord.id == PreferenceManager.getDefaultSharedPreferences(
                                conversationFragment.requireContext()
                            )
                                .getInt("pref_stats_device_msg_id", 0)
                        ) {
                            val activity = conversationFragment.requireActivity()
                            // When stats sending is already on (a nonzero value), a dialog offers
                            // send, turn off and more info; when it is off, sending is requested
                            // directly.
                            if (DcHelper.getInt(activity, "stats_sending") != 0) {
                                val dlg = androidx.appcompat.app.AlertDialog.Builder(activity)
                                dlg.setMessage(R.string.stats_send_question)
                                val b1 = dlg.setNegativeButton(
                                    R.string.stats_turn_off,
                                    ActivityDialogAction(activity, 1)
                                )
                                    .setPositiveButton(R.string.stats_send, DialogAction(1))
                                // The neutral button uses the same listener class as the negative
                                // one, with action 2 instead of 1.
                                b1.setNeutralButton(R.string.more_info, ActivityDialogAction(activity, 2))
                                val dialog = b1.create()
                                dialog.show()
                            } else {
                                StatsHelper.requestSending(
                                    activity,
                                    ActionCallback(1)
                                )
                            }
                        } else if (messageRecord.infoType == 32) {
                            if (messageRecord.parent != null) {
                                val context: Context = conversationFragment.requireContext()
                                val parent = messageRecord.parent
                                WebxdcActivity.openWebxdcActivity(
                                    parent.id, context, messageRecord.webxdcHref, false
                                )
                            }
                        } else if (messageRecord.infoType == 70) {
                            val context2: Context = conversationFragment.requireContext()
                            val intent2 = Intent(context2, ProfileActivity::class.java)
                            intent2.putExtra("chat_id", conversationFragment.chatId.toInt())
                            conversationFragment.startActivity(intent2)
                        } else {
                            val contactId = messageRecord.infoContactId
                            // Contact ids 0 and 1 do not open a profile; every other infoContactId
                            // opens that contact's profile.
                            if (contactId == 0 || contactId == 1) {
                                val dcContext =
                                    DcHelper.getContext(conversationFragment.context)
                                val credentialsUser =
                                    dcContext.getConfig("configured_mail_user")
                                // The configured mail user must be non-empty and appear in the
                                // message text for this case to match.
                                if (credentialsUser != null && !credentialsUser.isEmpty()
                                    && messageRecord.text.contains(credentialsUser)
                                ) {
                                    conversationFragment.listAdapter().dcChat.isDeviceTalk
                                }
                            } else {
                                val context3 = conversationFragment.context
                                val intent3 = Intent(context3, ProfileActivity::class.java)
                                intent3.putExtra("contact_id", contactId)
                                conversationFragment.startActivity(intent3)
                            }
                        }
                    }
                }
            }

            // Taps are dropped when the adapter has no listener, for example before one is
            // attached.
            9 -> { // Chat list item: open the chat.
                val adapter = target as ConversationListAdapter
                val chatListItem = payload as ConversationListItem
                val listener = adapter.listener
                if (listener != null) {
                    listener.openChat(chatListItem.chatId)
                }
            }

            10 -> {
                val record = target as ChatItemHolder
                val activity = payload as ConversationActivity
                val chatId = record.chatId
                // The chat task runs on a background thread with false as its third argument; kind
                // 11 type 32 uses the same task with true.
                Util.runInBackground(
                    ChatTask(activity, chatId, false)
                )
            }

            11 -> { // Profile item, dispatched on its type.
                val record = target as ProfileItemViewHolder
                val specialItem = payload as ProfileItem
                val conversationFragment = record.fragment
                // Item types not listed here (30, 35, 32 and 45) are ignored.
                when (specialItem.type) {
                    30 -> {
                        // Only chat ids above 0 open the media screen, so a profile with no real
                        // chat does nothing.
                        if (conversationFragment.chatId > 0) {
                            val context = conversationFragment.activity
                            val intent = Intent(context, AllMediaActivity::class.java)
                            intent.putExtra("chat_id", conversationFragment.chatId)
                            conversationFragment.startActivity(intent)
                        }
                    }
                    35 -> {
                        val dcContext = conversationFragment.dcContext
                        val dcContact = dcContext.getContact(conversationFragment.contactId)
                        // createChatByContactId returns 0 on failure. On success the new chat
                        // opens and the profile activity is finished, so Back does not return to
                        // it.
                        val chatByContactId = dcContext.createChatByContactId(dcContact.id)
                        if (chatByContactId != 0) {
                            val context = conversationFragment.activity
                            val intent = Intent(context, ConversationActivity::class.java)
                            intent.putExtra("chat_id", chatByContactId)
                            conversationFragment.requireActivity().startActivity(intent)
                            conversationFragment.requireActivity().finish()
                        }
                    }
                    32 -> {
                        // Runs the same ChatTask as kind 10, with true as the last argument, and
                        // only for chat ids above 0.
                        if (conversationFragment.chatId > 0) {
                            Util.runInBackground(
                                ChatTask(conversationFragment.requireActivity(), conversationFragment.chatId, true)
                            )
                        }
                    }
                    45 -> {
                        val verifierContactId =
                            conversationFragment.dcContext.getContact(conversationFragment.contactId).verifierId
                        // Verifier ids 0 and 1 are skipped; any other id opens the verifier's
                        // profile.
                        if (verifierContactId != 0 && verifierContactId != 1) {
                            val context4 = conversationFragment.context
                            val openProfileIntent =
                                Intent(context4, ProfileActivity::class.java)
                            openProfileIntent.putExtra("contact_id", verifierContactId)
                            conversationFragment.startActivity(openProfileIntent)
                        }
                    }
                }
            }

            12 -> { // Account picked: add a new account or switch to the chosen one.
                val adapter = target as AccountViewHolder
                // A null callback makes the tap do nothing; the dialog is reached only through the
                // callback's fragment.
                val callback = payload as FragmentCallback?
                if (callback != null) {
                    val item = adapter.item
                    val holder = callback.fragment as AccountSelectionDialog
                    // The selection dialog is dismissed before any switch, so it does not stay
                    // over the welcome or new-account screens.
                    holder.dismiss()
                    val activity = holder.requireActivity() as ConversationListActivity
                    val id: Int = item.accountId
                    // The account id -6 marks the add-account entry instead of a real account.
                    if (id == -6) {
                        AccountManager.getInstance().beginAccountCreation(activity, 0)
                    } else {
                        activity.applicationContext as ApplicationContext
                        ApplicationContext.ensureInitialized()
                        // Choosing the already selected account only closes the dialog.
                        if (id != ApplicationContext.dcAccounts.selectedAccount.accountId) {
                            AccountManager.getInstance()
                            // When switchAccount returns false, the welcome screen opens with
                            // skip_configured_redirect set to true.
                            if (AccountManager.switchAccount(activity, id)) {
                                activity.onAccountSwitched()
                            } else {
                                activity.startActivity(
                                    Intent(activity, WelcomeActivity::class.java)
                                        .putExtra("skip_configured_redirect", true)
                                )
                            }
                        }
                    }
                }
            }

            // The tapped picker item is passed unchanged to the picker's onPicked.
            13 -> {
                (target as Picker).onPicked(payload as PickerItem)
            }

            14 -> { // AvatarImageView: open the contact's profile.
                val aiv = target as AvatarImageView
                val avatarInfo = payload as AvatarInfo
                val address = avatarInfo.address
                // Only addresses serialized with the "dcc:" prefix carry a contact id; any other
                // avatar tap is ignored.
                if (address.serialized.startsWith("dcc:")) {
                    val intent = Intent(aiv.context, ProfileActivity::class.java)
                    intent.putExtra("contact_id", address.getContactId())
                    aiv.context.startActivity(intent)
                }
            }

            // Each listener in the chain from adapter to keyboard to input panel to activity must
            // be set, otherwise the tap is silently dropped.
            15 -> { // Sticker picked in the media keyboard: send it.
                val stickerAdapter = target as StickerAdapter
                val stickerFile = payload as File
                val stickerListener = stickerAdapter.listener
                if (stickerListener != null) {
                    val keyboardListener = (stickerListener as MediaKeyboard).keyboardListener
                    if (keyboardListener != null) {
                        val uri = Uri.fromFile(stickerFile)
                        val mediaListener: MediaListener? = (keyboardListener as InputPanel).mediaListener
                        if (mediaListener != null) {
                            val activity = mediaListener as ConversationActivity
                            // No sticker is sent while attachments are locked.
                            if (!activity.attachmentsLocked) {
                                val mimeType = MediaUtil.getMimeType(activity, uri)
                                // When the MIME type cannot be found from the file URI, the
                                // sticker is sent as "image/webp".
                                activity.sendSticker(uri, mimeType ?: "image/webp")
                            }
                        }
                    }
                }
            }

            // payload is the wrapped listener and receives the same clicked view v.
            16 -> { // Runs the wrapped click listener first, then dismisses the snackbar.
                val sheet = target as com.google.android.material.snackbar.Snackbar
                (payload as ForwardingClickListener).onClick(v)
                sheet.dismiss()
            }

            17 -> { // Contact row: toggle selection while a selection exists.
                val item = target as ContactViewHolder
                val clickListener = payload as ContactClickListener?
                val itemView = item.itemView
                if (clickListener != null) {
                    // While any contact is selected, a tap toggles this row and reports true. With
                    // no selection it reports false without toggling, so the listener decides what
                    // a plain tap does.
                    if ((item.bindingAdapter as ContactAdapter).selectedContacts.size() != 0) {
                        item.toggleSelection()
                        clickListener.onContactClicked(itemView as ContactSelectionListItem, true)
                    } else {
                        clickListener.onContactClicked(itemView as ContactSelectionListItem, false)
                    }
                }
            }

            18 -> {
                // Flips picker.a0, then calls w1, removeViews and Y0 in that order before the
                // accessibility announcement.
                val picker = target as emojipicker.BidirectionalPopupDesign
                val imageView = payload as AppCompatImageView
                picker.a0 = !picker.a0
                picker.w1()
                // removeViews(1, j1() - 1) keeps the child at index 0 and removes the j1() - 1
                // children after it.
                picker.Y.removeViews(1, picker.j1() - 1)
                picker.Y0()
                // The switch is announced through the tapped image view for accessibility
                // services.
                imageView.announceForAccessibility(picker.c.getString(R.string.emoji_direction_switched))
            }

            19 -> { // Emoji picked: report it, store the sticky variant, close the popup.
                val fragment = target as emojipicker.EmojiViewHolder
                val emojiView = payload as View
                // The emoji is read from the clicked view v, while payload is used only for the
                // final accessibility event.
                val emoji = (v as EmojiView).emoji.toString()
                fragment.w.d(fragment, emoji)
                val variantsLookup = emojidata.BundledEmojiListLoader.emojiMap
                    ?: throw IllegalStateException("BundledEmojiListLoader.load is not called or complete")
                // An emoji with no entry gets an empty variant list rather than a failure.
                val variants = variantsLookup[emoji] as List<String>? ?: emptyList()
                fragment.v.d(fragment, F_2(emoji, variants))
                val emojiListView = fragment.u
                val emojiPageModel = fragment.z
                    ?: throw UninitializedPropertyAccessException("lateinit property emojiViewItem has not been initialized")
                // The first element of the page model's b list is used as the key for the
                // sticky-variant map.
                val key = emojiPageModel.b[0] as String
                val map = (emojiListView.c as Lazy<*>).value as MutableMap<String, String>
                // Picking the key emoji itself removes its sticky entry; picking any other emoji
                // stores it as the key's sticky variant.
                if (key == emoji) {
                    map.remove(key)
                } else {
                    map[key] = emoji
                }
                (emojiListView.b as SharedPreferences).edit()
                    .putString("pref_key_sticky_variant", map.entries.joinToString("|")).commit()
                val emojiPickerPopup = fragment.A
                    ?: throw UninitializedPropertyAccessException("lateinit property emojiPickerPopupViewController has not been initialized")
                // The popup is dismissed only if it is showing, so a click after it has closed
                // does not try to close it again.
                val popupWindow = emojiPickerPopup.c as PopupWindow
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
                // A hover-enter event is sent on the payload view after the popup closes.
                emojiView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
            }

            20 -> { // Stop playback when it is not for this audio message.
                val record = target as AudioView
                val adapter = payload as AudioPlaybackController
                // The view's current state names the message id and audio URI that this view
                // plays.
                val messageRecord = record.state
                // Playback is stopped only when a player exists and is playing a different message
                // or URI; tapping the message that is already playing leaves it running.
                if (adapter.player != null && !adapter.isPlaying(messageRecord.audio.msgId, messageRecord.audio.audioUri)) {
                    adapter.player.stop()
                    // The progress callback is removed together with the stop, so progress updates
                    // for the old message end.
                    adapter.handler.removeCallbacks(adapter.progressRunnable)
                    // A new PlaybackState is published after the stop, so observers see the player
                    // reset.
                    adapter.playbackState.setValue(PlaybackState(0, null, 1, 0L, 0L))
                }
            }

            21 -> { // Store the picked download-limit / media-quality value and go back.
                val pref = target as ConfigListFragment
                val value = payload as String
                // configType 2 stores the picked value as download_limit; every other type stores
                // it as media_quality.
                if (pref.configType == 2) {
                    // The picked string is parsed with Util.parseInt before it is stored.
                    pref.dcContext.setConfigInt("download_limit", Util.parseInt(value))
                } else {
                    pref.dcContext.setConfigInt("media_quality", Util.parseInt(value))
                }
                // Back is pressed after the value is stored, so the list closes with the new value
                // already set.
                pref.requireActivity().onBackPressed()
            }

            22 -> { // Store the picked value and apply it.
                val setting = target as ValuePickerFragment
                // The application context is taken before the value is applied and then passed to
                // applyAppTheme.
                val appContext = setting.requireContext().applicationContext as android.content.ContextWrapper
                // selectedValue must be set before applySelection, which reads it.
                setting.selectedValue = payload as String
                setting.applySelection()
                // The stored theme becomes the app's night mode.
                app.backup.AppThemeBase.applyAppTheme(appContext)
            }

            23 -> { // ProxySettingsActivity: uncheck the switch when no proxy exists, then dismiss the dialog.
                val activity = target as ProxySettingsActivity
                val callbackDialog = payload as androidx.appcompat.app.AlertDialog
                // The switch is turned off only if it is on and the proxy list is empty, so it
                // never stays on with no proxy.
                if (activity.proxySwitch.isChecked && activity.proxyAdapter.proxies.size == 0) {
                    activity.proxySwitch.isChecked = false
                }
                // The dialog is dismissed in every case, whether or not the switch changed.
                callbackDialog.dismiss()
            }

            else -> { // Relay list entry: act on a relay other than the current one.
                // Every kind value above 23, or a negative one, lands here, so target must be a
                // RelayListener (or null) and payload a TransportListEntry.
                val listener = target as RelayListener?
                val transport = payload as TransportListEntry
                if (listener != null) {
                    val callback = listener as RelayListActivity
                    val addr = transport.param.addr
                    // Entries with no address, or whose address equals the main relay's, are
                    // ignored, so tapping the current relay does nothing.
                    if (addr != null && addr != callback.mainRelay.address as String?) {
                        // The relay work runs on a background thread, taking the activity and the
                        // tapped entry.
                        Util.runInBackground(RelayTask(16, callback, transport))
                    }
                }
            }
        }
    }
}
