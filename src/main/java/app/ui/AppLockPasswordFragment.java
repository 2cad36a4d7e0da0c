/*
 * Builds, entirely in code, a settings screen for a per-account local unlock password. The screen
 * is stored in the "aamail_applock" SharedPreferences. onCreateView creates the scrolling
 * contentLayout and then calls buildSecurityPage, which must run after it. buildSecurityPage looks
 * for the key "hash.<accountId>" and shows either a set-up form or change, delete and auto-wipe
 * controls. savePassword checks the inputs, stores a random salt, an AppLockStore.deriveKey hash
 * and the iteration count under account-suffixed keys, resets the failure count, marks the account
 * unlocked and rebuilds the page.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

import org.thoughtcrime.securesms.AAMailIosSwitch;

import accounts.AccountHolder;
import app.fragments.BaseFragment;

/**
 * The three EditText fields are replaced on every buildSecurityPage call, so any text typed before
 * a rebuild is discarded.
 */
public class AppLockPasswordFragment extends BaseFragment {
    public LinearLayout contentLayout;
    public EditText currentPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;

    /**
     * The password input type masks the typed characters; padding and minimum height are given in
     * dp and converted through dpToPx.
     */
    public final EditText createEditText(String hint) {
        EditText editText = new EditText(requireContext());
        editText.setHint(hint);
        editText.setHintTextColor(Color.parseColor("#C4C4C7"));
        editText.setTextSize(16.0f);
        editText.setSingleLine(true);
        editText.setBackground(null);
        editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setPadding(dpToPx(15.0f), 0, dpToPx(15.0f), 0);
        editText.setMinHeight(dpToPx(43.0f));
        editText.setMinimumHeight(dpToPx(43.0f));
        editText.setIncludeFontPadding(false);
        editText.setBackground(null);
        return editText;
    }

