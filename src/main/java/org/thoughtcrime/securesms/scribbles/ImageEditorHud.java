/*
 * Builds the editor's tool overlay in code and passes taps on to eventListener. Two button rows
 * share the top edge: the tool row shows only in EditMode.NONE and the mode bar in every other
 * mode, while a scrolling color strip at the bottom shows for draw, highlight and text. applyMode
 * decides which rows and buttons are visible from mode and undoAvailable, and setUndoAvailability
 * updates the undo buttons of both rows from that same flag. Palette taps go through colorPicked,
 * which forces full alpha, stores the color and forwards it through PaletteColorListener when a
 * listener is set.
 */
package org.thoughtcrime.securesms.scribbles;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.thoughtcrime.securesms.R;

import app.dialogs.VerificationDialogHost;
import app.imageeditor.EditMode;
import app.imageeditor.HudClickListener;
import app.imageeditor.HudListener;
import app.imageeditor.PaletteColorListener;

/** Tool overlay of the image editor: tool buttons per mode, a color row and undo; events go to eventListener. */
public class ImageEditorHud extends FrameLayout {
    public static final VerificationDialogHost dialogHost = new VerificationDialogHost();
    /**
     * Colors appended after the image's own colors in every palette; each value is ARGB with full
     * alpha.
     */
    private static final int[] BASE_COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    public HudListener eventListener;
    private EditMode mode = EditMode.NONE;
    /**
     * Starting color; colorPicked replaces it with an opaque value, while setActiveColor stores
     * whatever it is given.
     */
    private int activeColor = 0xFFE53935;
    /**
     * A LinkedHashSet keeps the order colors were added and drops repeats, so a used color that is
     * also a base color appears once, in its used position.
     */
    private final Set<Integer> palette = new LinkedHashSet<>();
    private final LinearLayout tools;
    private final LinearLayout modeBar;
    private final LinearLayout colors;
    private final View undoButton;
    private final View cropUndoButton;
    /**
     * Kept so that applyMode can decide the crop undo button after a mode change without being
     * told again.
     */
    private boolean undoAvailable;
    private final View deleteButton;
    private final View rotateLeft;
    private final View rotateRight;

    public ImageEditorHud(Context context) {
        this(context, null);
    }

    public ImageEditorHud(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each button hands HudClickListener this hud and a fixed action code; the undo and done
        // labels recur in the mode bar with codes of their own.
        tools = row();
        undoButton = button(tools, R.string.image_editor_undo, 4);
        button(tools, R.string.image_editor_text, 5);
        button(tools, R.string.image_editor_draw, 1);
        button(tools, R.string.image_editor_highlight, 3);
        button(tools, R.string.image_editor_blur, 2);
        button(tools, R.string.image_editor_sticker, 7);
        button(tools, R.string.image_editor_crop, 9);
        button(tools, R.string.done, 6);
        modeBar = row();
        cropUndoButton = button(modeBar, R.string.image_editor_undo, 4);
        // The rotate and flip buttons show only in CROP mode and delete only in MOVE_DELETE, so
        // the visible mode bar differs per mode.
        rotateLeft = button(modeBar, R.string.image_editor_rotate_left, 11);
        rotateRight = button(modeBar, R.string.image_editor_flip, 10);
        deleteButton = button(modeBar, R.string.delete, 8);
        button(modeBar, R.string.done, 0);
        colors = new LinearLayout(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(colors);
        addView(tools, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(modeBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // An empty used set leaves just the base colors; the next two calls then hide the color
        // strip and both undo buttons until told otherwise, without notifying anyone.
        setColorPalette(new LinkedHashSet<>());
        applyMode(EditMode.NONE, false);
        setUndoAvailability(false);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        // END gravity packs the buttons against the trailing edge; the translucent black
        // background keeps the white labels readable over the image.
        row.setGravity(Gravity.END);
        row.setBackgroundColor(0x66000000);
        return row;
    }

    private View button(LinearLayout row, int label, int action) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(0xFFFFFFFF);
        int pad = dp(10);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new HudClickListener(this, action));
        row.addView(view);
        return view;
    }

    /**
     * Converts dp to pixels with rounding; at a density of 2.75, dp(10) is 27.5, rounded to 28.
     */
    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public void setEventListener(HudListener listener) {
        eventListener = listener;
    }

    public void setMode(EditMode newMode) {
        setMode(newMode, true);
    }

    public void setMode(EditMode newMode, boolean notify) {
        applyMode(newMode, notify);
    }

    /** Shows the controls of newMode; with notify the listener switches its tool too. */
    public void applyMode(EditMode newMode, boolean notify) {
        mode = newMode;
        boolean none = newMode == EditMode.NONE;
        tools.setVisibility(none ? VISIBLE : GONE);
        modeBar.setVisibility(none ? GONE : VISIBLE);
        rotateLeft.setVisibility(newMode == EditMode.CROP ? VISIBLE : GONE);
        rotateRight.setVisibility(newMode == EditMode.CROP ? VISIBLE : GONE);
        deleteButton.setVisibility(newMode == EditMode.MOVE_DELETE ? VISIBLE : GONE);
        // Crop undo needs both an earlier state and CROP mode, the same rule setUndoAvailability
        // applies.
        cropUndoButton.setVisibility(undoAvailable && newMode == EditMode.CROP ? VISIBLE : GONE);
        boolean coloured = newMode == EditMode.DRAW || newMode == EditMode.HIGHLIGHT || newMode == EditMode.TEXT;
        ((View) colors.getParent()).setVisibility(coloured ? VISIBLE : GONE);
        // With notify, the listener first switches tool and then, for a coloured mode, receives
        // activeColor again so the new tool starts with the last picked color; with notify false
        // nothing is sent.
        if (notify && eventListener != null) {
            eventListener.onToolSelected(newMode);
            if (coloured) colorPicked(activeColor);
        }
    }

    public int getActiveColor() {
        return activeColor;
    }

    public void setActiveColor(int color) {
        activeColor = color;
    }

    /** Offers the colors already used in the image first, then the base colors. */
    public void setColorPalette(Set<Integer> used) {
        palette.clear();
        palette.addAll(used);
        for (int c : BASE_COLORS) palette.add(c);
        colors.removeAllViews();
        for (int color : palette) {
            View swatch = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Swatches are drawn opaque even when a used color carries a lower alpha.
            dot.setColor(color | 0xFF000000);
            dot.setStroke(dp(1), 0xFFFFFFFF);
            swatch.setBackground(dot);
            // The lambda captures this swatch's color as given; colorPicked sets its alpha before
            // storing it.
            swatch.setOnClickListener(v -> colorPicked(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(28), dp(28));
            params.setMargins(dp(6), dp(8), dp(6), dp(8));
            colors.addView(swatch, params);
        }
    }

    private void colorPicked(int color) {
        activeColor = color | 0xFF000000;
        // The second argument is 1 in HIGHLIGHT mode and 0 otherwise; without a listener the color
        // is only stored.
        if (eventListener != null) new PaletteColorListener(this, mode == EditMode.HIGHLIGHT ? 1 : 0).setBrushColor(activeColor);
    }

    /** Undo shows in the tool row, and while cropping in the crop bar, when its history has an earlier state. */
    public void setUndoAvailability(boolean available) {
        undoAvailable = available;
        // The tool-row undo follows the flag alone, since the tool row itself is shown only in
        // NONE.
        undoButton.setVisibility(available ? VISIBLE : GONE);
        cropUndoButton.setVisibility(available && mode == EditMode.CROP ? VISIBLE : GONE);
    }
}
