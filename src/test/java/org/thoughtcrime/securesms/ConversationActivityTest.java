/*
 * Drives the chat screen of a configured account, opened on a fresh chat with one contact before
 * each test, and checks the messages the core stores. The helpers wait for a given number of
 * messages, fire an item of a popup menu, hand files over through the app's FileProvider and
 * produce PNG bytes. Together they cover text, a picked file, a camera photo, the image picker and
 * editor, and contacts as vCards. They also cover muting, a clipboard image and a recent gallery
 * picture offered as a card, a chat that cannot send, a recorded voice message checked frame by
 * frame, and a sticker from the media keyboard.
 */
package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import app.ui.AaMailHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.ConversationListActivityTest.next;
import static org.thoughtcrime.securesms.ConversationListActivityTest.waitFor;

/** Sending text, files, photos, contacts and a suggested image in a chat, and muting it; voice messages. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  private DcContext dc;
  private int chatId;
  private ActivityController<ConversationActivity> controller;
  private ConversationActivity activity;

  @Before
  public void openChat() throws Exception {
    // FileProvider keeps its roots per authority across tests, each of which has its own data dir.
    Field roots = FileProvider.class.getDeclaredField("sCache");
    // sCache is private, so reflection opens it; clearing it leaves no roots from an earlier test.
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
    dc = ConversationListActivityTest.configuredAccount();
    chatId = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    controller = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", chatId)).setup();
    activity = controller.get();
  }

  /**
   * Waits until the chat holds exactly count messages and returns the newest, so it also shows
   * that no extra message was sent.
   */
  private DcMsg last(int count) throws InterruptedException {
    waitFor(() -> dc.getChatMsgs(chatId, 0, 0).length == count);
    return dc.getMsg(dc.getChatMsgs(chatId, 0, 0)[count - 1]);
  }

  private static String content(DcMsg msg) throws Exception {
    // Reads the message's file as text in the platform's default charset.
    return new String(Files.readAllBytes(new File(msg.getFile()).toPath()));
  }

  private void menu(View button, int item) {
    // The popup's listener is called directly with the item, as a tap on that entry would; in the
    // attachment menu, 1 picks a file, 2 a contact, 3 takes a photo, 4 picks an image and 5
    // records voice.
    button.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
  }

  /** A content uri of a new file in the cache, as another app would hand it over. */
  private Uri shared(String name, byte[] content) throws Exception {
    File file = new File(activity.getCacheDir(), name);
    Files.write(file.toPath(), content);
    // The authority is the package name plus .fileprovider, and the file lies in the cache
    // directory the provider serves.
    return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
  }

  private static byte[] png() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A blank 320×240 bitmap, encoded losslessly, gives valid PNG bytes to send or decode.
    Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static View find(View view, Class<?> type, String text) {
    // With text null only the type must match; otherwise the view is cast to TextView and must
    // contain the text. The search is depth-first and stops at the first match.
    if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
      return view;
    }
    View found = null;
    for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      found = find(((ViewGroup) view).getChildAt(i), type, text);
    }
    return found;
  }

  @Test
  public void sendsTextAPickedFileAndACameraPhoto() throws Exception {
    // Whitespace-only text sends nothing, so the first real message below is still message 1.
    activity.inputPanel.inputField.setText("   ");
    activity.inputPanel.actionView.performClick();
    int count = 0;
    for (String text : new String[] {"Hello Bob", "Second line"}) {
      activity.inputPanel.inputField.setText(text);
      activity.inputPanel.actionView.performClick();
      assertEquals(text, last(++count).getText());
    }
    // Sending clears the input field.
    assertEquals("", activity.inputPanel.inputField.getText().toString());
    activity.inputPanel.actionView.performLongClick();
    assertTrue("the send options open", shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

    menu(activity.inputPanel.trailingView, 1);
    Intent pick = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    // A cancelled pick is ignored; only the OK result with a content uri sends the file, as the
    // third message.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shared("notes.txt", "meeting at 5".getBytes())));
    DcMsg file = last(3);
    assertEquals(DcMsg.DC_MSG_FILE, file.getType());
    assertEquals("meeting at 5", content(file));

    menu(activity.inputPanel.trailingView, 3);
    // The camera entry starts something only when an activity handles ACTION_IMAGE_CAPTURE, so one
    // is registered with the package manager next.
    assertNull("without a camera app nothing starts", shadowOf(activity).getNextStartedActivity());
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "camera.example";
    camera.activityInfo.name = "camera.example.Capture";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    menu(activity.inputPanel.trailingView, 3);
    Intent capture = shadowOf(activity).getNextStartedActivity();
    // The photo is expected at the uri passed in EXTRA_OUTPUT, so the test writes the PNG there
    // before returning OK with no data.
    try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
      out.write(png());
    }
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    assertEquals(DcMsg.DC_MSG_IMAGE, last(4).getType());
  }

  @Test
  public void aPickedImageOpensInTheEditorAndTheEditedImageIsSent() throws Exception {
    menu(activity.inputPanel.trailingView, 4);
    assertEquals("the photo permission is asked first", android.Manifest.permission.READ_MEDIA_IMAGES,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // The permission request is recorded as a started activity, so it is taken off the queue
    // before the picker's intent is read.
    shadowOf(activity).getNextStartedActivity(); // the permission dialog, refused:
    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
        new String[] {android.Manifest.permission.READ_MEDIA_IMAGES}, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
    // Even with the permission refused, the image picker opens.
    Intent pick = shadowOf(activity).getNextStartedActivity();
    assertEquals("image/*", pick.getType());
    shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
    assertNull("a cancelled pick opens no editor", shadowOf(activity).getNextStartedActivity());
    Uri picked = shared("photo.png", png());
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    // A picked image goes to the image editor with its uri rather than straight into the chat; the
    // uri the editor returns is what gets sent.
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(org.thoughtcrime.securesms.scribbles.ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
    assertEquals(picked, edit.getData());
    File edited = new File(activity.getCacheDir(), "edited.png");
    Files.write(edited.toPath(), png());
    shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
    assertEquals(DcMsg.DC_MSG_IMAGE, last(1).getType());
  }

  @Test
  public void attachesContactsAsVcardsMutesAndOffersContactActions() throws Exception {
    dc.createContact("carol@mail.example", "Carol");
    dc.createContact("dave@mail.example", "Dave");
    for (String name : new String[] {"Carol", "Dave"}) {
      menu(activity.inputPanel.trailingView, 2);
      ShadowLooper.idleMainLooper();
      // The attach-contact sheet is a dialog fragment, and its contact list lives in a child
      // fragment.
      DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("attach_contact");
      RecyclerView rows = sheet.getChildFragmentManager().findFragmentByTag("attach_contact_list").requireView().findViewById(R.id.contact_list);
      // Measuring and laying out the list makes the RecyclerView bind its rows, so text can be
      // searched in them.
      rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
      rows.layout(0, 0, 480, 1600);
      View row = find(rows, TextView.class, name);
      // The matching text view sits inside a row; walking up to the list's direct child clicks the
      // row itself.
      while (row.getParent() != rows) {
        row = (View) row.getParent();
      }
      row.performClick();
      // Carol's vCard is the first message and Dave's the second.
      DcMsg vcard = last("Carol".equals(name) ? 1 : 2);
      assertEquals(DcMsg.DC_MSG_VCARD, vcard.getType());
      // The vCard names the contact's address and full name on CRLF-terminated lines.
      assertTrue(content(vcard).contains("EMAIL:" + name.toLowerCase() + "@mail.example\r\nFN:" + name));
      assertNull("the sheet closes", activity.getSupportFragmentManager().findFragmentByTag("attach_contact"));
    }

    menu(activity.findViewById(R.id.menu_button), 1);
    // On an unmuted chat the first menu entry opens a duration list, and item 0 mutes.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertTrue(dc.getChat(chatId).isMuted());
    assertTrue(find(activity.titleView, TextView.class, "Muted") != null);
    // On a muted chat the same entry unmutes at once, with no dialog.
    menu(activity.findViewById(R.id.menu_button), 1);
    assertFalse(dc.getChat(chatId).isMuted());

    // A long press on the title opens a list whose second item opens the contact's profile.
    assertTrue(activity.titleView.performLongClick());
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    assertEquals(dc.lookupContactIdByAddr("bob@mail.example"), next(activity, ProfileActivity.class).getIntExtra("contact_id", 0));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void suggestsTheImageOnTheClipboardAndSendsItOnTap() throws Exception {
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    clipboard.setPrimaryClip(ClipData.newPlainText("text", "not an image"));
    // The clipboard is checked on resume, so pausing and resuming triggers it; the sleep and the
    // idle let a background check finish.
    controller.pause().resume();
    Thread.sleep(300);
    ShadowLooper.idleMainLooper();
    assertNull("no card for text", AaMailHelper.popupWindow);
    clipboard.setPrimaryClip(ClipData.newUri(activity.getContentResolver(), "image", shared("shot.png", png())));
    controller.pause().resume();
    waitFor(() -> AaMailHelper.popupWindow != null);
    // Tapping the card's image sends it and closes the card.
    find(AaMailHelper.popupWindow.getContentView(), ImageView.class, null).performClick();
    assertNull("the card closes", AaMailHelper.popupWindow);
    assertEquals(DcMsg.DC_MSG_IMAGE, last(1).getType());
    assertEquals("image/png", last(1).getFilemime());
  }

  /** The device's media store: one picture, added at `added` (seconds), listed when the query's cutoff allows. */
  public static class Gallery extends android.content.ContentProvider {
    /**
     * Set by the test and read by the provider: the file served for the picture, and when it was
     * added, in seconds.
     */
    static File picture;
    static long added;
    @Override public boolean onCreate() { return true; }
    @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {MediaStore.Images.Media._ID});
      // The first selection argument is the cutoff time; the single row, id 7, is returned only
      // for a picture added at or after it. For example, added 1000 is listed for cutoff 990 and
      // not for cutoff 1010.
      if (added >= Long.parseLong(args[0])) cursor.addRow(new Object[] {7L});
      return cursor;
    }
    @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
      // Any uri opens the same picture read-only.
      return android.os.ParcelFileDescriptor.open(picture, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public String getType(Uri uri) { return "image/png"; }
    @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
  }

  /** With the photo permission granted when the image attach asks, a picture taken seconds ago is offered. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void offersARecentPictureOnceThePhotoPermissionIsGranted() throws Exception {
    // Registers the provider under the media authority, so queries on MediaStore uris reach it.
    Robolectric.setupContentProvider(Gallery.class, "media");
    Gallery.picture = new File(activity.getCacheDir(), "camera.png");
    Files.write(Gallery.picture.toPath(), png());
    // Marked as added now, in seconds, so a cutoff in the recent past lets it through.
    Gallery.added = System.currentTimeMillis() / 1000;
    controller.pause().resume();
    Thread.sleep(300);
    ShadowLooper.idleMainLooper();
    // The recent picture is offered only after the permission has been granted.
    assertNull("without the permission no picture is offered", AaMailHelper.popupWindow);
    menu(activity.inputPanel.trailingView, 4);
    String asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    assertEquals(android.Manifest.permission.READ_MEDIA_IMAGES, asked);
    shadowOf(activity.getApplication()).grantPermissions(asked);
    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
        new String[] {asked}, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
    // Granting the permission opens the image picker; the next resume queries the gallery and
    // offers the picture.
    assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
    controller.pause().resume();
    waitFor(() -> AaMailHelper.popupWindow != null);
    find(AaMailHelper.popupWindow.getContentView(), ImageView.class, null).performClick();
    assertEquals(DcMsg.DC_MSG_IMAGE, last(1).getType());
  }

  @Test
  public void aChatThatCannotSendHidesTheComposeRow() throws Exception {
    int group = dc.createGroupChat("Old team");
    // Removing the own contact leaves a group in which this account can no longer send.
    dc.removeContactFromChat(group, DcContact.DC_CONTACT_ID_SELF);
    ConversationActivity left = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", group)).setup().get();
    // Once the screen knows the chat cannot send, it locks attachments and hides the compose row.
    waitFor(() -> left.attachmentsLocked && left.bottomPanel.getVisibility() == View.GONE);
    left.inputPanel.inputField.setText("anyone?");
    left.inputPanel.actionView.performClick();
    Thread.sleep(200);
    // Text typed into the hidden field is not sent, and the chat opened before keeps its compose
    // row.
    assertEquals(0, dc.getChatMsgs(group, 0, 0).length);
    assertEquals(View.VISIBLE, activity.bottomPanel.getVisibility());
  }

  /** The microphone (its stand-in counts bytes up) is encoded, frame by frame, into the voice message's file. */
  @Test
  public void recordsAndSendsAVoiceMessage() throws Exception {
    // The first tap on the voice entry only asks for the microphone permission; the second tap,
    // after the grant, starts recording.
    menu(activity.inputPanel.trailingView, 5);
    assertEquals("without the permission it is asked for", android.Manifest.permission.RECORD_AUDIO,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    int[] counter = {0};
    org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        // Each read fills the buffer with a running byte counter, so sample n has the value n mod
        // 256 and counter[0] ends as the number of samples read.
        for (int i = 0; i < size; i++) data[offset + i] = (byte) counter[0]++;
        return size;
      }
    });
    // Registers an AAC encoder with 64 KiB buffers, whose encoding is the lambda below.
    org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
        new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
          // The encoder's stand-in keeps every tenth byte.
          for (int i = 0; in.hasRemaining(); i++) {
            byte sample = in.get();
            if (i % 10 == 0) out.put(sample);
          }
        }));
    menu(activity.inputPanel.trailingView, 5);
    // Lets the recording run briefly; the send button then stops it and sends the voice message.
    Thread.sleep(100);
    activity.inputPanel.actionView.performClick();
    DcMsg voice = last(1);
    assertEquals(DcMsg.DC_MSG_VOICE, voice.getType());
    byte[] file = Files.readAllBytes(new File(voice.getFile()).toPath());
    int frames = 0;
    int expected = 0;
    for (int at = 0; at < file.length; frames++) {
      // 0xFFF9 is the 12-bit ADTS sync word followed by flags that include "no CRC", so each
      // header is 7 bytes.
      assertEquals("an ADTS frame starts here", 0xFFF9, ((file[at] & 0xFF) << 8) | (file[at + 1] & 0xFF));
      // The 13-bit frame length, header included, takes the low 2 bits of byte 3, all of byte 4
      // and the top 3 bits of byte 5. For example, bytes 0x00, 0x02, 0x20 give
      // (0<<11)|(2<<3)|(0x20>>5) = 17, a 7-byte header plus 10 payload bytes.
      int length = ((file[at + 3] & 3) << 11) | ((file[at + 4] & 0xFF) << 3) | ((file[at + 5] & 0xFF) >> 5);
      // Payload bytes must continue the kept samples 0, 10, 20, … across frames, compared as bytes
      // so the values wrap past 255.
      for (int i = at + 7; i < at + length; i++, expected += 10) assertEquals((byte) expected, file[i]);
      at += length;
    }
    assertTrue(frames > 1);
    // expected ends at ten times the number of payload bytes, which must equal the count of
    // samples the source produced.
    assertEquals("the file ends with the last sample read", counter[0], expected);
  }

  /** ClickDispatcher.kt kind 15: a sticker picked in the media keyboard's sticker tab is sent as a sticker. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void sendsAStickerFromTheMediaKeyboard() throws Exception {
    // The leading button opens the emoji drawer, whose second tab holds stickers.
    activity.inputPanel.leadingView.performClick();
    com.google.android.material.tabs.TabLayout tabs = Ui.find(activity.emojiDrawer, com.google.android.material.tabs.TabLayout.class, null);
    tabs.getTabAt(1).select();
    ShadowLooper.idleMainLooper();
    RecyclerView grid = Ui.find(activity.emojiDrawer, RecyclerView.class, null);
    // Laying out the grid binds its items so the first one can be clicked; the sticker tab lists 6
    // stickers.
    grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 480, 800);
    assertEquals(6, grid.getAdapter().getItemCount());
    grid.getChildAt(0).performClick();
    DcMsg sticker = last(1);
    assertEquals(DcMsg.DC_MSG_STICKER, sticker.getType());
    // The sent file has the same bytes as the first sticker's asset.
    try (java.io.InputStream asset = activity.getAssets().open("stickers/animals/brown_diamond.png")) {
      assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(sticker.getFile()).toPath()));
    }
  }
}
