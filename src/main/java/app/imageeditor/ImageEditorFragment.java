/*
 * Hosts the image editor. It builds or restores a ZoomView model, hands it to the ImageEditorView,
 * and answers HUD callbacks by changing the input mode, brush settings, history and the current
 * sticker. The model survives recreation as marshalled Parcel bytes under "MODEL", so
 * onSaveInstanceState and onViewCreated must write and read the same format. currentSticker holds
 * the item last added as text or a picked sticker: setBrushColor recolors it and NONE clears it.
 * Setup, undo, redo and recoloring end by rebuilding the HUD palette from the colors found in the
 * model tree.
 */
package app.imageeditor;

import app.actions.ElementAction;
import app.backup.ActivityChecks;
import app.backup.MailUtils;
import editing.ItemColorHolder;
import app.editor.InputMode;
import editing.ItemContent;
import app.editor.TextEntryView;
import app.flags.Flags;
import app.fragments.BaseFragment;
import app.messaging.dispatch.ApiRequest;
import app.palette.BrushColorListener;
import app.runnables.FragmentRunnable;
import numeric.LogFormatter;
import app.ui.TaggedAdapter;
import app.visitors.ColorCollector;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import imagezoom.AnimatedTransform;
import imagezoom.FadeAnimation;
import imagezoom.SelectionItem;
import imagezoom.TransformGroup;
import imagezoom.TransformHistory;
import imagezoom.TransformSnapshot;
import imagezoom.ZoomView;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;

import overlay.TextContent;

import org.thoughtcrime.securesms.imageeditor.ImageEditorView;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.scribbles.ImageEditorHud;
import org.thoughtcrime.securesms.scribbles.StickerSelectActivity;

