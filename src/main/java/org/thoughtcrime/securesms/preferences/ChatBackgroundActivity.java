/*
 * Loads the stored wallpaper path for the chat and previews it, falling back to the default
 * drawable when nothing usable is stored. The pick button opens the system content picker, and
 * onActivityResult previews the chosen picture. The default button clears both the picked picture
 * and the path. Apply starts a BackgroundLoader and then closes the screen.
 */
package org.thoughtcrime.securesms.preferences;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import org.thoughtcrime.securesms.R;

import app.backup.MailUtils;
import app.ui.BaseActivity;
import backgrounds.BackgroundLoader;

/** Picks the wallpaper of one chat (chat_id) or of all chats: preview, pick a picture or the default, then apply. */
public class ChatBackgroundActivity extends BaseActivity {
    private static final int PICK_IMAGE = 1;
    public int chatContext;
    public String imagePath;
    public Uri selectedImage;
    public ImageView preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_background_activity);
        // Without the extra, chatContext is 0.
        chatContext = getIntent().getIntExtra("chat_id", 0);
        preview = findViewById(R.id.background_preview);
        imagePath = MailUtils.getChatBackground(this, chatContext);
        // An empty path skips decoding entirely. createFromPath returns null for a missing or
        // undecodable file, so both cases end in the default preview.
        Drawable current = TextUtils.isEmpty(imagePath) ? null : Drawable.createFromPath(imagePath);
        if (current == null) resetPreview();
        else preview.setImageDrawable(current);
        findViewById(R.id.background_pick).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        // Clearing selectedImage and setting imagePath to an empty string drops any earlier pick
        // as well as the stored path.
        findViewById(R.id.background_default).setOnClickListener(v -> {
            selectedImage = null;
            imagePath = "";
            resetPreview();
        });
        findViewById(R.id.background_apply).setOnClickListener(v -> {
            new BackgroundLoader(this, getApplicationContext(), 0).start();
            finish();
        });
    }

    /** Shows the default wallpaper. */
    public void resetPreview() {
        preview.setImageResource(R.drawable.conversation_default_background);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a non-OK result or no data Uri, and either one leaves the
        // current preview untouched.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectedImage = data.getData();
            preview.setImageURI(selectedImage);
        }
    }
}
