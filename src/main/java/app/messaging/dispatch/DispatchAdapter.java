/*
 * Routes many unrelated callback interfaces through one class, with the immutable kind field
 * chosen at construction picking a branch inside each method; any kind a switch does not list
 * takes that switch's default branch. The accept method releases or shuts down what it is given,
 * and apply maps objects to names, values or a bundle of item bundles. createFromBundle rebuilds
 * track, segment and caption objects from bundles, and onApplyWindowInsets pads or resizes a view
 * for system bar insets. awaitResult reads a finished task under its lock and turns the result
 * bundle into a registration string or an IOException. Apart from kind there is no shared state,
 * so one instance can be reused freely for its branch.
 */
package app.messaging.dispatch;

import app.backup.MailUtils;

import media.ResultHolder;
import media.ResourceHolder;
import media.ItemSnapshot;

import track.SourceHolder;
import track.TrackInfo;
import track.TrackInfoList;

import ui.VerificationDialogHost;

import presentation.Presenter;

import viewcompat.AppState;
import viewcompat.InsetsListener;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import collect.ArrayItemList;
import collect.ItemCollection;
import collect.ItemIterator;
import collect.ItemList;
import collect.ListTransforms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;

import model.Item;

import app.tasks.ListenerInvoker;
import util.ResultMapper;

import action.Action;

import lifecycle.Disposable;
import lifecycle.PendingAction;

import output.Sink;

import filter.Filter;

import bundle.BundleConvertible;
import bundle.BundleCreator;
import bundle.FormatInfo;

import com.google.android.gms.tasks.RuntimeExecutionException;
import tasks.Extractor;
import tasks.PendingTask;

import graphics.EdgeInsets;

import components.TaskRequest;

import protocol.Negotiation;

import checks.BoolChecks;

import segment.Segment;
import segment.SegmentGroup;

import caption.CaptionCue;
import org.thoughtcrime.securesms.R;

/**
 * Callback shared by several call sites; {@link #kind} selects which
 * behaviour each method performs.
 */