public final class ImageEditorFragment extends BaseFragment implements HudListener, BrushColorListener {
    public ImageEditorHud hud;
    public ImageEditorView imageView;
    /**
     * Last text or sticker item added; null after NONE or before any item is added, and
     * setBrushColor then leaves existing items alone.
     */
    public SelectionItem currentSticker;
    public int fullBitmapSize;
    public int previewBitmapSize;
    public Uri imageUri;
    public boolean cropOnly;
    public final TaggedAdapter tapListener = new TaggedAdapter(this, 19);

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code sent by MOVE_DELETE. Any other
        // result, including a cancel, puts the HUD back in NONE mode.
        if (resultCode == Activity.RESULT_OK && requestCode == 123 && data != null) {
            Uri stickerUri = Uri.parse("file:///android_asset/" + data.getStringExtra("extra_sticker_file"));
            // Passes false where onViewCreated passes true for the photo being edited, and uses
            // the same size limits as the photo.
            ImageRecord content = new ImageRecord(stickerUri, false, this.fullBitmapSize, this.previewBitmapSize);
            final SelectionItem item = new SelectionItem(content, 0);
            // The sticker is handed to the model with factor 0.2, while new text uses 1.0.
            this.imageView.getModel().applyScale(item, 0.2f);
            this.currentSticker = item;
        }
        else {
            this.hud.applyMode(EditMode.NONE, false);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // An imageUri that is already set takes priority. Otherwise it comes from the "image_uri"
        // argument, so the fragment needs arguments at this point.
        if (this.imageUri == null) {
            this.imageUri = (Uri)this.getArguments().getParcelable("image_uri");
        }
        final Context context = this.requireContext();
        final Handler handler = ActivityChecks.mainHandler;
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Low-RAM devices, or devices whose large memory class is 64 or less, get a 768 limit. All
        // other devices get 1536.
        this.fullBitmapSize = (activityManager.isLowRamDevice() || activityManager.getLargeMemoryClass() <= 64) ? 768 : 1536;
        final ActivityManager previewActivityManager = (ActivityManager)this.requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The preview limit is computed by the same rule from a second ActivityManager lookup, so
        // it ends up equal to fullBitmapSize.
        this.previewBitmapSize = (previewActivityManager.isLowRamDevice() || previewActivityManager.getLargeMemoryClass() <= 64) ? 768 : 1536;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.image_editor_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        this.hud = view.findViewById(R.id.scribble_hud);
        this.imageView = view.findViewById(R.id.image_editor_view);
        // The HUD reports back through this fragment's HudListener methods, so hud must be
        // assigned before any HUD callback can arrive.
        this.hud.setEventListener(this);
        this.imageView.setTapListener(this.tapListener);
        // The drawing-changed and undo-redo stack events each get their own
        // UndoAvailabilityListener, and both only update the HUD's undo availability.
        this.imageView.setDrawingChangedListener(new UndoAvailabilityListener(this));
        this.imageView.setUndoRedoStackListener(new UndoAvailabilityListener(this));
        ZoomView model = null;
        // A saved model is rebuilt from the bytes onSaveInstanceState stored. setDataPosition(0)
        // rewinds after unmarshall; without it, createFromParcel would start reading at the end of
        // the data.
        if (bundle != null) {
            final byte[] byteArray = bundle.getByteArray("MODEL");
            if (byteArray != null) {
                final Parcel obtain = Parcel.obtain();
                obtain.unmarshall(byteArray, 0, byteArray.length);
                obtain.setDataPosition(0);
                model = ZoomView.CREATOR.createFromParcel(obtain);
                obtain.recycle();
            }
        }
        ZoomView model2;
        // With no saved model, a fresh one is built and the photo is committed as its first item.
        if ((model2 = model) == null) {
            if (this.cropOnly) {
                model2 = new ZoomView(true, new TransformGroup(TransformGroup.createRoot(true)));
                // Set flag 1 on both the current and the saved flags
                final Flags flags = model2.transforms.crop.flags;
                flags.set(1, true);
                // current is stashed so that the second set(1) writes into the saved value. That
                // result is copied to saved, and then current is put back.
                final int current = flags.current;
                flags.current = flags.saved;
                flags.set(1, true);
                flags.saved = flags.current;
                flags.current = current;
            }
            else {
                model2 = new ZoomView();
            }
            final ImageRecord content = new ImageRecord(this.imageUri, true, this.fullBitmapSize, this.previewBitmapSize);
            final SelectionItem selectionItem = new SelectionItem(content, 0);
            final Flags imageFlags = selectionItem.flags;
            // Flag 4 is turned off on the photo item, and that state is also recorded as its saved
            // state before the item is committed.
            imageFlags.set(4, false);
            imageFlags.saved = imageFlags.current;
            model2.commitTransform(selectionItem);
        }
        this.imageView.setModel(model2);
        this.updateColorPalette();
        // In crop-only mode the HUD opens straight into CROP, which in turn reaches
        // onToolSelected.
        if (this.cropOnly) {
            this.hud.setMode(EditMode.CROP);
            return;
        }
    }

    @Override
    public final void finishEditing() {
        ActivityChecks.runOnMain(new FragmentRunnable(this, 15));
    }

