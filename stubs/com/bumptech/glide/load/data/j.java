// Stand-in for Glide's asset-path fetchers (stream / file descriptor variants merged; kind selects one).
package com.bumptech.glide.load.data;

import android.content.res.AssetManager;

/** Fetches a file of the app's assets. */
public final class j implements e_2 {
    public final AssetManager assetManager;
    public final String assetPath;
    public final int kind;

    public j(AssetManager assetManager, String assetPath, int kind) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
        this.kind = kind;
    }
}
