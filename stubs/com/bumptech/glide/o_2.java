// Stand-in for the image loader's request options (obfuscated RequestOptions): here only the
// resource type to decode to.
package com.bumptech.glide;

import drawable.AnimatedImage;

public final class o_2 {
    /** Decode as an animated image (GIF). */
    public static final o_2 e0 = new o_2(AnimatedImage.class);

    public final Class<?> decodeType;

    public o_2(Class<?> decodeType) {
        this.decodeType = decodeType;
    }
}
