package org.thoughtcrime.securesms.scribbles;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.imageeditor.ImageEditorFragment;

/**
 * Hosts the image editor for the image in the intent's data; extra "cropOnly" opens it for
 * cropping only. Done returns the edited image's Uri as the result data.
 */
public class ImageEditorActivity extends AppCompatActivity {
    public static final String EXTRA_CROP_ONLY = "cropOnly";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment found = getSupportFragmentManager().findFragmentById(android.R.id.content);
        ImageEditorFragment editor = found != null ? (ImageEditorFragment) found : new ImageEditorFragment();
        editor.cropOnly = getIntent().getBooleanExtra(EXTRA_CROP_ONLY, false);
        if (found == null) {
            Bundle args = new Bundle();
            args.putParcelable("image_uri", getIntent().getData());
            editor.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commit();
        }
    }
}
