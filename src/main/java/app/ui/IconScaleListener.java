package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

/** Scales a view with an animator's float value, by kind (0: both axes). */
public final class IconScaleListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int kind;

    public IconScaleListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
