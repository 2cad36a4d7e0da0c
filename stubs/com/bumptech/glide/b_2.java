// Stand-in for the image loader's request-manager retriever (obfuscated): b(context) gives the
// retriever, e(activity) a request manager for that activity.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

import m9.m_2;

public final class b_2 {
    public final Glide glide;

    private b_2(Glide glide) {
        this.glide = glide;
    }

    public static b_2 b(Context context) {
        return new b_2(Glide.get(context));
    }

    public m_2 e(Activity activity) {
        return new m_2(activity);
    }
}
