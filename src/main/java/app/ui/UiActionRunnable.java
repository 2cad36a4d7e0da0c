/*
 * Packs several unrelated UI tasks into one Runnable whose five object slots are cast according to
 * kind. Kind 0 turns an email check result into navigation or a message. Kind 1 looks for an image
 * to suggest and, if it finds one, posts kind 2, which builds and shows a card with that image
 * above an anchor view. Any other kind chains a TaskRunnable of kind 10 onto a returned future.
 * Arguments of the wrong type for the chosen kind fail with ClassCastException when run executes.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.thoughtcrime.securesms.AAMailEmailManageActivity;
import org.thoughtcrime.securesms.AAMailEmailManageBindActivity;
import org.thoughtcrime.securesms.ConversationActivity;

import app.backup.ActivityChecks;
import app.playback.TaskRunnable;
import compat.PopupCompat;
import ui.click.ClickDispatcher;
import ui.click.DeferredAction;
import ui.click.StatsObserver;
import views.ModalProgressDialog;

public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public UiActionRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AAMailEmailManageActivity activity = (AAMailEmailManageActivity) first;
                ModalProgressDialog dialog = (ModalProgressDialog) second;
                EmailCheckResult result = (EmailCheckResult) third;
                String email = (String) fourth;
                String message = (String) fifth;
                // The progress dialog is closed first on every path, whether the check succeeded
                // or not.
                dialog.dismiss();
                // Only a successful check that found no existing account opens the bind screen,
                // passing the email as new_email with request code 1. A successful check where
                // exists is true shows a message instead.
                if (result != null && result.success && !result.exists) {
                    Intent intent = new Intent(activity, AAMailEmailManageBindActivity.class);
                    intent.putExtra("new_email", email);
                    activity.startActivityForResult(intent, 1);
                } else if (result != null && result.success) {
                    activity.showMessage("\u8d26\u53f7\u5df2\u5b58\u5728");
                } else {
                    // On failure the result's own message takes priority over the fifth argument,
                    // and a default text is used when both are empty; a null result counts as a
                    // failure.
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        message = result.message;
                    }
                    activity.showMessage(TextUtils.isEmpty(message) ? "\u90ae\u7bb1\u6821\u9a8c\u5931\u8d25" : message);
                }
                break;
            }
            case 1: {
                Uri uri = (Uri) first;
                Context context = (Context) second;
                ConversationActivity activity = (ConversationActivity) third;
                View view = (View) fourth;
                StatsObserver observer = (StatsObserver) fifth;
                try {
                    File file;
                    // A null uri skips straight to the recent-image fallback, and the fallback
                    // also runs when copying the given uri yields no file.
                    if (uri != null) {
                        file = AaMailHelper.copyToImageCache(context, uri, "clip");
                    } else {
                        file = null;
                    }
                    if (file == null) {
                        Uri uri1 = AaMailHelper.findRecentImageUri(context);
                        if (uri1 != null) {
                            file = AaMailHelper.copyToImageCache(context, uri1, "recent");
                        }
                    }
                    if (file != null) {
                        // The bitmap is decoded against 160 dp converted to pixels; if decoding
                        // returns null, the task ends without showing anything.
                        Bitmap bitmap = AaMailHelper.decodeSampledBitmap(file, AaMailHelper.dpToPx(context, 160));
                        if (bitmap != null) {
                            ActivityChecks.runOnMain(new UiActionRunnable(activity, view, file, bitmap, observer, 2));
                        }
                    }
                } catch (Throwable e) {
                    Log.w("AAMailImageHint", "hint failed: " + e);
                }
                break;
            }
            case 2: {
                Activity activity = (ConversationActivity) first;
                View view = (View) second;
                File file = (File) third;
                Bitmap bitmap = (Bitmap) fourth;
                StatsObserver observer = (StatsObserver) fifth;
                // Nothing is shown if the activity is finishing or the anchor has no window token,
                // since the popup needs an attached anchor view.
                if (!activity.isFinishing() && view.getWindowToken() != null) {
                    // Closes any card AaMailHelper still holds before the new one is built.
                    AaMailHelper.dismissPopup();
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    int padding = AaMailHelper.dpToPx(activity, 8);
                    layout.setPadding(padding, padding, padding, padding);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.WHITE);
                    drawable.setCornerRadius(AaMailHelper.dpToPx(activity, 10));
                    drawable.setStroke(1, 0x22000000);
                    layout.setBackground(drawable);
                    layout.setElevation(AaMailHelper.dpToPx(activity, 6));
                    ViewGroup group = new FrameLayout(activity);
                    TextView title = new TextView(activity);
                    title.setText("\u60a8\u53ef\u80fd\u8981\u53d1\u9001\u7684\u56fe\u7247\uff1a");
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    title.setTextColor(0xFF666666);
                    group.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
                    TextView closeButton = new TextView(activity);
                    closeButton.setText("\u00d7");
                    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    closeButton.setTextColor(0xFF999999);
                    closeButton.setPadding(AaMailHelper.dpToPx(activity, 12), 0, AaMailHelper.dpToPx(activity, 2), 0);
                    closeButton.setContentDescription("\u5173\u95ed");
                    group.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
                    layout.addView(group, new LinearLayout.LayoutParams(AaMailHelper.dpToPx(activity, 150), ViewGroup.LayoutParams.WRAP_CONTENT));
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setContentDescription("\u60a8\u53ef\u80fd\u8981\u53d1\u9001\u7684\u56fe\u7247");
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AaMailHelper.dpToPx(activity, 150), AaMailHelper.dpToPx(activity, 200));
                    params.topMargin = AaMailHelper.dpToPx(activity, 6);
                    layout.addView(imageView, params);
                    // Passing false makes the window non-focusable, so it does not take input
                    // focus from the screen behind it.
                    PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    // From Android Q on, the window gets PopupCompat's flags and is not
                    // outside-touchable; on older versions it is outside-touchable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        PopupCompat.applyPlatformFlags(window);
                        window.setOutsideTouchable(false);
                    } else {
                        window.setOutsideTouchable(true);
                    }
                    window.setElevation(AaMailHelper.dpToPx(activity, 6));
                    closeButton.setOnClickListener(new ClickActionHandler(0));
                    imageView.setOnClickListener(new ClickDispatcher(4, observer, file));
                    // Measuring with UNSPECIFIED gives the card's natural size, which the position
                    // math below needs before the card is shown.
                    layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int anchorX = location[0];
                    // Aligns the card's right edge with the anchor's. For an anchor at x 900 that
                    // is 100 px wide and a 330 px card: 900 + 100 - 330 = 670. An anchor at x 100
                    // would give -130, which the clamp below raises to 8 dp.
                    int popupX = view.getWidth() + anchorX - layout.getMeasuredWidth();
                    // Places the card 6 dp above the anchor. At y 1500 with a 500 px card and 6 dp
                    // = 12 px, popupY is 1500 - 500 - 12 = 988. A negative result is clamped to 0.
                    int popupY = location[1] - layout.getMeasuredHeight() - AaMailHelper.dpToPx(activity, 6);
                    try {
                        window.showAtLocation(view, Gravity.NO_GRAVITY, Math.max(AaMailHelper.dpToPx(activity, 8), popupX), Math.max(0, popupY));
                        // Stored only after showAtLocation returns, so a card that threw while
                        // showing is never kept as the current popup.
                        AaMailHelper.popupWindow = window;
                        // Posts DeferredAction kind 16 for this window through the anchor view, to
                        // run 30000 ms later.
                        view.postDelayed(new DeferredAction(window, 16), 30000L);
                        Log.i("AAMailImageHint", "card shown");
                    } catch (Throwable e) {
                        Log.w("AAMailImageHint", "show: " + e);
                    }
                }
                break;
            }
            default: {
                J5.u_2 parseResult = (J5.u_2) first;
                z1.e_2 source = (z1.e_2) second;
                AtomicBoolean flag = (AtomicBoolean) third;
                z1.f_2 result = (z1.f_2) fourth;
                AtomicBoolean otherFlag = (AtomicBoolean) fifth;
                // Calls run on the second slot and attaches a TaskRunnable of kind 10 to what it
                // returns, carrying the other four slots and using DirectExecutor.INSTANCE.
                source.run().addListener(new TaskRunnable(parseResult, flag, result, otherFlag, 10), util.concurrent.DirectExecutor.INSTANCE);
                break;
            }
        }
    }
}
