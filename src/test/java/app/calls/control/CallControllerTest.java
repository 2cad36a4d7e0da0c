/*
 * Runs whole calls between two configured accounts under Robolectric. A test-side WebRTC peer
 * (Caller) plays Alice's device: it builds offers or answers, opens two pre-negotiated data
 * channels and records every string they deliver. Bob's side is reached through CallController and
 * through the CallService and CallActivity intents that the shadowed Application recorded, which
 * the helpers consume in order. Progress is polled with await, which keeps idling the main looper,
 * and with logged, which scans the shadow log, so a step only counts once its effect is visible.
 */
package app.calls.control;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.ui.TestAccounts;
import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.calls.CallActivity;
import org.thoughtcrime.securesms.calls.CallService;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice's device calls Bob, who answers on the call screen; ICE, mute states, stats, hang-up; Bob calls back from the chat. */
@RunWith(RobolectricTestRunner.class)
public class CallControllerTest {
  @After
  public void stopServer() {
    // Runs after every test, even a failing one, so a server left running by a test does not carry
    // over into the next.
    server.AppServer.stop();
  }

  /** Alice's device on the in-process WebRTC: its connection and what its channels receive. */
  static class Caller implements PeerConnection.Observer, SdpObserver, DataChannel.Observer {
    /**
     * Filled from peer-connection callbacks while await conditions read it on the test thread,
     * hence a thread-safe list.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Null until the first connection change; volatile because the callback thread writes it and
     * the test thread polls it.
     */
    volatile PeerConnection.PeerConnectionState state;
    /**
     * Must be set before channel or createOffer is called, since both the helper and
     * onCreateSuccess use it.
     */
    PeerConnection pc;
    public void onIceCandidate(IceCandidate candidate) {}
    public void onIceGatheringChange(PeerConnection.IceGatheringState s) {}
    public void onConnectionChange(PeerConnection.PeerConnectionState s) { state = s; }
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {}
    /**
     * Serves both offers and answers; setting the local description is what starts candidate
     * gathering.
     */
    public void onCreateSuccess(SessionDescription offer) { pc.setLocalDescription(this, offer); }
    public void onSetSuccess() {}
    public void onCreateFailure(String error) {}
    public void onSetFailure(String error) {}
    public void onBufferedAmountChange(long amount) {}
    public void onStateChange() {}
    /**
     * Stores every message as UTF-8 text, whatever its binary flag says.
     */
    public void onMessage(DataChannel.Buffer buffer) { received.add(StandardCharsets.UTF_8.decode(buffer.data).toString()); }

    DataChannel channel(String label, int id) {
      DataChannel.Init init = new DataChannel.Init();
      // A negotiated channel opens without an in-band handshake, so it pairs only with a channel
      // on the other peer that has the same id.
      init.negotiated = true;
      init.id = id;
      DataChannel channel = pc.createDataChannel(label, init);
      channel.registerObserver(this);
      return channel;
    }
  }

  static void send(DataChannel channel, String text) {
    // send returns false when the channel is not open, so a send made too early fails the test
    // right here.
    assertTrue(channel.send(new DataChannel.Buffer(StandardCharsets.UTF_8.encode(text), false)));
  }

  static void await(String what, BooleanSupplier done) throws InterruptedException {
    // Up to 500 rounds of 20 ms, about ten seconds; idling the main looper each round lets posted
    // UI and LiveData work run.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    // Checked once more so that a timeout fails with the given label.
    assertTrue(what, done.getAsBoolean());
  }

  static boolean logged(String text) {
    // Matches any message logged so far, so a line logged in an earlier step also counts.
    return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
  }

  static void configure(DcContext dc, String addr) throws InterruptedException {
    // The address must exist on the test server with this password before the core logs in.
    TestAccounts.register(addr, "secret-pass");
    dc.setConfig("addr", addr);
    dc.setConfig("mail_pw", "secret-pass");
    dc.configure();
    // configure runs in the background; isConfigured reports 1 once it has finished.
    await("configured", () -> dc.isConfigured() == 1);
  }

  private Application app;
  private DcContext bob;
  private DcContext alice;
  private int aliceChat;
  private int bobChat;

  /** Bob's account is the app's selected one; Alice's, in the same app, plays her device. */
  @Before
  public void twoAccounts() throws InterruptedException {
    app = RuntimeEnvironment.getApplication();
    DcAccounts accounts = ApplicationContext.dcAccounts;
    bob = AccountHolder.getContext(app);
    alice = accounts.getAccount(accounts.addAccount());
    // Adding Alice's account must not move the selection; Bob stays selected, which is the account
    // whose events the app handles.
    accounts.selectAccount(bob.getAccountId());
    configure(bob, "bob@mail.example");
    configure(alice, "alice@mail.example");
    // Each side gets a chat with the other; aliceChat is used to place calls and bobChat to open
    // Bob's chat screen.
    aliceChat = alice.createChatByContactId(alice.createContact("bob@mail.example", "Bob"));
    bobChat = bob.createChatByContactId(bob.createContact("alice@mail.example", "Alice"));
  }

