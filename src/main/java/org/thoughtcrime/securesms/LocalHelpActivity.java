package org.thoughtcrime.securesms;

import android.os.Bundle;
import android.webkit.WebView;

import app.ui.SetupGatedActivity;

/** The bundled help (assets help/index.html), opened at extra section (an anchor such as "#statssending"). */
public class LocalHelpActivity extends SetupGatedActivity {
    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.local_help_activity);
        findViewById(R.id.help_back).setOnClickListener(v -> finish());
        String section = getIntent().getStringExtra("section");
        ((WebView) findViewById(R.id.help_web)).loadUrl("file:///android_asset/help/index.html" + (section != null ? section : ""));
    }
}
