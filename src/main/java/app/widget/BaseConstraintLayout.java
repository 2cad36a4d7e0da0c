package app.widget;

import app.layout.LayoutHost;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base for layouts that act as a LayoutHost. Instances pass a null Context and a null AttributeSet
 * to ConstraintLayout.
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements LayoutHost {
    public static final int MODE_NONE = 0;

    protected BaseConstraintLayout() {
        super((android.content.Context) null, (android.util.AttributeSet) null);
    }
}