    /**
     * Clears contentLayout and rebuilds it from scratch, so it can be called again after a save to
     * switch between the set-up and change layouts.
     */
    public final void buildSecurityPage() {
        Context context = requireContext();
        contentLayout.removeAllViews();
        this.currentPasswordField = createEditText("当前二次密码");
        this.newPasswordField = createEditText("二次密码");
        this.confirmPasswordField = createEditText("再次输入");
        Context storeContext = requireContext();
        int accountId = getCurrentAccountId();
        // Only the presence of the hash key is checked, not its value; the key is suffixed with
        // the account id, so each account has its own password state.
        boolean passwordSet = storeContext.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).contains("hash." + accountId);
        if (passwordSet) {
            addSection("二次密码（已设置）", "修改或删除二次密码需要输入当前二次密码。", this.currentPasswordField);
            // The change, delete and set buttons pass the codes 0, 1 and 2 to
            // AppLockClickListener.
            addSection("修改二次密码", null, this.newPasswordField, this.confirmPasswordField, createActionButton("修改二次密码", "#FF9500", new AppLockClickListener(this, 0)));
            addSection(null, null, createActionButton("删除二次密码", "#FF3B30", new AppLockClickListener(this, 1)));
            // 三次错输自动删除开关
            AAMailIosSwitch aAMailIosSwitch = new AAMailIosSwitch(context, null);
            // The switch starts from the wipe flag stored for this account in AppLockStore.
            aAMailIosSwitch.setChecked(AppLockStore.isWipeEnabled(context, getCurrentAccountId()));
            aAMailIosSwitch.setOnCheckedChangeListener(new WipeSwitchListener(this, aAMailIosSwitch));
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(dpToPx(15.0f), dpToPx(6.0f), dpToPx(12.0f), dpToPx(6.0f));
            linearLayout.setMinimumHeight(dpToPx(40.0f));
            TextView textView = new TextView(context);
            textView.setText("三次输错密码自动删除所有信息");
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(16.0f);
            // A width of 0 with weight 1 makes the label take all the leftover width, which pushes
            // the switch to the right edge of the row.
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            linearLayout.addView(aAMailIosSwitch);
            addSection("防护", "开启后，解锁时连续三次输错二次密码，将删除本帐号在本机的所有数据（与「退出帐号」相同，服务器上的帐号和邮件不受影响）。请务必先导出密钥备份。", linearLayout);
            // Returning here keeps the set-up section out of the page when a password already
            // exists.
            return;
        }
        addSection("设置二次密码", "二次密码只保存在本机（加盐哈希），不会上传到服务器。设置后，每次打开或切换到本帐号都需要输入二次密码。忘记密码时，可用本帐号导出的密钥删除二次密码。", this.newPasswordField, this.confirmPasswordField, createActionButton("设置二次密码", "#FF9500", new AppLockClickListener(this, 2)));
    }

    /**
     * Reads the new password, requires the current one first when a password already exists, then
     * validates, hashes and stores it, and finally rebuilds the page.
     */
    public final void savePassword() {
        String password = this.newPasswordField.getText().toString();
        Context context = requireContext();
        int accountId = getCurrentAccountId();
        boolean passwordSet = context.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).contains("hash." + accountId);
        // verifyCurrentPassword shows its own toast on failure, so this branch just returns.
        if (passwordSet && !verifyCurrentPassword()) {
            return;
        }
        // At least 4 characters are required; for example, "123" is rejected before the
        // confirmation field is compared.
        if (password.length() < 4) {
            showToast("二次密码至少 4 位");
            return;
        }
        if (!password.equals(this.confirmPasswordField.getText().toString())) {
            showToast("两次输入的密码不一致");
            return;
        }
        Context storeContext = requireContext();
        int storeAccountId = getCurrentAccountId();
        try {
            // 随机盐 + PBKDF 哈希，只存本机
            byte[] salt = new byte[16];
            // A fresh 16-byte salt per save means the same password gives a different stored hash
            // each time it is set.
            new SecureRandom().nextBytes(salt);
            byte[] hash = AppLockStore.deriveKey(password, salt, 120000);
            // Salt, hash and iteration count are written under the same account suffix in one
            // editor; apply() commits them asynchronously.
            storeContext.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).edit()
                    .putString("salt." + storeAccountId, Base64.encodeToString(salt, Base64.NO_WRAP))
                    .putString("hash." + storeAccountId, Base64.encodeToString(hash, Base64.NO_WRAP))
                    .putInt("iter." + storeAccountId, 120000).apply();
        } catch (Exception e) {
            // Any exception before apply() leaves the stored values unchanged and skips the
            // counter reset and rebuild below.
            showToast("保存失败");
            return;
        }
        // After a successful save, the failure counter is reset to 0 and the account is marked
        // unlocked.
        AppLockStore.saveFailCount(requireContext(), 0, getCurrentAccountId());
        AppLockStore.markUnlocked(getCurrentAccountId());
        // passwordSet was read before saving, so the message tells a change apart from a
        // first-time set.
        showToast(passwordSet ? "二次密码已修改" : "二次密码已设置");
        buildSecurityPage();
    }

    /**
     * Adds an optional grey title, then a white card with 9dp rounded corners holding the views,
     * with hairline dividers between them. A footer TextView is always added after the card; with
     * a null footer it is empty and only acts as 14dp of spacing.
     */
    public final void addSection(String title, String footer, View... views) {
        Context context = requireContext();
        if (title != null) {
            TextView textView = new TextView(context);
            textView.setText(title);
            textView.setTextColor(Color.parseColor("#86868B"));
            textView.setTextSize(12.0f);
            textView.setPadding(dpToPx(16.0f), dpToPx(4.0f), 0, dpToPx(7.0f));
            this.contentLayout.addView(textView);
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(dpToPx(9.0f));
        linearLayout.setBackground(gradientDrawable);
        for (int i = 0; i < views.length; i++) {
            if (i > 0) {
                View view = new View(context);
                view.setBackgroundColor(Color.parseColor("#E0E0E3"));
                // The divider is at least 1px tall: at density 1.0, 0.5dp truncates to 0, so the
                // max lifts it to 1.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(0.5f)));
                layoutParams.leftMargin = dpToPx(15.0f);
                linearLayout.addView(view, layoutParams);
            }
            linearLayout.addView(views[i]);
        }
        this.contentLayout.addView(linearLayout);
        TextView textView2 = new TextView(context);
        if (footer != null) {
            textView2.setText(footer);
            textView2.setTextColor(Color.parseColor("#86868B"));
            textView2.setTextSize(12.0f);
            textView2.setLineSpacing(0.0f, 1.1f);
        }
        // A real footer gets a 22dp bottom gap, an empty one 14dp.
        textView2.setPadding(dpToPx(16.0f), dpToPx(7.0f), dpToPx(16.0f), dpToPx(footer != null ? 22.0f : 14.0f));
        this.contentLayout.addView(textView2);
    }

    public final void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * contentLayout must exist before buildSecurityPage runs, because that method adds its
     * sections into it.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setBackgroundColor(Color.parseColor("#F2F2F7"));
        this.contentLayout = new LinearLayout(requireContext());
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setPadding(dpToPx(18.0f), dpToPx(20.0f), dpToPx(18.0f), dpToPx(24.0f));
        scrollView.addView(this.contentLayout);
        buildSecurityPage();
        return scrollView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The title is set again on each resume, so it is restored when returning to this screen.
        requireActivity().setTitle("安全");
    }

    /**
     * Read fresh from AccountHolder on each call, so every check follows whichever account is
     * current at that moment.
     */
    public final int getCurrentAccountId() {
        return AccountHolder.getDcContext(requireContext()).getAccountId();
    }

    public final TextView createActionButton(String text, String color, View.OnClickListener onClickListener) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(16.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight(dpToPx(40.0f));
        textView.setOnClickListener(onClickListener);
        return textView;
    }

    /**
     * An empty field is rejected before AppLockStore.verifyPassword is called; both failure paths
     * show a toast and return false.
     */
    public final boolean verifyCurrentPassword() {
        String password = this.currentPasswordField.getText().toString();
        if (password.isEmpty()) {
            showToast("请输入当前二次密码");
            return false;
        }
        Context context = requireContext();
        if (AppLockStore.verifyPassword(getCurrentAccountId(), context, password)) {
            return true;
        }
        showToast("当前二次密码错误");
        return false;
    }

    /**
     * The pixel value is truncated, not rounded; for example, 15dp at density 2.0 gives 30.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
