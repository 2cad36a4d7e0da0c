package org.thoughtcrime.securesms.calls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.calls.control.CallController;
import app.calls.webrtc.CallMediaSession;

import org.webrtc.PeerConnection;

/**
 * Runs while a call is set up or in progress. It holds the call's media session and reports
 * failures and connection states to the call controller; an outgoing call sends its offer as soon
 * as the service starts.
 */
public class CallService extends Service {
    private static final String TAG = "CallService";

    public CallController callController;
    public CallMediaSession mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        callController = CallController.getInstance(this);
        mediaSession = new CallMediaSession(this, callController.video);
        callController.onServiceStarted(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean outgoing;
        synchronized (callController) {
            outgoing = callController.callAccount != null && !callController.incoming;
        }
        if (outgoing && mediaSession.peerConnection == null) {
            mediaSession.startOffer();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCallFailed(String reason) {
        Log.e(TAG, "Call failed: " + reason);
        callController.failCall(reason);
    }

    public void onConnectionStateChanged(PeerConnection.PeerConnectionState state) {
        Log.i(TAG, "onConnectionStateChanged: " + state);
        callController.connectionState.postValue(state);
        if (state == PeerConnection.PeerConnectionState.FAILED) {
            callController.failCall("Connection failed");
        }
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        callController.onServiceStopped(this);
        super.onDestroy();
    }
}
