package app.dialogs;

/** The image editor HUD's shared companion instance (ImageEditorHud.dialogHost); it carries no state. */
public final class VerificationDialogHost {
}