  @Test
  public void callIsAnsweredMutedMeasuredHungUpAndReturned() throws Exception {
    Caller caller = new Caller();
    PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    // No ICE servers are given, so only host candidates are gathered, which matches the host/udp
    // pair checked in the stats.
    caller.pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), caller);
    DataChannel ice = caller.channel("iceTrickling", 1);
    DataChannel muted = caller.channel("mutedState", 2);
    caller.pc.addTrack(factory.createAudioTrack("audio0", factory.createAudioSource(new MediaConstraints())),
        Collections.singletonList("stream0"));
    caller.pc.createOffer(caller, new MediaConstraints());
    // Waiting for end-of-candidates puts all of Alice's candidates inside the offer, so Bob can
    // reach her without her trickling.
    await("offer gathered", () -> caller.pc.getLocalDescription() != null
        && caller.pc.getLocalDescription().description.contains("a=end-of-candidates"));
    AccountHolder.getRpc(app).placeOutgoingCall(alice.getAccountId(), aliceChat, caller.pc.getLocalDescription().description);

    // Bob's app rings: the call service starts and the call screen offers Accept; Bob accepts
    CallController controller = CallController.getInstance(app);
    // callAccount switches to Bob's context only once the incoming call has reached the
    // controller.
    await("ringing", () -> controller.callAccount == bob);
    assertEquals(bobChat, controller.callChat.getId());
    // The shadow only records the service intent, so the helper has to create and start the
    // service itself.
    ServiceController<CallService> service = startedService(app);
    CallActivity screen = callScreen(app, "Alice", "Incoming call", "Decline");
    click(screen, R.id.call_accept);
    // The answer counts as sent only when Bob's local description is complete and the core has
    // logged sending it.
    await("answered", () -> service.get().mediaSession.localDescriptionReady && logged("Answer sent for call"));

    // Alice's core hands her the answer (her events are not the selected account's, so the test plays them)
    String answer = service.get().mediaSession.peerConnection.getLocalDescription().description;
    // From here the connection can form, which the call screen then shows as Connected.
    caller.pc.setRemoteDescription(caller, new SessionDescription(SessionDescription.Type.ANSWER, answer));
    await("connected", () -> "Connected".equals(text(screen, R.id.call_status)));
    assertEquals("End call", text(screen, R.id.call_end));
    // Bob trickles candidates as JSON over the channel and ends with the text null, so both kinds
    // of message must arrive.
    await("Bob's candidates trickled", () -> caller.received.contains("null")
        && caller.received.stream().anyMatch(m -> m.contains("\"candidate\":\"candidate:")));
    // Sent on the iceTrickling channel; the test only checks that Bob's app logs receiving it.
    send(ice, "{\"sdpMid\":\"0\",\"sdpMLineIndex\":0,\"candidate\":\"candidate:1 1 udp 1 127.0.0.1 1 typ host\"}");
    await("Alice's candidate taken", () -> logged("Received ICE candidate: {\"sdpMid\""));

    // mute states cross in both directions; a message missing a field changes nothing
    await("Bob's state", () -> caller.received.contains("{\"audioEnabled\":true,\"videoEnabled\":false}"));
    // The button label flips to Unmute at once, while the new state reaches Alice asynchronously.
    click(screen, R.id.call_mute);
    assertEquals("Unmute", text(screen, R.id.call_mute));
    await("Bob muted", () -> caller.received.contains("{\"audioEnabled\":false,\"videoEnabled\":false}"));
    click(screen, R.id.call_mute);
    // Checks the last message rather than using contains, because the unmuted string already
    // arrived before muting.
    await("Bob unmuted", () -> caller.received.get(caller.received.size() - 1).equals("{\"audioEnabled\":true,\"videoEnabled\":false}"));
    assertEquals("Mute", text(screen, R.id.call_mute));
    // Without videoEnabled the message fails to parse and the remote values stay null.
    send(muted, "{\"audioEnabled\":false}");
    await("dropped", () -> logged("Failed to parse muted state JSON"));
    assertNull(controller.remoteAudioEnabled.getValue());
    send(muted, "{\"audioEnabled\":false,\"videoEnabled\":true}");
    await("Alice muted", () -> Boolean.FALSE.equals(controller.remoteAudioEnabled.getValue()));
    assertEquals(Boolean.TRUE, controller.remoteVideoEnabled.getValue());
    // The notice shows for muted audio; the next message turns audio back on while leaving video
    // off, and that hides it.
    assertEquals("Alice has muted the microphone", text(screen, R.id.call_remote_state));
    send(muted, "{\"audioEnabled\":true,\"videoEnabled\":false}");
    await("Alice unmuted", () -> screen.findViewById(R.id.call_remote_state).getVisibility() == View.GONE);

    // stats are logged every ten seconds
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    // Advancing the looper clock ten seconds fires the stats task; the expected line shows a
    // succeeded host-to-host UDP pair.
    await("stats", () -> logged("pair[local=host/udp remote=host/udp state=succeeded]"));

    // Bob hangs up on the call screen: the service stops, the screen closes, Alice's connection drops
    click(screen, R.id.call_end);
    // The click only asks for the stop; the shadow records it, so the service is then destroyed by
    // hand.
    assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    service.destroy();
    // Bob closing his connection is what makes Alice's peer report DISCONNECTED.
    await("Alice disconnected", () -> caller.state == PeerConnection.PeerConnectionState.DISCONNECTED);
    assertEquals("Call ended", controller.endReason.getValue());
    // callAccount is cleared, so the controller can take the next call.
    assertNull(controller.callAccount);
    assertTrue(screen.isFinishing());

    // Bob calls back from the chat's menu: his app offers, Alice's device answers through her core, the call connects
    ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", bobChat)).setup().get();
    menu(chat, "Call");
    CallService second = startedService(app).get();
    CallActivity calling = callScreen(app, "Alice", "Calling…", "End call");
    menu(chat, "Call");
    // A second Call tap while calling must not start another service.
    assertNull("one call at a time", shadowOf(app).getNextStartedService());
    await("offer placed", () -> logged("Offer sent, call"));
    // The call message is taken to be the last message in Alice's chat.
    int[] aliceMsgs = alice.getChatMsgs(aliceChat, 0, 0);
    Caller callee = new Caller();
    callee.pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), callee);
    // Both channels are created before the offer is applied, so the negotiated ids match Bob's.
    callee.channel("iceTrickling", 1);
    callee.channel("mutedState", 2);
    callee.pc.setRemoteDescription(callee, new SessionDescription(SessionDescription.Type.OFFER,
        second.mediaSession.peerConnection.getLocalDescription().description));
    callee.pc.createAnswer(callee, new MediaConstraints());
    await("answer gathered", () -> callee.pc.getLocalDescription() != null);
    // Alice's answer goes through her core, which passes it on to Bob's app.
    AccountHolder.getRpc(app).acceptIncomingCall(alice.getAccountId(), aliceMsgs[aliceMsgs.length - 1],
        callee.pc.getLocalDescription().description);
    await("connected back", () -> callee.state == PeerConnection.PeerConnectionState.CONNECTED
        && "Connected".equals(text(calling, R.id.call_status)));

    // Alice's device ends the call: Bob's call ends and its screen closes
    AccountHolder.getRpc(app).endCall(alice.getAccountId(), aliceMsgs[aliceMsgs.length - 1]);
    await("ended by Alice", () -> calling.isFinishing());
    // An end that comes from the other side gives a different reason from Bob's own hang-up above.
    assertEquals("Call ended by the other side", controller.endReason.getValue());
    assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
  }

  /** Bob declines a ringing call on the call screen; the call ends in his app and in the core, for both sides. */
  @Test
  public void aDeclinedCallEndsOnBothSides() throws Exception {
    List<Integer> ended = new CopyOnWriteArrayList<>();
    // data1 of the ended event is the call's message id, compared with the id saved below.
    AccountHolder.getEventCenter(app).addListener(DcContext.DC_EVENT_CALL_ENDED, event -> ended.add(event.getData1Int()));

    // A bare SDP body is enough here, since this call is declined and never connects.
    AccountHolder.getRpc(app).placeOutgoingCall(alice.getAccountId(), aliceChat, "v=0\r\n");
    CallController controller = CallController.getInstance(app);
    await("ringing", () -> controller.callAccount == bob);
    // Read before declining, because declining clears the controller's call state.
    int call = controller.callMessageId;
    startedService(app);
    CallActivity screen = callScreen(app, "Alice", "Incoming call", "Decline");
    // On an incoming call the end button is the one labelled Decline.
    click(screen, R.id.call_end);
    assertTrue(screen.isFinishing());
    assertNull(controller.callAccount);
    assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    // The core reports the call as ended for the same message id.
    await("the core ended the call", () -> ended.contains(call));
  }

  static ServiceController<CallService> startedService(Application app) {
    // Takes the next recorded service start and fails if it is not CallService.
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(CallService.class.getName(), start.getComponent().getClassName());
    return Robolectric.buildService(CallService.class, start).create().startCommand(0, 1);
  }

  /** The call screen the app opened, showing the other side, the call's state and its end button. */
  static CallActivity callScreen(Application app, String name, String status, String end) {
    // Takes the next recorded activity start, so calls must follow the order in which the app
    // opened screens.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
    CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    assertEquals(name, text(screen, R.id.call_name));
    assertEquals(status, text(screen, R.id.call_status));
    assertEquals(end, text(screen, R.id.call_end));
    // Accept is shown only for incoming calls, recognised by an end button labelled Decline.
    assertEquals("Decline".equals(end) ? View.VISIBLE : View.GONE, screen.findViewById(R.id.call_accept).getVisibility());
    return screen;
  }

  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  static void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
    // Idling the looper lets work posted by the click handler finish before the caller asserts.
    ShadowLooper.idleMainLooper();
  }

  /** Taps the chat menu's item with this title. */
  public static void menu(ConversationActivity chat, String title) {
    chat.findViewById(R.id.menu_button).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    for (int i = 0; i < popup.getMenu().size(); i++) {
      if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
        // Calls the listener the chat installed, as tapping that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    // Reached only when no item carries the title.
    throw new AssertionError("no menu item " + title);
  }
}
