// Stand-in for the bundled media library: the owner an adapter of kind 23 is made for (the adapter keeps nothing of it).
package ui;

public final class VerificationDialogHost {
}
