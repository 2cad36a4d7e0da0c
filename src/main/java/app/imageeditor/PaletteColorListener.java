/*
 * Forwards a palette color to the HUD's event listener: unchanged when kind is 0, or with its
 * alpha byte replaced by 0x80 for any other kind.
 */
package app.imageeditor;

import app.palette.BrushColorListener;

import org.thoughtcrime.securesms.scribbles.ImageEditorHud;

public final class PaletteColorListener implements BrushColorListener
{
    public final int kind;
    public final ImageEditorHud hud;

    public PaletteColorListener(final ImageEditorHud hud, final int kind) {
        this.kind = kind;
        this.hud = hud;
    }

    @Override
    public final void setBrushColor(final int color) {
        switch (this.kind) {
            case 0:
                this.hud.eventListener.setBrushColor(color);
                return;
            default:
                // Same color at half opacity
                this.hud.eventListener.setBrushColor(color & 0xffffff | 0x80000000);
                return;
        }
    }
}
