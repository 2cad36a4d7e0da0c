/*
 * Shows a floating dice bubble over each resumed app screen while a game message is recorded, and
 * leaves that game automatically once the user has been away from it for five minutes. The
 * recorded account id, message id and leave time live both in fields and in SharedPreferences, so
 * the constructor restores them and resetGame clears both together. onActivityResumed builds the
 * bubble and wires its touch listener, reposition task and delayed fade, and onActivityPaused
 * tears it down. checkAutoExit and armAutoExit share the main-looper handler and exitRunnable to
 * time the away period.
 */
package app.ui;

import app.tasks.BubbleHideTask;
import accounts.AccountHolder;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.backup.BubbleRepositionTask;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.WebxdcActivity;

public final class GameBubble implements Application.ActivityLifecycleCallbacks {

    private static final String PREFS = "aa_game_bubble";
    private static final String PREF_ACC = "acc";
    private static final String PREF_MSG = "msg";
    private static final String PREF_LEFT_AT = "leftAt";

    /**
     * Five minutes; armAutoExit computes its delay from this.
     */
    private static final long AUTOEXIT_MS = 5 * 60 * 1000L;

    public final ApplicationContext appContext;
    public final SharedPreferences prefs;

    /**
     * Zero in msgId means no game is recorded, and most paths return early on it.
     */
    public int accountId, msgId;
    /**
     * Wall-clock time the user left the game; zero or below means no away period is being timed.
     */
    public long leftAtMillis;

    /**
     * Bound to the main looper, so the fade and exit tasks it runs may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BubbleHideTask fadeRunnable = new BubbleHideTask(this, 11);
    public FrameLayout bubbleLayout;
    public View badgeView;
    public Activity currentActivity;

    public final ExitTask exitRunnable = new ExitTask(this, 0);
    public TextView diceView;
    /**
     * When true, onActivityResumed shows no bubble and checkAutoExit does nothing.
     */
    public boolean disabled = false;

    public static GameBubble instance;

    public GameBubble(ApplicationContext appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        accountId = prefs.getInt(PREF_ACC, 0);
        msgId = prefs.getInt(PREF_MSG, 0);
        leftAtMillis = prefs.getLong(PREF_LEFT_AT, 0);
        // A separate ExitTask instance, not exitRunnable, so the removeCallbacks calls on
        // exitRunnable cannot cancel this first post.
        handler.post(new ExitTask(this, 0));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // Recorded before every early return so onActivityPaused can match this activity even when
        // no bubble was drawn.
        currentActivity = activity;

        // No bubble is drawn over the game screen itself.
        if (activity instanceof WebxdcActivity) return;
        if (disabled) return;

        if (msgId == 0) {
            return;
        }

        if (checkAutoExit()) {
            return;
        }

        // A recorded message that no longer checks out clears the saved state instead of showing a
        // bubble.
        if (!hasValidGameMsg()) {
            resetGame();
            return;
        }

        // Drops any bubble still attached from an earlier screen, so only one bubble exists at a
        // time.
        removeBubble();

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // The bubble needs a FrameLayout parent for its gravity-based layout params; other content
        // views get no bubble.
        if (!(contentView instanceof FrameLayout)) return;
        FrameLayout decorView  = (FrameLayout) contentView;
        // At density 2.0 the bubble is 112 px wide with a 16 px margin.
        int size = dp(56);
        int margin = dp(8);

        FrameLayout frame = new FrameLayout(activity);
        frame.setTag("aa_game_bubble_view");

        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{0xFFF0543F, 0xFFC8261A});
        bg.setShape(GradientDrawable.OVAL);
        bg.setStroke(dp(2), 0xFFF5C24B);
        frame.setBackground(bg);
        frame.setElevation(dp(8));
        frame.setContentDescription("\u8FD4\u56DE\u5927\u8BDD\u9AB0");

        TextView dice = new TextView(activity);
        dice.setText("\uD83C\uDFB2");
        dice.setTextSize(26);
        dice.setGravity(Gravity.CENTER);
        frame.addView(dice, new FrameLayout.LayoutParams(
                size, size, Gravity.CENTER));

