/*
 * Runs the game bubble end to end under Robolectric. Each test configures an account on the stub
 * server and sends small webxdc zips as chat messages. Opening one from the conversation list,
 * then pausing and stopping the started activity, leaves the list resumed with a floating view
 * tagged as the bubble. Touches go straight to that view, and the main looper is stepped in 10 ms
 * slices with the choreographer paused, so drags, long-press progress and animations move only
 * with the fake clock. Results are read from the GameBubble singleton's msgId and prefs, from
 * started intents and from the latest toast.
 */
package app.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.thoughtcrime.securesms.AAGameActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.WebxdcActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A left game floats as a bubble, a tap brings it back, five minutes away leave it; a long press
 * or a drag onto the close target forgets it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameBubbleTest.LoadedWebView.class,
    instrumentedPackages = {"app.ui.GameBubble", "org.thoughtcrime.securesms.AAGameActivity"})
public class GameBubbleTest {
  // Registering the account in account() starts the stub server when none runs, so stopping it
  // here lets each test begin without one.
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /** Pages load at once; keeps the last web view that loaded one, so the test can act as its script engine. */
  @Implements(WebView.class)
  public static class LoadedWebView extends ShadowWebView {
    /**
     * Static so it outlives the activity that owns the view; each page load overwrites it, so
     * after several loads it holds the newest web view.
     */
    static WebView last;
    @RealObject WebView real;

    /**
     * Every page load is reported as finished before the data reaches the base shadow, so
     * page-loaded callbacks run at once without a real engine.
     */
    @Implementation
    protected void loadDataWithBaseURL(String base, String data, String mime, String enc, String history) {
      last = real;
      performSuccessfulPageLoadClientCallbacks();
      super.loadDataWithBaseURL(base, data, mime, enc, history);
    }
  }

