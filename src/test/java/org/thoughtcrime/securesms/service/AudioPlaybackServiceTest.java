/*
 * Drives AudioPlaybackService under Robolectric with real WAV files. The files are sent as chat
 * messages and played from the chat's audio rows, or are handed straight to onStartCommand.
 * startService registers the service's binder with the shadow application. Started intents are
 * only recorded there, so deliverStarts drains them into onStartCommand by hand. Each test creates
 * the service before any activity opens. Timing rests on await, which idles the main looper until
 * a condition holds, and pass, which moves the looper clock forward. Assertions read the service's
 * player, the row views and the foreground or posted notification.
 */
package org.thoughtcrime.securesms.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.ConversationListActivityTest;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.RoutingActivity;
import org.thoughtcrime.securesms.components.audioplay.AudioView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import accounts.AccountHolder;
import common.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice messages and audio files play through AudioPlaybackService from the chat's audio rows; their media notification; ClickDispatcher.kt kind 20. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackServiceTest {
  /** A 16-bit PCM WAV file of the given length whose samples follow a ramp. */
  static File wav(File dir, String name, int rate, int channels, int millis) throws Exception {
    // Integer math truncates partial frames. For example, 8000 Hz and 2000 ms give 16000 frames,
    // and mono at two bytes per sample gives 32000 data bytes.
    int frames = rate * millis / 1000;
    int data = frames * channels * 2;
    // The 44 bytes are the canonical RIFF header: 12 for the RIFF/WAVE tag, 24 for the fmt chunk
    // and 8 for the data chunk header.
    byte[] b = new byte[44 + data];
    java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    // The RIFF size excludes the first 8 bytes, hence 36 plus the data. The fmt chunk is 16 bytes
    // with format 1 (integer PCM), byte rate rate*channels*2 and block align channels*2.
    h.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
        .putShort((short) channels).putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2))
        .putShort((short) 16).put("data".getBytes()).putInt(data);
    // The cast to short wraps, so the ramp saws through the full 16-bit range instead of
    // overflowing.
    for (int i = 0; i < frames * channels; i++) h.putShort((short) (i * 37));
    File f = new File(dir, name);
    java.nio.file.Files.write(f.toPath(), b);
    return f;
  }

  /**
   * The looper is idled before each check so posted UI work lands first. After 1000 tries with 10
   * ms sleeps, about ten seconds of real time, it fails with the given description.
   */
  static void await(BooleanSupplier done, String what) throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      ShadowLooper.idleMainLooper();
      if (done.getAsBoolean()) return;
      Thread.sleep(10);
    }
    throw new AssertionError(what);
  }

  /** Lets time pass on the clock the player and the rows read. */
  static void pass(long millis) throws InterruptedException {
    // The loop steps in 50 ms slices and rounds up: 1200 passes 24 slices, while 30 still passes
    // one full 50 ms slice. The short real sleep lets background threads, such as the player's,
    // catch up with the advanced clock.
    for (long t = 0; t < millis; t += 50) {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
  }

  /**
   * Depth-first walk that adds only AudioViews whose own visibility is VISIBLE. A hidden view
   * group is still descended into.
   */
  static void collect(View view, List<AudioView> out) {
    if (view instanceof AudioView && view.getVisibility() == View.VISIBLE) out.add((AudioView) view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
  }

  /** The chat's two audio rows, once shown; the newest message is the first row. */
  static List<AudioView> audioRows(ConversationActivity activity) throws InterruptedException {
    List<AudioView> rows = new ArrayList<>();
    await(() -> {
      // Each attempt starts from an empty list so repeated walks don't double-count. The wait ends
      // only at exactly two rows.
      rows.clear();
      collect(activity.findViewById(R.id.conversation_list), rows);
      return rows.size() == 2;
    }, "both audio rows are shown");
    return rows;
  }

  /** Runs the service as the system would: its binder serves bindService, started intents reach onStartCommand. */
  static AudioPlaybackService startService(Application app) {
    // create() runs onCreate. The binder is then mapped to the service's component, so a
    // bindService call for it from the app receives this same instance.
    AudioPlaybackService service = Robolectric.buildService(AudioPlaybackService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlaybackService.class),
        service.onBind(new Intent()));
    return service;
  }

  static void deliverStarts(Application app, AudioPlaybackService service) {
    // Each queued intent is delivered with startId 1. The loop stops when the shadow's queue
    // returns null.
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(i, 0, 1);
  }

  @Test
  public void playsVoiceMessageAndAudioFileFromTheChat() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DcContext dc = AccountHolder.getContext(app);
    int chatId = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    DcMsg voice = new DcMsg(dc, DcMsg.DC_MSG_VOICE);
    // 8000 Hz mono for 2000 ms; the song below is 16000 Hz stereo for 1500 ms, so the two
    // durations can be told apart.
    voice.setFileAndDeduplicate(wav(app.getCacheDir(), "voice.wav", 8000, 1, 2000).getPath(), "voice.wav", "audio/wav");
    dc.sendMsg(chatId, voice);
    DcMsg song = new DcMsg(dc, DcMsg.DC_MSG_AUDIO);
    song.setFileAndDeduplicate(wav(app.getCacheDir(), "song.wav", 16000, 2, 1500).getPath(), "song.wav", "audio/wav");
    dc.sendMsg(chatId, song);
    AudioPlaybackService service = startService(app);

    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
        new Intent(app, ConversationActivity.class).putExtra("chat_id", chatId)).setup().get();
    List<AudioView> rows = audioRows(activity);
    AudioView voiceRow = rows.get(1); // the newest message is the first row
    TextView voiceTime = voiceRow.findViewById(R.id.duration);
    // Before playback the duration label shows the file name.
    assertEquals("voice.wav", voiceTime.getText().toString());

    // Play the voice message: the service loads it and the row follows its position.
    voiceRow.findViewById(R.id.play).performClick();
    // The click only queues a start intent; it reaches the service here.
    deliverStarts(app, service);
    // This reference is kept for the whole test, so later asserts show that the song plays through
    // the same player object.
    Player player = service.player;
    await(player::isPlaying, "the voice message plays");
    assertEquals(2000, player.getDuration());
    // The rows' redraws move the test clock on too, so the position is held against the clock.
    long from = player.getCurrentPosition();
    long clock = android.os.SystemClock.elapsedRealtime();
    pass(1000);
    long at = player.getCurrentPosition();
    long passed = android.os.SystemClock.elapsedRealtime() - clock;
    // For example, if 1000 ms passed on the clock, the position must have moved between 900 and
    // 1100 ms.
    assertTrue("position advances: " + at + " in " + passed, passed >= 1000 && Math.abs(at - from - passed) <= 100);
    assertEquals(2000, voiceRow.seekBar.getMax());
    assertTrue(voiceRow.seekBar.getProgress() >= 500);
    // The label has changed from the file name to a time starting with 0:0.
    assertEquals("0:0", voiceTime.getText().toString().substring(0, 3));

    // Pause from the row: the position stands still while time passes.
    voiceRow.findViewById(R.id.play).performClick();
    // Waiting for pendingOperationAcks to reach zero too makes the read pause position final.
    await(() -> !player.isPlaying() && service.player.pendingOperationAcks == 0, "the voice message pauses");
    long paused = player.getCurrentPosition();
    pass(500);
    assertEquals(paused, player.getCurrentPosition());

    // Resume and play to the end: the end is reported and the service stops itself.
    voiceRow.findViewById(R.id.play).performClick();
    await(player::isPlaying, "the voice message resumes");
    // About 1000 ms remained after the first second, so 1200 ms runs past the end.
    pass(1200);
    await(() -> player.getPlaybackState() == Player.STATE_ENDED, "the end is reported");
    assertTrue(shadowOf(service).isStoppedBySelf());

    // The audio file in the next row plays through the same service, from its start.
    AudioView songRow = rows.get(0);
    songRow.findViewById(R.id.play).performClick();
    deliverStarts(app, service);
    await(player::isPlaying, "the audio file plays");
    assertEquals(1500, player.getDuration());
    // The song starts from zero, not from where the voice message stopped.
    assertTrue(player.getCurrentPosition() < 100);
    pass(300);
    assertTrue(player.getCurrentPosition() >= 200);
  }

  /** ClickDispatcher.kt kind 20: from the launcher into a chat, tapping play on a second audio message stops the first. */
  @Test
  public void playingASecondAudioMessageStopsTheFirst() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DcContext dc = ConversationListActivityTest.configuredAccount();
    int chatId = dc.createChatByContactId(dc.createContact("carol@mail.example", "Carol"));
    for (String name : new String[] {"first.wav", "second.wav"}) {
      DcMsg voice = new DcMsg(dc, DcMsg.DC_MSG_VOICE);
      voice.setFileAndDeduplicate(wav(app.getCacheDir(), name, 8000, 1, 3000).getPath(), name, "audio/wav");
      dc.sendMsg(chatId, voice);
    }
    AudioPlaybackService service = startService(app);
    RoutingActivity launcher = Robolectric.buildActivity(RoutingActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    // A one-element array lets the lambda hand the started intent out.
    Intent[] next = new Intent[1];
    await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null, "the launcher opens the chat list");
    ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class, next[0]).setup().get();
    // The first row of the chat list is the chat just created.
    ConversationListActivityTest.row(list, 0).performClick();
    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
        shadowOf(list).getNextStartedActivity()).setup().get();
    List<AudioView> rows = audioRows(activity);
    AudioView first = rows.get(1);
    AudioView second = rows.get(0);
    first.findViewById(R.id.play).performClick();
    deliverStarts(app, service);
    await(service.player::isPlaying, "the first message plays");
    pass(300);

    second.findViewById(R.id.play).performClick();
    // The state is read before any looper idle or intent delivery, so the first message has been
    // stopped during the click itself.
    assertEquals("the first stops at the tap", Player.STATE_IDLE, service.player.getPlaybackState());
    ShadowLooper.idleMainLooper();
    ImageView firstButton = first.findViewById(R.id.play);
    // After the looper runs, the first row's button has gone back to the play icon.
    assertEquals(android.R.drawable.ic_media_play, shadowOf(firstButton.getDrawable()).getCreatedFromResId());
    deliverStarts(app, service);
    await(service.player::isPlaying, "the second message plays");
    // Media items are keyed "msg:" plus the message id, which ties the playing item to the second
    // row.
    assertEquals("msg:" + second.state.audio.msgId, service.player.mediaItem.mediaId);
  }

  @Test
  public void unplayableFileOrMissingUriPlaysNothing() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AudioPlaybackService service = startService(app);
    // The errors are collected so the test can count them.
    List<Exception> errors = new ArrayList<>();
    service.player.addListener(new Player.Listener() {
      @Override
      public void onPlayerError(Exception error) {
        errors.add(error);
      }
    });
    File text = new File(app.getCacheDir(), "note.wav");
    // A .wav name over text content, so only parsing can reject it.
    java.nio.file.Files.write(text.toPath(), "not audio at all, only a few words".getBytes());
    service.onStartCommand(new Intent(AudioPlaybackService.ACTION_PLAY, Uri.fromFile(text)), 0, 1);
    await(() -> !errors.isEmpty(), "an unplayable file reports an error");
    assertEquals(Player.STATE_IDLE, service.player.getPlaybackState());
    // An intent with no data URI.
    service.onStartCommand(new Intent(AudioPlaybackService.ACTION_PLAY), 0, 2);
    pass(100);
    assertEquals(Player.STATE_IDLE, service.player.getPlaybackState());
    // Still one error: the missing URI was dropped without reporting another.
    assertEquals(1, errors.size());
  }

  static List<String> labels(Notification n) {
    List<String> out = new ArrayList<>();
    // The titles are listed in action order, so index 0 is Previous and index 1 is Pause or Play.
    for (Notification.Action a : n.actions) out.add(a.title.toString());
    return out;
  }

  /** Taps a notification action or swipes the notification away: its intent reaches the service. */
  static void send(AudioPlaybackService service, PendingIntent intent) {
    // The saved intent is the one the PendingIntent would fire; startId 9 is arbitrary.
    service.onStartCommand(shadowOf(intent).getSavedIntent(), 0, 9);
  }

  /** The media notification follows the session and its play, pause and previous buttons act on it. */
  @Test
  public void mediaNotificationControlsPlayback() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AudioPlaybackService service = startService(app);
    Player player = service.player;
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    service.onStartCommand(new Intent(AudioPlaybackService.ACTION_PLAY, Uri.fromFile(wav(app.getCacheDir(), "one.wav", 8000, 1, 3000)))
        .putExtra(AudioPlaybackService.EXTRA_TITLE, "Morning call"), 0, 1);
    await(player::isPlaying, "playing");
    Notification n = shadowOf(service).getLastForegroundNotification();
    assertEquals("Morning call", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(java.util.Arrays.asList("Previous", "Pause"), labels(n));

    // Pause from the notification: it stays, now offering play, and the service leaves the foreground.
    send(service, n.actions[1].actionIntent);
    await(() -> !player.isPlaying(), "paused from the notification");
    // Once out of the foreground, the notification is read from the NotificationManager by its
    // fixed id instead.
    n = shadowOf(nm).getNotification(results.NotificationHolder.NOTIFICATION_ID);
    assertEquals(java.util.Arrays.asList("Previous", "Play"), labels(n));
    assertTrue(shadowOf(service).isForegroundStopped());

    // Index 1 now holds Play.
    send(service, n.actions[1].actionIntent);
    await(player::isPlaying, "playing again from the notification");
    pass(1500);
    assertTrue(player.getCurrentPosition() >= 1400);
    // Previous goes back to the start of the item.
    send(service, shadowOf(service).getLastForegroundNotification().actions[0].actionIntent);
    await(() -> player.getCurrentPosition() < 200 && player.isPlaying(), "back at the start");

    // A key release and an unknown key change nothing; swiping the notification away stops playback.
    service.onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)), 0, 2);
    service.onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)), 0, 3);
    pass(100);
    assertTrue(player.isPlaying());
    // deleteIntent is what the system fires when the user swipes the notification away.
    send(service, shadowOf(service).getLastForegroundNotification().deleteIntent);
    await(() -> player.getPlaybackState() == Player.STATE_IDLE, "stopped by the dismissal");
    assertNull(shadowOf(nm).getNotification(results.NotificationHolder.NOTIFICATION_ID));

    // The next item gets its own notification.
    service.onStartCommand(new Intent(AudioPlaybackService.ACTION_PLAY, Uri.fromFile(wav(app.getCacheDir(), "two.wav", 8000, 1, 1000)))
        .putExtra(AudioPlaybackService.EXTRA_TITLE, "Evening call"), 0, 4);
    await(player::isPlaying, "the second item plays");
    assertEquals("Evening call", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
  }
}