        View badge = new View(activity);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setShape(GradientDrawable.OVAL);
        badgeBg.setColor(0xFFFFD54A);
        badgeBg.setStroke(dp(2), Color.WHITE);
        badge.setBackground(badgeBg);
        badge.setVisibility(View.GONE);
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
                dp(14), dp(14), Gravity.TOP | Gravity.END);
        badgeLp.topMargin = dp(1);
        badgeLp.rightMargin = dp(1);
        frame.addView(badge, badgeLp);

        CircularProgressView ring = new CircularProgressView(activity, dp(3));
        ring.setVisibility(View.GONE);
        frame.addView(ring, new FrameLayout.LayoutParams(
                size, size, Gravity.CENTER));

        // Added at the top-left corner first; the BubbleRepositionTask posted to the content view
        // moves it later.
        decorView.addView(frame, new FrameLayout.LayoutParams(
                size, size, Gravity.TOP | Gravity.START));
        bubbleLayout = frame;
        badgeView = badge;

        final FrameLayout fFrame = frame;
        final FrameLayout fDecor = decorView;
        decorView.post(new BubbleRepositionTask(this, fFrame, fDecor, size, margin));

        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        frame.setOnTouchListener(new GameBubbleTouchListener(this, ring, frame, activity, touchSlop, fDecor, size, margin));
        updateBadge();
        // Cancelling before re-posting leaves one fade pending, firing 2.5 s after the latest
        // resume.
        handler.removeCallbacks(fadeRunnable);
        handler.postDelayed(fadeRunnable, 2500);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause from an activity other than the tracked one leaves the bubble alone.
        if (currentActivity == activity) {
            removeBubble();
            currentActivity = null;
        }
    }

    // Schedules the exit check for when the away time runs out.
    public void armAutoExit() {
        handler.removeCallbacks(exitRunnable);
        // Nothing is timed without a leave time or a game.
        if (leftAtMillis <= 0 || msgId == 0) return;
        long remaining = AUTOEXIT_MS - (System.currentTimeMillis() - leftAtMillis);
        // Example: leaving 120 s ago gives remaining 180000 ms and a delay of 180050 ms. Leaving
        // 400 s ago makes remaining negative, so the delay is 50 ms and the check runs almost at
        // once. The pad puts the firing just past the deadline.
        long delay = Math.max(0, remaining) + 50;
        handler.postDelayed(exitRunnable, delay);
        Log.i("AAGameBubble", "autoexit armed: msg=" + msgId
                + " in " + (Math.max(0, remaining) / 1000) + "s");
    }

    // Leaves the game once the user was away for AUTOEXIT_MS; returns true if the game was left.
    public boolean checkAutoExit() {
        if (msgId == 0 || leftAtMillis <= 0 || disabled) return false;
        long elapsed = System.currentTimeMillis() - leftAtMillis;
        // Still within the window, so the timer is re-armed and the game kept.
        if (elapsed < AUTOEXIT_MS) {
            armAutoExit();
            return false;
        }
        Log.i("AAGameBubble", "autoexit fire: msg=" + msgId
                + " away=" + (elapsed / 1000) + "s");
        if (!hasValidGameMsg()) {
            resetGame();
            return true;
        }
        int savedAcc = accountId, savedMsg = msgId;
        openGameWebView(savedAcc, savedMsg);
        WebxdcActivity.closeWebxdc(savedAcc, savedMsg);
        // With a bubble on screen, it shrinks and fades over 160 ms before ExitTask kind 1 runs;
        // without one, the state is reset at once.
        if (bubbleLayout != null) {
            bubbleLayout.animate()
                    .scaleX(0f).scaleY(0f).alpha(0f)
                    .setDuration(160)
                    .withEndAction(new ExitTask(this, 1))
                    .start();
        } else {
            resetGame();
        }
        Toast.makeText(appContext, "\u5DF2\u79BB\u5F00\u8D85\u8FC75\u5206\u949F\uFF0C\u5DF2\u9000\u51FA\u5927\u8BDD\u9AB0", Toast.LENGTH_LONG).show();
        return true;
    }


    /**
     * Fields are zeroed and the pending exit check cancelled before the asynchronous preference
     * write, so callers see the cleared state immediately.
     */
    public void resetGame() {
        accountId = 0;
        msgId = 0;
        leftAtMillis = 0;
        handler.removeCallbacks(exitRunnable);
        prefs.edit()
                .remove(PREF_ACC)
                .remove(PREF_MSG)
                .remove(PREF_LEFT_AT)
                .apply();
        removeBubble();
    }

    /**
     * True when the centres of the bubble and the dice view are closer than 64 dp; with no dice
     * view there is nothing to overlap. At density 2, centres 100 px apart are under 128 px, so
     * they overlap.
     */
    public static boolean isOverlappingDice(GameBubble gb, FrameLayout frame) {
        if (gb.diceView == null) {
            return false;
        }
        float bx = frame.getX() + frame.getWidth() / 2f;
        float by = frame.getY() + frame.getHeight() / 2f;
        float dx = gb.diceView.getX() + gb.diceView.getWidth() / 2f;
        float dy = gb.diceView.getY() + gb.diceView.getHeight() / 2f;
        return Math.hypot(bx - dx, by - dy) < gb.dp(64);
    }

    /**
     * Converts dp to pixels with rounding; dp(56) at density 2.75 gives 154.
     */
    public int dp(float v) {
        return Math.round(v * appContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Works with nothing shown: each view is detached only if it still has a ViewGroup parent, and
     * the references are cleared either way.
     */
    public void removeBubble() {
        handler.removeCallbacks(fadeRunnable);
        removeDiceView();
        if (bubbleLayout != null) {
            if (bubbleLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) bubbleLayout.getParent()).removeView(bubbleLayout);
            }
        }
        bubbleLayout = null;
        badgeView = null;
    }

    public void removeDiceView() {
        if (diceView != null) {
            if (diceView.getParent() instanceof ViewGroup) {
                ((ViewGroup) diceView.getParent()).removeView(diceView);
            }
        }
        diceView = null;
    }

    /**
     * Keeps y between 72 dp from the top and 96 dp above the bottom. At density 2 with parentH
     * 1000 and size 112, the range is 144 to 696. With parentH 300 the upper bound falls to -4 and
     * is raised to 144, so every y becomes 144.
     */
    public float clampBubbleY(float y, int parentH, int size) {
        float min = dp(72);
        float max = parentH - size - dp(96);
        if (max < min) max = min;
        if (y < min) y = min;
        if (y > max) y = max;
        return y;
    }

    /**
     * Valid only if the current account matches the recorded one and the message loads, is ok, has
     * the same id and passes GameMsgCheck. Any thrown error also counts as invalid.
     */
    public boolean hasValidGameMsg() {
        try {
            DcContext dcContext = AccountHolder.get(appContext);
            if (dcContext == null) {
                return false;
            }
            if (dcContext.getAccountId() != accountId) {
                return false;
            }
            DcMsg msg = dcContext.getMsg(msgId);
            return msg != null && msg.isOk() && msg.getId() == msgId
                    && GameMsgCheck.isValid(msg);
        } catch (Throwable t) {
            return false;
        }
    }

    public void updateBadge() {
        if (badgeView == null) return;
        // Stays false when anything in the lookup throws, for example on a null context or
        // message, so the badge is hidden on failure.
        boolean fresh = false;
        try {
            DcContext dcContext = AccountHolder.get(appContext);
            DcMsg msg = dcContext.getMsg(msgId);
            fresh = dcContext.getFreshMsgCount(msg.getChatId()) > 0;
        } catch (Throwable t) {
        }
        badgeView.setVisibility(fresh ? View.VISIBLE : View.GONE);
    }

    // Loads the game scripts into an off-screen WebView.
    public void openGameWebView(final int accountId, final int msgId) {
        // Any failure reading the blobs, updates or names logs a warning and returns before a
        // WebView is created.
        String sha256Js;
        String gameJs;
        String selfAddr;
        String infoMsg;
        String selfName;
        String updates;
        try {
            DcContext dc = AccountHolder.get(appContext);
            DcMsg msg = dc.getMsg(msgId);
            sha256Js = new String(msg.getWebxdcBlob("sha256.js"), "UTF-8");
            gameJs   = new String(msg.getWebxdcBlob("game.js"),   "UTF-8");
            updates  = dc.getWebxdcStatusUpdates(msgId, 0);
            selfAddr = msg.getWebxdcInfo().optString("self_addr");
            infoMsg  = msg.getWebxdcInfo().optString("summary", "");
            selfName = dc.getName();
        } catch (Throwable t) {
            Log.w("AAGameBubble", "quit: cannot read game", t);
            return;
        }

        // Built on the application context and never added to a window; GameWebViewClient receives
        // the scripts, status updates, names and ids.
        final WebView wv = new WebView(appContext);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new GameWebViewClient(this, sha256Js, gameJs, updates, selfAddr, infoMsg,
                selfName, accountId, msgId));

        String rootUrl = UrlBuilder.join(
                new StringBuilder("https://acc").append(accountId).append("-msg"), msgId, ".localhost/");
        // Only an empty page is loaded under that base URL; the game code itself is handed to the
        // client.
        wv.loadDataWithBaseURL(rootUrl,
                "<html><body></body></html>", "text/html", "UTF-8", null);
    }

}