    @Override
    public final void onToolSelected(final EditMode mode) {
        // Every tool first returns to move-and-resize and ends any edit in progress. Only DRAW,
        // HIGHLIGHT and BLUR then switch the input mode again.
        this.imageView.setMode(InputMode.MoveAndResize);
        this.imageView.resetEditing();
        switch (mode) {
            case NONE: {
                final ZoomView model = this.imageView.getModel();
                final TransformGroup group = model.transforms;
                final RectF viewBounds = model.viewBounds;
                final Runnable endAction = model.endAction;
                // Lays out the transforms against the current view bounds before the root is
                // reset.
                group.layout(viewBounds, endAction);
                final SelectionItem root = group.root;
                // Animate the root element back to the identity matrix
                final Matrix matrix = new Matrix();
                final Matrix editorMatrix = root.displayMatrix;
                final Matrix matrix2 = new Matrix(editorMatrix);
                // Any running root animation is cancelled, and its current offset is folded into
                // the start matrix. The reset then begins from what is on screen rather than
                // jumping.
                final ValueAnimator animator = root.animation.animator;
                if (animator != null) {
                    animator.cancel();
                }
                final AnimatedTransform animation = root.animation;
                if (animation.running) {
                    matrix2.preConcat(animation.current());
                }
                editorMatrix.set(matrix);
                root.animation = AnimatedTransform.start(matrix2, editorMatrix, endAction);
                // After the animation is set up, the root tree is visited, and the listener gets
                // the committed state.
                root.visit(new ElementAction(10));
                model.notifyListener(model.committedState);
                // Clearing the sticker here means later color picks only change the drawing brush.
                this.currentSticker = null;
                return;
            }
            case CROP: {
                // Cropping starts from the unzoomed view.
                this.imageView.getModel().resetZoom();
                return;
            }
            case TEXT: {
                // A new empty text item in the HUD's active color is added, made current and
                // opened for editing with all its text selected.
                final int activeColor = this.hud.getActiveColor();
                TextContent textContent = new TextContent("", activeColor);
                final SelectionItem item = new SelectionItem(textContent, 0);
                this.imageView.getModel().applyScale(item, 1.0f);
                this.imageView.invalidate();
                this.currentSticker = item;
                this.startTextEdit(item, true);
                return;
            }
            case DRAW: {
                // Brush widths are 0.01 for draw, 0.03 for highlight and 0.075 for blur. Highlight
                // uses a square cap, and the others use a round cap.
                imageView.brushWidth = 0.01f;
                imageView.brushCap = Paint.Cap.ROUND;
                imageView.setMode(InputMode.Draw);
                return;
            }
            case HIGHLIGHT: {
                imageView.brushWidth = 0.03f;
                imageView.brushCap = Paint.Cap.SQUARE;
                imageView.setMode(InputMode.Draw);
                return;
            }
            case BLUR: {
                imageView.brushWidth = 0.075f;
                imageView.brushCap = Paint.Cap.ROUND;
                imageView.setMode(InputMode.Blur);
                return;
            }
            case MOVE_DELETE: {
                final Intent intent = new Intent(this.getContext(), StickerSelectActivity.class);
                // A detached fragment throws an IllegalStateException naming itself instead of
                // launching the picker.
                if (this.getHost() == null) {
                    throw new IllegalStateException(LogFormatter.concat("Fragment ", this, " not attached to Activity"));
                }
                // The result with code 123 comes back to onActivityResult here.
                this.startActivityForResult(intent, 123);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        final ZoomView model = this.imageView.getModel();
        final Parcel obtain = Parcel.obtain();
        // The whole model is flattened to raw Parcel bytes and stored under "MODEL", the key
        // onViewCreated reads back.
        model.writeToParcel(obtain, 0);
        final byte[] marshall = obtain.marshall();
        obtain.recycle();
        bundle.putByteArray("MODEL", marshall);
    }

    @Override
    public final void rotateLeft() {
        this.imageView.getModel().rotateAndScale(-90, 1);
    }

    @Override
    public final void rotateRight() {
        this.imageView.getModel().rotateAndScale(0, -1);
    }

    @Override
    public final void setBrushColor(final int color) {
        // The drawing brush always takes the color. The current sticker is recolored only when its
        // content implements ItemColorHolder, and only then is the palette rebuilt.
        this.imageView.setDrawingBrushColor(color);
        final SelectionItem currentSticker = this.currentSticker;
        if (currentSticker != null) {
            final ItemContent content = currentSticker.content;
            if (content instanceof ItemColorHolder) {
                ((ItemColorHolder)content).setColor(color);
                this.updateColorPalette();
            }
        }
    }

    public final void startTextEdit(final SelectionItem selectionItem, final boolean selectAll) {
        final ImageEditorView imageView = this.imageView;
        final boolean incognito = MailUtils.getDefaultBoolean(this.getContext(), "pref_incognito_keyboard", false);
        // Items whose content is not TextContent are ignored entirely.
        if (selectionItem.content instanceof TextContent) {
            final TextView textView = imageView.textEntry;
            // 0x1000000 asks the keyboard not to learn from the typed text
            int imeOptions;
            // The same text view is reused for every edit, so the flag is set or cleared each time
            // to match the current preference.
            if (incognito) {
                imeOptions = (textView.getImeOptions() | EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
            }
            else {
                imeOptions = (textView.getImeOptions() & ~EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
            }
            textView.setImeOptions(imeOptions);
            final TextEntryView textEntry = imageView.textEntry;
            final ItemContent content = selectionItem.content;
            if (content instanceof TextContent) {
                textEntry.editingItem = selectionItem;
                textEntry.setTextContent((TextContent)content);
            }
            else {
                textEntry.editingItem = null;
                textEntry.setTextContent(null);
            }
            textEntry.refresh();
            // onToolSelected passes true for newly created text, so typing replaces the empty
            // text.
            if (selectAll) {
                imageView.textEntry.selectAll();
            }
            imageView.textEntry.requestFocus();
        }
    }

    @Override
    public final void undo() {
        final ZoomView model = this.imageView.getModel();
        boolean cropMode;
        // While the model is transforming, the pending snapshot's stacks are used, and each item's
        // display matrix and flags are carried over. Otherwise the committed snapshot's stacks are
        // used.
        if (model.isTransforming()) {
            cropMode = true;
        }
        else {
            cropMode = false;
        }
        TransformSnapshot snapshot;
        if (cropMode) {
            snapshot = model.pendingState;
        }
        else {
            snapshot = model.committedState;
        }
        final TransformHistory undoStack = snapshot.undoStack;
        final TransformHistory redoStack = snapshot.redoStack;
        final SelectionItem previousRoot = model.transforms.root;
        byte[] byteArray = null;
        // Skip saved states that equal the current one
        findPrevious: {
            if (!undoStack.history.empty()) {
                // The current root is serialized once and compared with each popped entry. For
                // example, if the top two entries equal the current root and the third differs,
                // the first two are discarded and the third is restored.
                final byte[] bytes = TransformHistory.toBytes(previousRoot);
                while (!undoStack.history.empty()) {
                    final byte[] array = (byte[])undoStack.history.pop();
                    if (!Arrays.equals(array, bytes)) {
                        byteArray = array;
                        break findPrevious;
                    }
                }
            }
            // An empty stack, or one holding only entries equal to the current root, leaves
            // nothing to restore, and the method then only notifies the listener.
            byteArray = null;
        }
        Parcelable restored = null;
        readState: {
            if (byteArray != null) {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.unmarshall(byteArray, 0, byteArray.length);
                    obtain.setDataPosition(0);
                    // The bytes hold one SelectionItem, read with SelectionItem's class loader.
                    // recycle runs in finally even if reading throws.
                    restored = obtain.readParcelable(SelectionItem.class.getClassLoader());
                    break readState;
                }
                finally {
                    obtain.recycle();
                }
            }
            restored = null;
        }
        if (restored != null) {
            model.transforms = new TransformGroup((SelectionItem)restored);
            // The replaced root is pushed onto the snapshot's redoStack.
            redoStack.push(previousRoot);
            final SelectionItem newRoot = model.transforms.root;
            final Runnable endAction = model.endAction;
            // Both trees are indexed by item id, so each old item can be matched with its
            // counterpart in the restored tree.
            final HashMap hashMap = new HashMap();
            previousRoot.collectById(hashMap);
            final HashMap hashMap2 = new HashMap();
            newRoot.collectById(hashMap2);
            for (final SelectionItem selectionItem : (Collection<SelectionItem>)hashMap.values()) {
                final ValueAnimator animator = selectionItem.animation.animator;
                if (animator != null) {
                    animator.cancel();
                }
                final SelectionItem selectionItem2 = (SelectionItem)hashMap2.get(selectionItem.id);
                if (selectionItem2 != null) {
                    // The start matrix combines the old item's matrix with any running animation
                    // on either item. The move therefore begins where the item was last drawn and
                    // animates to the restored matrix.
                    final Matrix matrix = new Matrix(selectionItem.matrix);
                    final AnimatedTransform animation = selectionItem.animation;
                    if (animation.running) {
                        matrix.preConcat(animation.current());
                    }
                    final Matrix matrix2 = new Matrix(matrix);
                    final ValueAnimator targetAnimator = selectionItem2.animation.animator;
                    if (targetAnimator != null) {
                        targetAnimator.cancel();
                    }
                    final AnimatedTransform targetAnimation = selectionItem2.animation;
                    if (targetAnimation.running) {
                        matrix2.preConcat(targetAnimation.current());
                    }
                    selectionItem2.animation = AnimatedTransform.start(matrix2, selectionItem2.matrix, endAction);
                    // Outside transforming mode, matched items only get the animation.
                    if (!cropMode) {
                        continue;
                    }
                    selectionItem2.displayMatrix.set(selectionItem.displayMatrix);
                    final Flags targetFlags = selectionItem2.flags;
                    final Flags sourceFlags = selectionItem.flags;
                    targetFlags.saved = sourceFlags.saved;
                    targetFlags.current = sourceFlags.current;
                }
                else {
                    // Removed element: fade it out inside its restored parent
                    final SelectionItem parent = previousRoot.findParent(selectionItem);
                    // An item with no parent, or whose parent is missing from the restored tree,
                    // is dropped without a fade.
                    if (parent == null) {
                        continue;
                    }
                    final SelectionItem selectionItem3 = (SelectionItem)hashMap2.get(parent.id);
                    if (selectionItem3 == null) {
                        continue;
                    }
                    selectionItem3.fadingChildren.add(selectionItem);
                    selectionItem.alphaAnimation = FadeAnimation.create(1.0f, 0.0f, endAction);
                }
            }
            for (final SelectionItem selectionItem4 : (Collection<SelectionItem>)hashMap2.values()) {
                // Items that exist only in the restored tree fade in from 0 to 1.
                if (!hashMap.containsKey(selectionItem4.id)) {
                    selectionItem4.alphaAnimation = FadeAnimation.create(0.0f, 1.0f, endAction);
                }
            }
            // endAction runs before layout, and the matrix animator is then given the active
            // transforms and the crop.
            model.endAction.run();
            model.transforms.layout(model.viewBounds, model.endAction);
            model.matrixAnimator.applyTransforms(model.transforms.active(), model.transforms.crop);
        }
        // The listener is notified with the snapshot whose stacks were used, even when nothing was
        // restored.
        model.notifyListener(snapshot);
        this.updateColorPalette();
    }

    @Override
    public final void redo() {
        final ImageEditorView imageView = this.imageView;
        final SelectionItem currentSticker = this.currentSticker;
        // Acts only when there is a current sticker. History is cleaned, the content tree is
        // visited with an ApiRequest carrying the model and the sticker, and the view is redrawn.
        // The palette is rebuilt either way.
        if (currentSticker != null) {
            imageView.editorModel.cleanupHistory();
            final ZoomView editorModel = imageView.editorModel;
            editorModel.transforms.content.visit(new ApiRequest(19, editorModel, currentSticker));
            imageView.invalidate();
        }
        this.updateColorPalette();
    }

    public final void updateColorPalette() {
        final ImageEditorHud hud = this.hud;
        final ZoomView model = this.imageView.getModel();
        // LinkedHashSet drops duplicate colors while keeping the order in which the tree visit
        // found them.
        final LinkedHashSet<Integer> colors = new LinkedHashSet<>();
        model.transforms.root.visit(new ColorCollector(colors, 19));
        hud.setColorPalette(colors);
    }
}
