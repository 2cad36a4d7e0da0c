/*
 * Keeps a game webxdc running when the user leaves it and records it in the shared GameBubble. On
 * stop, it saves the account, the message id and the leave time to the bubble and to its
 * preferences, then arms the automatic exit. When the same game resumes, the leave time is
 * cleared. An exit or finish resets the bubble instead of recording the game.
 */
package org.thoughtcrime.securesms;


import app.ui.GameBubble;

/** A game webxdc app: it stays alive when left, and the floating game bubble remembers it until the user returns or exits. */
public class AAGameActivity extends WebxdcActivity {
    @Override
    public boolean keepsGameAlive() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        GameBubble bubble = GameBubble.instance;
        if (bubble != null && bubble.msgId == appMessage.getId()) {
            // A leave time of 0 marks the game as in front, both in memory and in the preferences.
            bubble.leftAtMillis = 0;
            bubble.prefs.edit().putLong("leftAt", 0).apply();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GameBubble bubble = GameBubble.instance;
        if (bubble == null) return;
        if (exitRequested || isFinishing()) {
            // Only a bubble that holds this very message is reset.
            if (bubble.msgId == appMessage.getId()) bubble.resetGame();
            return;
        }
        bubble.accountId = accountId;
        bubble.msgId = appMessage.getId();
        bubble.leftAtMillis = System.currentTimeMillis();
        bubble.prefs.edit().putInt("acc", accountId).putInt("msg", bubble.msgId).putLong("leftAt", bubble.leftAtMillis).apply();
        bubble.armAutoExit();
    }
}
