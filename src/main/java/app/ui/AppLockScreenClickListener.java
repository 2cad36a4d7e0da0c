/*
 * Handles clicks on the app-lock screen's controls with one listener class, where actionId picks
 * the action. Id 0 forwards to the activity's primary-button handler. Id 1 finishes the activity
 * with result 7001. Id 2 builds the delete-second-password page in code and swaps it in as the
 * content view. That page's close button gets a new listener with id 3, which falls into the
 * default branch, clears deletePageShown and restores the main content.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.thoughtcrime.securesms.AAMailAppLockActivity;

public final class AppLockScreenClickListener implements View.OnClickListener {
    /**
     * Set by the creator; any value other than 0, 1 and 2 acts as the close action of the default
     * branch.
     */
    public final int actionId;
    public final AAMailAppLockActivity activity;

    public AppLockScreenClickListener(AAMailAppLockActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                this.activity.onPrimaryButtonClick();
                break;
            case 1:
                // setResult must come before finish() so the caller receives result code 7001 when
                // this activity closes.
                this.activity.setResult(7001);
                this.activity.finish();
                break;
            case 2:
                // Set before the page is built so the activity can tell that the delete page is
                // up; only the default branch clears it again.
                activity.deletePageShown = true;
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(Color.parseColor("#F2F2F7"));
                linearLayout.setPadding(activity.dp(18.0f), activity.dp(12.0f), activity.dp(18.0f), activity.dp(18.0f));
                // Header row: the close button at the start, the title taking the remaining width
                // by weight 1, and a blank 32dp view at the end so the title sits between the two.
                LinearLayout linearLayout2 = new LinearLayout(activity);
                linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                View closeButton = activity.createTextButton("关闭", "#007AFF");
                // Id 3 sends the close tap to this class's default branch, which clears the flag
                // and restores the main content.
                closeButton.setOnClickListener(new AppLockScreenClickListener(activity, 3));
                linearLayout2.addView(closeButton);
                TextView textView2 = new TextView(activity);
                textView2.setText("删除二次密码");
                textView2.setTextSize(16.0f);
                textView2.setTypeface(AppFonts.titleTypeface());
                textView2.setTextColor(Color.BLACK);
                textView2.setGravity(Gravity.CENTER);
                linearLayout2.addView(textView2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                linearLayout2.addView(new View(activity), new LinearLayout.LayoutParams(activity.dp(32.0f), 1));
                linearLayout.addView(linearLayout2, activity.fullWidthParams(activity.dp(44.0f), 0));
                TextView textView3 = new TextView(activity);
                // Instruction text asks for the exported account-key text containing the PGP
                // private key, and says the key is checked on the device before the second
                // password is deleted.
                textView3.setText("请粘贴本帐号导出的「帐号密钥」文本（含 PGP 私钥）。验证私钥属于本帐号后，将删除二次密码。私钥只在本机校验，不会上传。");
                textView3.setTextSize(13.0f);
                textView3.setTextColor(Color.parseColor("#8A8A8E"));
                linearLayout.addView(textView3, activity.fullWidthParams(ViewGroup.LayoutParams.WRAP_CONTENT, 14));
                // The same EditText is passed to both the paste button's listener and the delete
                // button's listener.
                final EditText editText = new EditText(activity);
                // The pasted multi-line key starts at the top-left corner rather than centred.
                editText.setGravity(Gravity.TOP | Gravity.START);
                editText.setTextSize(13.0f);
                editText.setBackground(activity.roundedBackground(12.0f, Color.WHITE, 0));
                editText.setPadding(activity.dp(12.0f), activity.dp(12.0f), activity.dp(12.0f), activity.dp(12.0f));
                linearLayout.addView(editText, activity.fullWidthParams(activity.dp(180.0f), 14));
                View pasteButton = activity.createTextButton("从剪贴板粘贴", "#007AFF");
                pasteButton.setOnClickListener(new ui.click.ClickDispatcher(3, activity, editText));
                linearLayout.addView(pasteButton, activity.fullWidthParams(activity.dp(36.0f), 14));
                Button button = new Button(activity);
                button.setText("验证并删除二次密码");
                button.setAllCaps(false);
                button.setTextColor(Color.WHITE);
                button.setTextSize(16.0f);
                button.setTypeface(AppFonts.titleTypeface());
                // Removing the state list animator drops the button's default pressed elevation
                // animation, leaving only the red rounded background.
                button.setStateListAnimator(null);
                button.setBackground(activity.roundedBackground(25.0f, Color.parseColor("#FF3B30"), 0));
                button.setOnClickListener(new ClickDispatcher(activity, editText, button, 0));
                linearLayout.addView(button, activity.fullWidthParams(activity.dp(50.0f), 14));
                // Replaces the whole screen's content; the earlier view comes back only through
                // showMainContent in the default branch.
                activity.setContentView(linearLayout);
                break;
            default:
                this.activity.deletePageShown = false;
                this.activity.showMainContent();
                break;
        }
    }
}
