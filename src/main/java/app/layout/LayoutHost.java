package app.layout;

/** Marks a view that hosts a layout of child views. */
public interface LayoutHost {
}
