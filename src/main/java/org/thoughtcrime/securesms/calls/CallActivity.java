package org.thoughtcrime.securesms.calls;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calls.control.CallController;
import app.ui.BaseActivity;
import callstate.CallScreenState;

import org.thoughtcrime.securesms.R;
import org.webrtc.PeerConnection;

/**
 * The call screen, shown while a call rings or runs: a ringing incoming call is accepted or
 * declined, a running one ended. It closes when the call ends.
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
        synchronized (controller) {
            if (controller.activeCall == null) {
                finish();
                return;
            }
            ((TextView) findViewById(R.id.call_name)).setText(controller.activeCallTarget.getName());
            status.setText(controller.incoming ? R.string.call_incoming : R.string.call_outgoing);
            if (!controller.incoming || controller.accepted) {
                accept.setVisibility(View.GONE);
            } else {
                end.setText(R.string.call_decline);
            }
        }
        accept.setOnClickListener(v -> {
            state.acceptCall();
            accept.setVisibility(View.GONE);
            end.setText(R.string.call_end);
        });
        end.setOnClickListener(v -> controller.endCall());
        controller.connectionState.observe(this, connection -> {
            if (connection == PeerConnection.PeerConnectionState.CONNECTED) {
                status.setText(R.string.call_connected);
            }
        });
        controller.endReason.observe(this, reason -> {
            if (reason != null && controller.activeCall == null) {
                finish();
            }
        });
    }
}
