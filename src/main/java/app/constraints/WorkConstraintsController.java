/*
 * Serves two roles, chosen by the constructor used. Built from Trackers, it holds seven constraint
 * controllers in mode 2 and decides whether a WorkSpec may run now by reading each controller's
 * tracker state. Built with a mode and a list, the same field is the answer for the subtitle
 * methods: i reports 1, c gives 0 for index 0, e returns the list for non-negative times, and a
 * returns 0 only for negative times. parseCaptions walks descriptor bytes and returns new caption
 * formats when tag 134 appears, or that list otherwise.
 */
package app.constraints;

import androidx.work.Logger;
import androidx.work.impl.constraints.controllers.*;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import kotlin.collections.CollectionsKt;
import media.common.MimeTypes;
import app.tasks.ByteReader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds or holds a list and answers the subtitle.Subtitle and extractor.TsPayloadReaderFactory calls; mode picks which branch each of
 * those calls takes.
 */
public final class WorkConstraintsController implements subtitle.Subtitle, extractor.TsPayloadReaderFactory {
    /**
     * Selects the branch taken in a, c and e. The Trackers constructor sets 2, and i returns 1
     * whatever the mode is.
     */
    public final int mode;
    /**
     * Untyped list. It holds ConstraintController objects when built from Trackers, and otherwise
     * whatever the caller passes; e returns it and parseCaptions falls back to it.
     */
    public final List constraintTrackers;

    public WorkConstraintsController(final Trackers trackers) {
        this.mode = 2;
        // Kotlin's null check, which throws for a null trackers argument before any controller is
        // built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trackers, "trackers");
        ConstraintTracker sharedTracker;
        // Seven trackers in a fixed order. The value of trackers.networkStateTracker is shared by
        // the last four entries.
        final List trackerList = CollectionsKt.listOf(new ConstraintController[] { new BatteryChargingController(trackers.batteryChargingTracker), new BatteryNotLowController(trackers.batteryNotLowTracker), new StorageNotLowController(trackers.storageNotLowTracker), new NetworkConnectedController(sharedTracker = trackers.networkStateTracker), new NetworkUnmeteredController(sharedTracker), new NetworkNotRoamingController(sharedTracker), new NetworkMeteredController(sharedTracker) });
        this.constraintTrackers = trackerList;
    }
    
    public WorkConstraintsController(final int mode, final List constraintTrackers) {
        this.mode = mode;
        this.constraintTrackers = constraintTrackers;
    }
    
    @Override
    public final int a(final long time) {
        switch (this.mode) {
            case 0: {
                // Example: time -5 gives 0, while 0 or any positive time gives -1. Mode 1 gives -1
                // even for negative times.
                return time < 0L ? 0 : -1;
            }
            case 1: {
                return -1;
            }
            default: {
                return time < 0L ? 0 : -1;
            }
        }
    }
    