public final class DispatchAdapter implements
        ListenerInvoker, Action, InsetsListener, ResultMapper,
        Disposable, Sink, Filter, BundleCreator,
        Extractor {
    /**
     * Branch selector read by every switch below; being final, an instance keeps the same
     * behaviour for its whole life, so a different behaviour needs a new instance.
     */
    public final int kind;

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Instances built this way always take the default branch of every switch, because no switch
     * lists 23: accept shuts down an executor, apply bundles a snapshot, createFromBundle builds a
     * caption cue, and so on.
     */
    public DispatchAdapter(VerificationDialogHost host) {
        kind = 23;
    }

    /**
     * The cast must match the kind: kind 7 expects a PendingAction, 13 a ResourceHolder, 17 a
     * SourceHolder, and every other kind an ExecutorService, otherwise a ClassCastException is
     * thrown.
     */
    @Override public void accept(Object o) {
        switch (kind) {
            case 7: ((PendingAction) o).run(); break;
            case 13: ((ResourceHolder) o).resource.release(); break;
            case 17: ((SourceHolder) o).resource.release(); break;
            default: ((ExecutorService) o).shutdown(); break;
        }
    }

    @Override public void handle(Object o) {
        // None of the listener events routed through here needs a callback.
    }

    /**
     * Each branch casts its argument to the type that kind expects, so passing the wrong type for
     * the kind throws ClassCastException.
     */
    @Override public Object apply(Object o) {
        switch (kind) {
            case 11: return ((Presenter) o).getDelegate().getClass().getSimpleName();
            // Maps each item of the holder's delegate list with a kind-14 adapter, which returns
            // the item's value, then copies the result into an ItemList; for items with values a
            // and b the result holds a and b in the same order.
            case 12: return ItemList.copyOf(ListTransforms.transform(new DispatchAdapter(14),
                    ((ResultHolder) o).getDelegate().items));
            case 14: return ((Item) o).value;
            case 15: return ((Negotiation) o).first;
            case 16: return ((Negotiation) o).second;
            default: {
                // Default branch: converts every item of the snapshot to its own bundle and stores
                // the list under ItemSnapshot.KEY_ITEMS, so a snapshot of three items yields a
                // bundle holding a three-element list.
                ItemSnapshot snapshot = (ItemSnapshot) o;
                Bundle bundle = new Bundle();
                ArrayItemList items = snapshot.items;
                // Presized to the item count so the loop below fills it without growing; iteration
                // starts at index 0 and keeps list order.
                ArrayList list = new ArrayList<>(items.size);
                ItemIterator iterator = items.listIterator(0);
                while (iterator.hasNext()) {
                    list.add(((Item) iterator.next()).toBundle());
                }
                bundle.putParcelableArrayList(ItemSnapshot.KEY_ITEMS, list);
                return bundle;
            }
        }
    }

    /**
     * Reports every combination of arguments as unsupported, whatever the kind.
     */
    @Override public boolean isSupported(int period, int count, int a, int b, int c) {
        return false;
    }

    /**
     * Rebuilds an object from a bundle: kind 18 gives a TrackInfo, 19 a TrackInfoList, 26 a
     * SegmentGroup, 27 a Segment, and any other kind a CaptionCue.
     */
    @Override public BundleConvertible createFromBundle(Bundle bundle) {
        switch (kind) {
            case 18: {
                ArrayList<Bundle> fieldSetBundles = bundle.getParcelableArrayList(TrackInfo.KEY_FORMATS);
                // A missing formats list becomes an empty array rather than null, and a missing id
                // becomes the empty string.
                ItemCollection fieldSets = fieldSetBundles == null
                        ? ArrayItemList.EMPTY
                        : BoolChecks.fromBundleList(FormatInfo.CREATOR, fieldSetBundles);
                return new TrackInfo(
                        bundle.getString(TrackInfo.KEY_ID, /* defaultValue= */ ""),
                        (FormatInfo[]) fieldSets.toArray(new FormatInfo[0]));
            }
            case 19: {
                ArrayList<Bundle> infoBundles = bundle.getParcelableArrayList(TrackInfoList.KEY_TRACKS);
                // Without a tracks list the no-argument constructor is used instead of passing an
                // empty array.
                if (infoBundles == null) {
                    return new TrackInfoList();
                } else {
                    return new TrackInfoList((TrackInfo[]) BoolChecks.fromBundleList(TrackInfo.CREATOR, infoBundles)
                            .toArray(new TrackInfo[0]));
                }
            }
            case 26: {
                ArrayList<Bundle> bundles = bundle.getParcelableArrayList(SegmentGroup.KEY_SEGMENTS);
                // The array length equals the stored list size, so segments keep their stored
                // order; with no list the group gets zero segments.
                Segment[] segments =
                        bundles == null
                                ? new Segment[0]
                                : new Segment[bundles.size()];
                if (bundles != null) {
                    for (int i = 0; i < segments.length; i++) {
                        segments[i] = (Segment) Segment.CREATOR.createFromBundle(bundles.get(i));
                    }
                }
                // Absent fields fall back to base time 0, the fixed long shown for duration, and
                // type 0.
                long baseTimeUs = bundle.getLong(SegmentGroup.KEY_BASE_TIME, 0L);
                long durationUs = bundle.getLong(SegmentGroup.KEY_DURATION, -9223372036854775807L);
                int type = bundle.getInt(SegmentGroup.KEY_TYPE, 0);
                return new SegmentGroup(segments, baseTimeUs, durationUs, type);
            }
            case 27: {
                // These getters pass no default, so a missing key reads as 0 or false from Bundle.
                long durationUs = bundle.getLong(Segment.KEY_DURATION);
                int mediaSequenceNumber = bundle.getInt(Segment.KEY_SEQUENCE_NUMBER);
                int type = bundle.getInt(Segment.KEY_TYPE);
                ArrayList<Uri> urisList = bundle.getParcelableArrayList(Segment.KEY_URIS);
                int[] keyIndices = bundle.getIntArray(Segment.KEY_KEY_INDICES);
                long[] segmentStartTimesUs = bundle.getLongArray(Segment.KEY_START_TIMES);
                long queueNumber = bundle.getLong(Segment.KEY_QUEUE_NUMBER);
                boolean queueSequenceNumberStrictlySpecified = bundle.getBoolean(Segment.KEY_SEQUENCE_STRICT);

                // Missing arrays are replaced by empty ones so the Segment never receives null key
                // indices, URIs or start times.
                return new Segment(
                        durationUs,
                        mediaSequenceNumber,
                        type,
                        keyIndices == null ? new int[0] : keyIndices,
                        urisList == null ? new Uri[0] : urisList.toArray(new Uri[0]),
                        segmentStartTimesUs == null ? new long[0] : segmentStartTimesUs,
                        queueNumber,
                        queueSequenceNumberStrictlySpecified);
            }
            default: {
                CharSequence text = bundle.getCharSequence(CaptionCue.KEY_TEXT);
                Layout.Alignment textAlignment =
                        (Layout.Alignment) bundle.getSerializable(CaptionCue.KEY_TEXT_ALIGNMENT);
                Layout.Alignment multiRowAlignment =
                        (Layout.Alignment) bundle.getSerializable(CaptionCue.KEY_MULTI_ROW_ALIGNMENT);

                Bitmap bitmap = bundle.getParcelable(CaptionCue.KEY_BITMAP);
                float line;
                int lineType;
                // Line and line type are read only as a pair; if either key is missing both get
                // the absent markers -Float.MAX_VALUE and Integer.MIN_VALUE.
                if (bundle.containsKey(CaptionCue.KEY_LINE) && bundle.containsKey(CaptionCue.KEY_LINE_TYPE)) {
                    line = bundle.getFloat(CaptionCue.KEY_LINE);
                    lineType = bundle.getInt(CaptionCue.KEY_LINE_TYPE);
                } else {
                    line = -Float.MAX_VALUE;
                    lineType = Integer.MIN_VALUE;
                }
                // Each optional field below uses the same pattern: a stored value when its key is
                // present, otherwise Integer.MIN_VALUE for ints or -Float.MAX_VALUE for floats.
                int lineAnchor =
                        bundle.containsKey(CaptionCue.KEY_LINE_ANCHOR)
                                ? bundle.getInt(CaptionCue.KEY_LINE_ANCHOR)
                                : Integer.MIN_VALUE;
                float position =
                        bundle.containsKey(CaptionCue.KEY_POSITION)
                                ? bundle.getFloat(CaptionCue.KEY_POSITION)
                                : -Float.MAX_VALUE;
                int positionAnchor =
                        bundle.containsKey(CaptionCue.KEY_POSITION_ANCHOR)
                                ? bundle.getInt(CaptionCue.KEY_POSITION_ANCHOR)
                                : Integer.MIN_VALUE;
                int textAnchor;
                float textAnchorVertical;
                // As with line, the vertical anchor and text anchor are restored only together;
                // one without the other leaves both at their absent markers.
                if (bundle.containsKey(CaptionCue.KEY_TEXT_ANCHOR_VERTICAL)
                        && bundle.containsKey(CaptionCue.KEY_TEXT_ANCHOR)) {
                    textAnchorVertical = bundle.getFloat(CaptionCue.KEY_TEXT_ANCHOR_VERTICAL);
                    textAnchor = bundle.getInt(CaptionCue.KEY_TEXT_ANCHOR);
                } else {
                    textAnchor = Integer.MIN_VALUE;
                    textAnchorVertical = -Float.MAX_VALUE;
                }
                float textAnchorHorizontal =
                        bundle.containsKey(CaptionCue.KEY_TEXT_ANCHOR_HORIZONTAL)
                                ? bundle.getFloat(CaptionCue.KEY_TEXT_ANCHOR_HORIZONTAL)
                                : -Float.MAX_VALUE;
                float size =
                        bundle.containsKey(CaptionCue.KEY_SIZE)
                                ? bundle.getFloat(CaptionCue.KEY_SIZE)
                                : -Float.MAX_VALUE;
                boolean windowColorSet = bundle.containsKey(CaptionCue.KEY_WINDOW_COLOR);
                // With no stored color the fallback value 0xFF000000 is used and windowColorSet
                // ends false.
                int windowColor =
                        windowColorSet ? bundle.getInt(CaptionCue.KEY_WINDOW_COLOR) : 0xFF000000;
                // The color only counts as set when the flag is stored as well.
                windowColorSet = windowColorSet && bundle.getBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, false);
                int verticalType =
                        bundle.containsKey(CaptionCue.KEY_VERTICAL_TYPE)
                                ? bundle.getInt(CaptionCue.KEY_VERTICAL_TYPE)
                                : Integer.MIN_VALUE;
                // Shear defaults to 0.0 rather than an absent marker, so a missing key means no
                // shear.
                float shearDegrees =
                        bundle.containsKey(CaptionCue.KEY_SHEAR_DEGREES)
                                ? bundle.getFloat(CaptionCue.KEY_SHEAR_DEGREES)
                                : 0.0F;

                return new CaptionCue(
                        text,
                        textAlignment,
                        multiRowAlignment,
                        bitmap,
                        line,
                        lineType,
                        lineAnchor,
                        position,
                        positionAnchor,
                        textAnchor,
                        textAnchorVertical,
                        textAnchorHorizontal,
                        size,
                        windowColorSet,
                        windowColor,
                        verticalType,
                        shearDegrees);
            }
        }
    }

    @Override public AppState onApplyWindowInsets(View view, AppState insets) {
        switch (kind) {
            case 5: {
                // Pads the view by the insets on top of its tagged base padding.
                EdgeInsets barsInsets = MailUtils.getSystemBarInsets(insets);
                EdgeInsets statusBars = insets.impl.getInsets(1);

                Integer leftAttr = (Integer) view.getTag(R.id.tag_initial_padding_left);
                Integer topAttr = (Integer) view.getTag(R.id.tag_initial_padding_top);
                Integer rightAttr = (Integer) view.getTag(R.id.tag_initial_padding_right);
                Integer bottomAttr = (Integer) view.getTag(R.id.tag_initial_padding_bottom);

                int baseLeft = leftAttr != null ? leftAttr : 0;
                int baseRight = rightAttr != null ? rightAttr : 0;
                int baseTop = topAttr != null ? topAttr : 0;
                int baseBottom = bottomAttr != null ? bottomAttr : 0;

                int left = baseLeft + barsInsets.left;
                int top = baseTop + statusBars.top;
                int right = baseRight + barsInsets.right;
                // The bottom keeps only its base padding; no inset is added there.
                int bottom = baseBottom;

                view.setPadding(left, top, right, bottom);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                Integer h = (Integer) view.getTag(R.id.tag_initial_height);
                if (params != null && h != null) {
                    // Only a positive tagged height is grown, by the top inset from getInsets(1);
                    // a tagged height of 56 with a top inset of 24 gives 80, while zero or
                    // negative tags leave the layout height alone.
                    if (h > 0) {
                        params.height = h + statusBars.top;
                        view.setLayoutParams(params);
                    }
                }

                Integer minHeight = (Integer) view.getTag(R.id.tag_initial_min_height);
                // Minimum height follows the same rule: only a positive tagged value is raised by
                // the top inset.
                if (minHeight != null && minHeight > 0) {
                    view.setMinimumHeight(minHeight + statusBars.top);
                }

                return insets;
            }
            default: {
                // Default branch: sets the view's height to the top system bar inset and changes
                // nothing if the view has no layout params yet.
                EdgeInsets barsInsets = MailUtils.getSystemBarInsets(insets);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = barsInsets.top;
                    view.setLayoutParams(params);
                }
                return insets;
            }
        }
    }

    @Override public Object awaitResult(PendingTask t)
            throws IOException {
        switch (kind) {
            // Kinds 20 and 21 return fixed values without looking at the task.
            case 20: return 403;
            case 21: return -1;
            default: {
                Object result;
                // The checks run in a fixed order under the lock: unfinished, then canceled, then
                // an IOException rethrown unchanged, then any other failure wrapped in
                // RuntimeExecutionException. Only a task that passed all four has its result read.
                synchronized (t.lock) {
                    if (!t.complete) {
                        throw new IllegalStateException("Task is not yet complete");
                    }
                    if (t.canceled) {
                        throw new CancellationException("Task is already canceled.");
                    }
                    if (IOException.class.isInstance(t.exception)) {
                        throw IOException.class.cast(t.exception);
                    }
                    if (t.exception != null) {
                        throw new RuntimeExecutionException(t.exception);
                    }
                    result = t.result;
                }
                // Pulls the registration id out of the finished task's result bundle.
                Bundle bundle = (Bundle) result;
                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // The lookup order is registration_id, then unregistered; whichever is found first
                // is returned, so an unregistration response also yields a string.
                String string = bundle.getString("registration_id");
                if (string == null) {
                    string = bundle.getString("unregistered");
                    if (string == null) {
                        String error = bundle.getString("error");
                        // With neither id present, an error of RST becomes INSTANCE_ID_RESET, any
                        // other error string becomes the exception message, and a bundle with no
                        // error at all is logged with a stack trace before SERVICE_NOT_AVAILABLE
                        // is thrown.
                        if ("RST".equals(error)) {
                            throw new IOException("INSTANCE_ID_RESET");
                        }
                        if (error != null) {
                            throw new IOException(error);
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }
                return string;
            }
        }
    }

    /**
     * Same for every kind: passes the request on to
     * FirebaseInstallationsRegistrar.createInstallations and returns its result.
     */
    @Override public Object extractId(TaskRequest t) {
        return FirebaseInstallationsRegistrar.createInstallations(t);
    }

    /**
     * Does nothing for any kind, so calling it repeatedly is harmless.
     */
    @Override public void release() {

    }
}
