package app.ui;

import viewmodel.GalleryViewModel;

/** Runs after a deletion finished: kind 0 tells the gallery's view model that messages changed. */
public final class ViewModelCallback implements Runnable {
    public final Object target;
    public final int kind;

    public ViewModelCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((GalleryViewModel) target).notifyChanged();
    }
}