    /**
     * True only when no tracker both applies to this spec (hasConstraint) and reports its current state
     * as constraining (isConstrained). An empty tracker list always gives true.
     */
    public final boolean isUnconstrained(final WorkSpec workSpec) {
        final ArrayList list = new ArrayList();
        for (final Object item : constraintTrackers) {
            final ConstraintController constraintTracker = (ConstraintController) item;
            // The && evaluates hasConstraint first, so a tracker's state is read only for
            // controllers that apply to this spec.
            if (constraintTracker.hasConstraint(workSpec) && constraintTracker.isConstrained(constraintTracker.tracker.readSystemState())) {
                list.add(item);
            }
        }
        if (!list.isEmpty()) {
            Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "Work " + workSpec.id + " constrained by " + CollectionsKt.joinToString(list, ", ", "", "", -1, "...", tracker -> tracker.getClass().getSimpleName()));
        }
        return list.isEmpty();
    }
    
    @Override
    public final long c(final int index) {
        switch (this.mode) {
            case 0: {
                // In every mode except 1, only index 0 passes the argument check. Every mode
                // returns time 0.
                media.common.util.Assertions.checkArgument(index == 0);
                return 0L;
            }
            case 1: {
                return 0L;
            }
            default: {
                media.common.util.Assertions.checkArgument(index == 0);
                return 0L;
            }
        }
    }
    
    public final List parseCaptions(final extractor.EsInfo mediaPeriodWrapper) {
        final ByteReader byteReader = new ByteReader(mediaPeriodWrapper.descriptorBytes);
        // With no descriptor of tag 134, the list passed at construction is returned unchanged. If
        // several descriptors have that tag, the last one's formats win, because each one replaces
        // the previous list.
        List captions = constraintTrackers;
        while (byteReader.bytesLeft() > 0) {
            final int descriptorTag = byteReader.readUnsignedByte();
            // The length byte is read first and the position is read after it. Example: a length
            // byte at position 2 holding 10 leaves the position at 3, so the end is 13.
            final int descriptorEnd = byteReader.readUnsignedByte() + byteReader.position;
            if (descriptorTag == 134) {
                final ArrayList captionFormats = new ArrayList();
                captions = captionFormats;
                // Only the low five bits of the count byte are used, so 0xE3 gives 3 entries. Each
                // entry consumes six bytes: three of language code, a flags byte, an extra byte
                // and one skipped byte.
                for (int count = byteReader.readUnsignedByte(), i = 0; i < (count & 0x1F); ++i) {
                    final String languageCode = byteReader.readString(3, StandardCharsets.UTF_8);
                    final int flags = byteReader.readUnsignedByte();
                    // The top bit picks the format. Set gives cea-708 with the low six bits as the
                    // channel, so flags 0x85 gives channel 5; clear gives cea-608 with the channel
                    // fixed at 1.
                    final boolean digital = (flags & 0x80) != 0x0;
                    int channel;
                    String mimeType;
                    if (digital) {
                        channel = (flags & 0x3F);
                        mimeType = "application/cea-708";
                    }
                    else {
                        mimeType = "application/cea-608";
                        channel = 1;
                    }
                    final byte extraFlags = (byte)byteReader.readUnsignedByte();
                    byteReader.skipBytes(1);
                    List initializationData;
                    if (digital) {
                        int flagBit;
                        // Bit 0x40 of the extra byte becomes a one-byte initialization array, {1}
                        // when set and {0} when clear. Entries in cea-608 get null instead.
                        if ((extraFlags & 0x40) != 0x0) {
                            flagBit = 1;
                        }
                        else {
                            flagBit = 0;
                        }
                        final byte[] codecData = media.common.util.Util.EMPTY_BYTE_ARRAY;
                        byte[] array;
                        if (flagBit != 0) {
                            array = new byte[] { 1 };
                        }
                        else {
                            array = new byte[] { 0 };
                        }
                        initializationData = Collections.singletonList(array);
                    }
                    else {
                        initializationData = null;
                    }
                    final media.common.FormatBuilder formatBuilder = new media.common.FormatBuilder();
                    formatBuilder.m = MimeTypes.normalizeMimeType(mimeType);
                    formatBuilder.d = languageCode;
                    formatBuilder.J = channel;
                    formatBuilder.p = initializationData;
                    captionFormats.add(new media.common.Format(formatBuilder));
                }
            }
            // Runs for every tag, so descriptors of other tags are skipped by their declared
            // length and each loop starts at the next tag byte.
            byteReader.setPosition(descriptorEnd);
        }
        return captions;
    }
    
    @Override
    public final List e(final long time) {
        switch (this.mode) {
            case 2: {
                List result;
                // Example: time 0 returns the list and time -1 returns the empty list. Mode 1
                // returns the list for any time.
                if (time >= 0L) {
                    result = this.constraintTrackers;
                }
                else {
                    result = Collections.EMPTY_LIST;
                }
                return result;
            }
            case 1: {
                final List result = this.constraintTrackers;
                return result;
            }
            default: {
                List result;
                if (time >= 0L) {
                    result = this.constraintTrackers;
                }
                else {
                    result = Collections.EMPTY_LIST;
                }
                return result;
            }
        }
    }
    
    @Override
    public final int i() {
        switch (this.mode) {
            case 2: {
                return 1;
            }
            case 1: {
                return 1;
            }
            default: {
                return 1;
            }
        }
    }
}
