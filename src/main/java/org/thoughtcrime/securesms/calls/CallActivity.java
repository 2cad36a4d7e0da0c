/*
 * Builds the screen from the call controller's state while holding the controller's lock, then
 * attaches click handlers and LiveData observers. The observers are tied to this activity's
 * lifecycle, so they are removed when it is destroyed. Accept, mute and end act on the controller,
 * and the observers only update text or close the screen.
 */
package org.thoughtcrime.securesms.calls;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.calls.control.CallController;
import app.ui.BaseActivity;
import callstate.CallScreenState;

import org.thoughtcrime.securesms.R;
import org.webrtc.PeerConnection;

/**
 * The call screen, shown while a call rings or runs: a ringing incoming call is accepted or
 * declined, a running one muted or ended; a line tells when the other side muted its microphone
 * or, in a video call, turned its camera off. It closes when the call ends.
 */
public class CallActivity extends BaseActivity {
    public CallScreenState state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_activity);
        CallController controller = CallController.getInstance(this);
        state = new CallScreenState(controller);
        TextView status = findViewById(R.id.call_status);
        Button accept = findViewById(R.id.call_accept);
        Button end = findViewById(R.id.call_end);
        Button mute = findViewById(R.id.call_mute);
        // CallService also reads callAccount and incoming under this lock, so the fields are read
        // as one consistent picture. A null callAccount means there is no call, and the screen
        // closes at once.
        synchronized (controller) {
            if (controller.callAccount == null) {
                finish();
                return;
            }
            ((TextView) findViewById(R.id.call_name)).setText(controller.callChat.getName());
            status.setText(controller.incoming ? R.string.call_incoming : R.string.call_outgoing);
            // Accept is hidden for outgoing or already-accepted calls. A ringing incoming call
            // turns end into decline and hides mute until it is accepted.
            if (!controller.incoming || controller.accepted) {
                accept.setVisibility(View.GONE);
            } else {
                end.setText(R.string.call_decline);
                mute.setVisibility(View.GONE);
            }
        }
        // After accepting, the buttons switch to the layout of a running call.
        accept.setOnClickListener(v -> {
            state.acceptCall();
            accept.setVisibility(View.GONE);
            mute.setVisibility(View.VISIBLE);
            end.setText(R.string.call_end);
        });
        end.setOnClickListener(v -> controller.endCall());
        mute.setOnClickListener(v -> {
            CallService service = controller.callService;
            // Does nothing while no call service is running.
            if (service == null) return;
            // Mutes or unmutes the microphone; the camera stays as it is.
            boolean unmute = !service.mediaSession.localAudioTrack.enabled();
            controller.setLocalMediaEnabled(unmute, service.mediaSession.localVideoTrack.enabled());
            // The label shows the next action: right after unmuting it offers mute.
            mute.setText(unmute ? R.string.call_mute : R.string.call_unmute);
        });
        TextView remote = findViewById(R.id.call_remote_state);
        // One observer serves both LiveData values. It ignores the value it is passed and rereads
        // both, so a change to either one rebuilds the whole text. Only an explicit FALSE counts;
        // a value not yet set shows nothing. Example: in a video call with both FALSE, two lines
        // are shown.
        Observer<Boolean> remoteState = enabled -> {
            String name = controller.callChat == null ? "" : controller.callChat.getName();
            StringBuilder text = new StringBuilder();
            if (Boolean.FALSE.equals(controller.remoteAudioEnabled.getValue())) text.append(getString(R.string.call_remote_muted, name));
            if (controller.video && Boolean.FALSE.equals(controller.remoteVideoEnabled.getValue())) {
                text.append(text.length() > 0 ? "\n" : "").append(getString(R.string.call_remote_camera_off, name));
            }
            remote.setText(text);
            remote.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        };
        controller.remoteAudioEnabled.observe(this, remoteState);
        controller.remoteVideoEnabled.observe(this, remoteState);
        controller.connectionState.observe(this, connection -> {
            // Only CONNECTED changes the status; other states leave the text as it is.
            if (connection == PeerConnection.PeerConnectionState.CONNECTED) {
                status.setText(R.string.call_connected);
            }
        });
        controller.endReason.observe(this, reason -> {
            // Closes only when an end reason is set and the controller no longer holds a call
            // account.
            if (reason != null && controller.callAccount == null) {
                finish();
            }
        });
    }
}