  // Every entry holds only a comment naming itself, such as "// game.js"; the timeout test later
  // finds that text in the script the game evaluates. Returns the id that sendMsg gives the new
  // webxdc message.
  static int sendApp(DcContext dc, int chatId, String name, String... files) throws Exception {
    File xdc = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xdc))) {
      for (String file : files) {
        zip.putNextEntry(new ZipEntry(file));
        zip.write(("// " + file).getBytes("UTF-8"));
      }
    }
    DcMsg msg = new DcMsg(dc, DcMsg.DC_MSG_WEBXDC);
    msg.setFileAndDeduplicate(xdc.getPath(), name, null);
    return dc.sendMsg(chatId, msg);
  }

  // Returns null when no view under the content frame carries the tag, which the tests use to
  // prove the bubble has gone.
  static View bubble(android.app.Activity activity) {
    return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("aa_game_bubble_view");
  }

  // DOWN and UP share one down time and come 50 ms apart, far short of the seconds-long hold the
  // long-press check uses.
  static void tap(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
  }

  // Registers the address on the stub server first, since configure logs in there, then polls
  // isConfigured at most 250 times at 20 ms, about 5 s in all.
  static DcContext account() throws Exception {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    TestAccounts.register("alice@mail.example", "secret-pass");
    dc.setConfig("addr", "alice@mail.example");
    dc.setConfig("mail_pw", "secret-pass");
    dc.setConfig("displayname", "Alice");
    dc.configure();
    for (int i = 0; i < 250 && dc.isConfigured() != 1; i++) {
      Thread.sleep(20);
    }
    return dc;
  }

  /** Leaves the game behind the list; returns the bubble floating over the list. */
  static View leave(ActivityController<ConversationListActivity> list, int gameId) {
    // Queues the start intent on the list; getNextStartedActivity below takes it, so later checks
    // for a started activity see only new ones.
    WebxdcActivity.openWebxdcActivity(gameId, list.get(), null, false);
    list.pause();
    // setup, pause and stop put the game through its full lifecycle, ending as a left game while
    // the list comes back.
    Robolectric.buildActivity(AAGameActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().pause().stop();
    list.resume();
    // Gives the bubble's appearance 100 ms, ten 10 ms steps, to finish before it is looked up.
    idle(100);
    return bubble(list.get());
  }

  /** Frames follow the clock (one frame per step), so an animation can be seen half way. */
  static void idle(int millis) {
    // With the choreographer paused, frames come only as the looper clock moves. The loop rounds
    // up to whole 10 ms steps, so idle(5) still advances 10 ms.
    ShadowChoreographer.setPaused(true);
    for (int i = 0; i < millis; i += 10) {
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }
  }

  static void touch(View view, int action, float x, float y) {
    // Down time and event time are both the current uptime; x and y are relative to the view.
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  /** Drags the bubble by (dx, dy), or onto the close target when dx is NaN, and lets it go. */
  static void drag(View view, float dx, float dy) {
    touch(view, MotionEvent.ACTION_DOWN, 0, 0);
    // The first move starts the drag and should bring up the close target, which idle(50) lets
    // appear before it is looked up among the bubble's siblings.
    touch(view, MotionEvent.ACTION_MOVE, 0, -40);
    idle(50);
    View close = ((View) view.getParent()).findViewWithTag("aa_game_bubble_close");
    assertNotNull(close);
    if (Float.isNaN(dx)) {
      // Both moves are offsets from the down point, but view.getY already includes the first 40 px
      // up. The extra 40 removes that: a 300 px gap between centres now gives a final dy of 260.
      dx = close.getX() + close.getWidth() / 2f - (view.getX() + view.getWidth() / 2f);
      dy = close.getY() + close.getHeight() / 2f - (view.getY() + view.getHeight() / 2f) - 40;
    }
    touch(view, MotionEvent.ACTION_MOVE, dx, dy);
    touch(view, MotionEvent.ACTION_UP, dx, dy);
    // 300 ms lets the snap or removal animation finish after release.
    idle(300);
  }

  @Test
  public void longPressRingsAndDragOntoCloseTargetForgetsGame() throws Exception {
    DcContext dc = account();
    int chatId = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    int firstId = sendApp(dc, chatId, "dice.xdc", "index.html", "game.js", "sha256.js");
    int secondId = sendApp(dc, chatId, "dice2.xdc", "index.html", "game.js", "sha256.js");
    ActivityController<ConversationListActivity> list = Robolectric.buildActivity(ConversationListActivity.class).setup();
    // The test reads the shared GameBubble's msgId and prefs directly to see what it remembers.
    GameBubble bubbles = GameBubble.instance;

    // a drag that ends away from the close target keeps the bubble and snaps it to a side
    View view = leave(list, firstId);
    float y = view.getY();
    // The drag ends 100 px above its start, away from the close target, so the bubble stays.
    drag(view, 0, -100);
    assertEquals(view, bubble(list.get()));
    assertNull(((ViewGroup) view.getParent()).findViewWithTag("aa_game_bubble_close"));
    assertEquals(firstId, bubbles.msgId);
    // Only the height is checked because x snaps to a side; the stored yf is y over parent height,
    // so y 500 in a 1000 px parent, moved to 400, gives 0.4.
    assertEquals((y - 100) / ((View) view.getParent()).getHeight(), bubbles.prefs.getFloat("yf", 0), 0.001f);
    // A drag must not count as a tap, so no activity starts.
    assertNull(shadowOf(list.get()).getNextStartedActivity());

    // a long press fills the ring, then the bubble goes and the game is forgotten
    CircularProgressView ring = (CircularProgressView) ((ViewGroup) view).getChildAt(2);
    touch(view, MotionEvent.ACTION_DOWN, 0, 0);
    // After 1.6 s of holding, the ring shows and is about half full, and the bubble is still
    // there.
    idle(1600);
    assertEquals(View.VISIBLE, ring.getVisibility());
    assertEquals(0.5f, ring.progress, 0.1f);
    assertNotNull(bubble(list.get()));
    // The hold reaches 3.4 s in all before release, and by then the bubble is gone and both msgId
    // and the stored msg are 0.
    idle(1800);
    touch(view, MotionEvent.ACTION_UP, 0, 0);
    assertNull(bubble(list.get()));
    assertEquals(0, bubbles.msgId);
    assertEquals(0, bubbles.prefs.getInt("msg", 0));
    assertEquals("\u5df2\u5173\u95ed\u5927\u8bdd\u9ab0\u6d6e\u7a97", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(list.get()).getNextStartedActivity());

    // the second game dragged onto the close target is forgotten too
    ShadowToast.reset();
    view = leave(list, secondId);
    assertEquals(secondId, bubbles.msgId);
    // NaN makes drag aim at the centre of the close target.
    drag(view, Float.NaN, 0);
    assertNull(bubble(list.get()));
    // Both the bubble and the close target must leave the content frame.
    assertNull(((ViewGroup) list.get().findViewById(android.R.id.content)).findViewWithTag("aa_game_bubble_close"));
    assertEquals(0, bubbles.msgId);
    assertEquals(0, bubbles.prefs.getInt("msg", 0));
    // The toast was reset before this game was left, so this toast comes from this close and not
    // the earlier one.
    assertEquals("\u5df2\u5173\u95ed\u5927\u8bdd\u9ab0\u6d6e\u7a97", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void leftGameFloatsReopensAndAutoLeaves() throws Exception {
    DcContext dc = account();
    int chatId = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    // The two apps differ only in their entries; the one that also holds game.js and sha256.js
    // opens AAGameActivity, the other WebxdcActivity.
    int pollId = sendApp(dc, chatId, "poll.xdc", "index.html");
    int gameId = sendApp(dc, chatId, "dice.xdc", "index.html", "game.js", "sha256.js");

    ActivityController<ConversationListActivity> list = Robolectric.buildActivity(ConversationListActivity.class).setup();
    GameBubble bubbles = GameBubble.instance;

    // a plain app left behind leaves no bubble
    WebxdcActivity.openWebxdcActivity(pollId, list.get(), null, false);
    Intent open = shadowOf(list.get()).getNextStartedActivity();
    assertEquals(WebxdcActivity.class.getName(), open.getComponent().getClassName());
    list.pause();
    Robolectric.buildActivity(WebxdcActivity.class, open).setup().pause().stop();
    list.resume();
    assertNull(bubble(list.get()));

    // the game left behind floats over the list
    WebxdcActivity.openWebxdcActivity(gameId, list.get(), null, false);
    open = shadowOf(list.get()).getNextStartedActivity();
    assertEquals(AAGameActivity.class.getName(), open.getComponent().getClassName());
    list.pause();
    // The controller is kept so the same game instance can be brought back after the tap.
    ActivityController<AAGameActivity> game = Robolectric.buildActivity(AAGameActivity.class, open).setup().pause().stop();
    list.resume();
    View view = bubble(list.get());
    assertNotNull(view);

    // a tap brings the running game to the front
    tap(view);
    Intent back = shadowOf(list.get()).getNextStartedActivity();
    assertEquals(AAGameActivity.class.getName(), back.getComponent().getClassName());
    list.pause();
    // restart and resume bring the game to the front as the tap asked; pause and stop leave it
    // again.
    game.restart().resume().pause().stop();
    list.resume();

    // five minutes away: the game is left (the test answers as the page's script engine)
    ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
    assertTrue(game.get().isFinishing());
    assertNull(bubble(list.get()));
    assertTrue(ShadowToast.getTextOfLatestToast().contains("5"));
    // The last page loaded belongs to the game, so its shadow holds the script the leave step
    // evaluated.
    ShadowWebView engine = shadowOf(LoadedWebView.last);
    assertTrue(engine.getLastEvaluatedJavascript().contains("// game.js"));
    // evaluateJavascript gives string results JSON-quoted, so the answer is quoted once more; it
    // carries t, game and a __sum field.
    engine.getLastEvaluatedJavascriptCallback().onReceiveValue(
        JSONObject.quote("{\"t\":\"leave\",\"game\":\"g1\",\"__sum\":\"1\u4eba\"}"));
    JSONArray updates = new JSONArray(dc.getWebxdcStatusUpdates(gameId, 0));
    assertEquals(1, updates.length());
    JSONObject update = updates.getJSONObject(0);
    // __sum becomes the update's summary; the payload keeps t and gains the account's addr and
    // displayname, which the answer did not include.
    assertEquals("1\u4eba", update.getString("summary"));
    JSONObject payload = update.getJSONObject("payload");
    assertEquals("leave", payload.getString("t"));
    assertEquals("alice@mail.example", payload.getString("addr"));
    assertEquals("Alice", payload.getString("name"));

    // left again, then the game message is deleted: a tap says the game is gone
    WebxdcActivity.openWebxdcActivity(gameId, list.get(), null, false);
    list.pause();
    Robolectric.buildActivity(AAGameActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().pause().stop();
    list.resume();
    view = bubble(list.get());
    // The bubble is kept across the deletion, so the tap has to find the message gone.
    dc.deleteMsgs(new int[] {gameId});
    tap(view);
    assertEquals("\u8fd9\u5c40\u6e38\u620f\u5df2\u4e0d\u5b58\u5728", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(list.get()).getNextStartedActivity());
    assertNull(bubble(list.get()));
    assertEquals(0, bubbles.msgId);
  }
}
