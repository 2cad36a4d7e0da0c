package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.ui.AaMailHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1: sending text, files, photos, contacts and a suggested image in a chat, and muting it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
  private DcContext dcContext;
  private int chatId;
  private ActivityController<ConversationActivity> controller;
  private ConversationActivity activity;

  @Before
  public void openChat() throws Exception {
    // FileProvider keeps its roots per authority across tests, each of which has its own data dir.
    java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((java.util.Map<?, ?>) roots.get(null)).clear();
    dcContext = ConversationListActivityTest.configuredAccount();
    chatId = dcContext.createChatByContactId(dcContext.createContact("bob@mail.example", "Bob"));
    controller = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", chatId)).setup();
    activity = controller.get();
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    ShadowLooper.idleMainLooper();
    assertTrue(done.getAsBoolean());
  }

  private DcMsg last() {
    int[] ids = dcContext.getChatMsgs(chatId, 0, 0);
    return ids.length == 0 ? null : dcContext.getMsg(ids[ids.length - 1]);
  }

  private int count() {
    return dcContext.getChatMsgs(chatId, 0, 0).length;
  }

  private void attachMenu(int item) {
    activity.inputPanel.trailingView.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
  }

  /** A content uri of a new file in the app's cache, as another app would hand it over. */
  private static Uri shared(String name, byte[] content) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    File file = new File(app.getCacheDir(), name);
    Files.write(file.toPath(), content);
    return FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
  }

  private static byte[] png(int width, int height) throws Exception {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static View find(View view, Class<?> type, String text) {
    if (type.isInstance(view) && (text == null || (view instanceof TextView && ((TextView) view).getText().toString().contains(text)))) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), type, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void sendsTextAPickedFileAndACameraPhoto() throws Exception {
    activity.inputPanel.inputField.setText("   ");
    activity.inputPanel.actionView.performClick();
    activity.inputPanel.inputField.setText("Hello Bob");
    activity.inputPanel.actionView.performClick();
    waitFor(() -> count() == 1);
    assertEquals("Hello Bob", last().getText());
    assertEquals("", activity.inputPanel.inputField.getText().toString());
    activity.inputPanel.inputField.setText("Second line");
    activity.inputPanel.actionView.performClick();
    waitFor(() -> count() == 2 && "Second line".equals(last().getText()));
    activity.inputPanel.actionView.performLongClick();
    assertTrue("the send options open", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

    attachMenu(1);
    Intent pick = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
    attachMenu(1);
    pick = shadowOf(activity).getNextStartedActivity();
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shared("notes.txt", "meeting at 5".getBytes(StandardCharsets.UTF_8))));
    waitFor(() -> count() == 3);
    assertEquals(DcMsg.DC_MSG_FILE, last().getType());
    assertEquals("meeting at 5", new String(Files.readAllBytes(new File(last().getFile()).toPath()), StandardCharsets.UTF_8));

    attachMenu(3);
    assertNull("without a camera app nothing starts", shadowOf(activity).getNextStartedActivity());
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "camera.example";
    camera.activityInfo.name = "camera.example.Capture";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    attachMenu(3);
    Intent capture = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
      out.write(png(64, 48));
    }
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    waitFor(() -> count() == 4);
    assertEquals(DcMsg.DC_MSG_IMAGE, last().getType());
  }

  @Test
  public void attachesContactsAsVcardsMutesAndOffersContactActions() throws Exception {
    dcContext.createContact("carol@mail.example", "Carol");
    dcContext.createContact("dave@mail.example", "Dave");
    for (String name : new String[] {"Carol", "Dave"}) {
      attachMenu(2);
      ShadowLooper.idleMainLooper();
      DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("attach_contact");
      Fragment list = sheet.getChildFragmentManager().findFragmentByTag("attach_contact_list");
      RecyclerView rows = list.requireView().findViewById(R.id.contact_list);
      rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
      rows.layout(0, 0, 480, 1600);
      View row = find(rows, TextView.class, name);
      while (row.getParent() != rows) {
        row = (View) row.getParent();
      }
      row.performClick();
      int sent = "Carol".equals(name) ? 1 : 2;
      waitFor(() -> count() == sent);
      assertEquals(DcMsg.DC_MSG_VCARD, last().getType());
      String vcard = new String(Files.readAllBytes(new File(last().getFile()).toPath()), StandardCharsets.UTF_8);
      assertTrue(vcard, vcard.contains("EMAIL:" + name.toLowerCase() + "@mail.example") && vcard.contains("FN:" + name));
      assertNull("the sheet closes", activity.getSupportFragmentManager().findFragmentByTag("attach_contact"));
    }

    activity.findViewById(R.id.menu_button).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    assertEquals("Mute", menu.getMenu().findItem(1).getTitle().toString());
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertTrue(dcContext.getChat(chatId).isMuted());
    assertTrue(find(activity.titleView, TextView.class, "Muted") != null);
    activity.findViewById(R.id.menu_button).performClick();
    menu = ShadowPopupMenu.getLatestPopupMenu();
    assertEquals("Unmute", menu.getMenu().findItem(1).getTitle().toString());
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
    assertFalse(dcContext.getChat(chatId).isMuted());

    assertTrue(activity.titleView.performLongClick());
    ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals(dcContext.lookupContactIdByAddr("bob@mail.example"), profile.getIntExtra("contact_id", 0));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void suggestsTheImageOnTheClipboardAndSendsItOnTap() throws Exception {
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("text", "not an image"));
    controller.pause().resume();
    Thread.sleep(300);
    ShadowLooper.idleMainLooper();
    assertNull("no card for text", AaMailHelper.popupWindow);

    clipboard.setPrimaryClip(ClipData.newUri(activity.getContentResolver(), "image", shared("shot.png", png(320, 240))));
    controller.pause().resume();
    waitFor(() -> AaMailHelper.popupWindow != null);
    assertTrue(AaMailHelper.popupWindow.isShowing());
    find(AaMailHelper.popupWindow.getContentView(), ImageView.class, null).performClick();
    waitFor(() -> count() == 1);
    assertEquals(DcMsg.DC_MSG_STICKER, last().getType());
  }
}
