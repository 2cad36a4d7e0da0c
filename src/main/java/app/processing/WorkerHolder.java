/*
 * Gives one class many unrelated jobs through two untyped slots, first and second, plus an integer
 * kind: a WorkDatabase preference store, WebVTT parsing, a timestamp search over pack-structured
 * bytes, media codec creation, media-session controller calls, location updates, transport backend
 * lookup and forwarding of media period events. Each constructor fills the slots with particular
 * objects, and each method casts them back, so a method works only on an instance built by the
 * matching constructor. Among the methods only toString reads kind. getBackendFactory caches its
 * map in second, and stopUpdates undoes and clears what startUpdates stored.
 */
package app.processing;

import mediacompat.AccountDeleteResult;
import mediacompat.AppState;
import mediacompat.AudioAttributesConverter;
import mediacompat.MediaControllerApi21;
import mediacompat.MediaControllerApi29;
import mediacompat.PlaybackDetails;
import mediacompat.QueueDescription;
import mediacompat.SessionBinder;
import mediacompat.SessionToken;
import mediacompat.TransportControlsApi24;
import mediacompat.TransportControlsApi29;

import app.data.DecoderStats;
import app.data.DispatchRunnable;
import app.data.MediaEventRunnable;
import app.data.TaskRunnable;
import app.data.MediaSourceHolder;

import app.source.MediaLoadData;

import app.loading.DataSpec;
import app.loading.TrackInfo;
import app.loading.SampleQueue;

import app.ui.FutureUtils;
import app.ui.GameMsgCheck;

import config.VerificationDialogHost;

import uistate.FailedState;
import uistate.ReadyState;
import uistate.StateSource;

import extractor.ByteArrays;
import extractor.EventHandler;
import extractor.HandlerCallback;
import extractor.PacketBuffer;
import extractor.TimestampCorrector;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.os.WorkSource;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.widget.PopupWindow;

import cardview.CardView;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.work.impl.WorkDatabase;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.location.LocationRequest;

import fused.FusedLocationClient;

import playlist.DrmEventTask;
import playlist.ListUpdateTask;
import playlist.LoadEventTask;
import playlist.MediaClock;

import imagezoom.SelectionItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tasks.Assertions;
import app.tasks.ByteReader;
import app.tasks.ColorParser;
import app.tasks.Logger2;
import app.tasks.ResultConsumer;
import app.tasks.Util;

import app.calls.webrtc.CallMediaSession;
import app.calls.webrtc.CallSessionTask;
import app.calls.webrtc.SetSdpObserver;

import org.thoughtcrime.securesms.calls.CallService;
import org.thoughtcrime.securesms.geolocation.LocationStreamingService;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

import parsing.ParsingException;

import app.calls.control.CallController;
import callstate.CallScreenState;

import numeric.LogFormatter;

import checks.NullChecks;

import parcels.ShortcutUtil;

import output.ShortcutListProvider;

import geo.LocationListener;

import location.LocationEvent;
import location.LocationSource;

import mediacodec.BufferEnqueuer;
import mediacodec.CodecAdapter;
import mediacodec.CodecAdapterFactory;
import mediacodec.CodecInfo;
import mediacodec.ThreadSupplier;

import control.Stoppable;

import subtitle.LegacySubtitle;
import subtitle.OutputOptions;
import subtitle.TextParser;

import seeking.InputSource;
import seeking.SearchResult;
import seeking.TimestampSearcher;

import state.StateTracker;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import webvtt.CssParser;
import webvtt.CueEntry;
import webvtt.CueReader;
import webvtt.HeaderValidator;
import webvtt.StyleRule;

import cues.CueList;

import bytes.BytePeek;

import ps.PackHeaderReader;

import runnables.IndexedRunnable;

import solver.Strings;
import solver.Variable;

import handling.MessageSink;

import popup.PopupContentView;

import sqlite.BoundQuery;
import org.thoughtcrime.securesms.R;

/**
 * Implements several callback and parser interfaces at once; which of them an instance can
 * actually serve depends on what its constructor put in first and second, and a mismatch fails at
 * the cast inside the method.
 */
public final class WorkerHolder implements CodecAdapterFactory, Observer, StateSource, SampleQueue, Stoppable, LocationSource, TextParser, TimestampSearcher {
    /**
     * Set by every constructor; among the methods only toString reads it, where 22 selects the
     * variable-strength format.
     */
    public final int kind;

    /**
     * Its type depends on the constructor: a WorkDatabase, MediaClock, ByteReader, Matrix,
     * Handler, Context and so on. startUpdates and stopUpdates also write it after construction.
     */
    public Object first;
    /**
     * Paired with first; for kind 23 it starts null and getBackendFactory fills it with the
     * backend map on first use.
     */
    public Object second;

    /**
     * Stores obj in first and obj2 in second; the four-argument constructor takes its two objects
     * into the opposite slots.
     */
    public WorkerHolder(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * insert runs between beginTransaction and endTransaction. setTransactionSuccessful is reached
     * only if insert returns normally, and endTransaction runs even when it throws.
     */
    public final void releaseWork(Preference preference) {
        ((WorkDatabase) this.first).assertNotSuspendingTransaction();
        ((WorkDatabase) this.first).beginTransaction();
        try {
            ((PreferenceInsertAdapter) this.second).insert(preference);
            ((WorkDatabase) this.first).setTransactionSuccessful();
        } finally {
            ((WorkDatabase) this.first).endTransaction();
        }
    }

    /**
     * Publishes a state to the live data, then lets the tracker react to ready and failed states;
     * any other state is only published. first must be the MutableLiveData and second the
     * StateTracker, as kind 10 sets them.
     */
    public final void dispatchEvent(GameMsgCheck gameMsgCheck) {
        MutableLiveData liveData = (MutableLiveData) this.first;
        StateTracker stateTracker = (StateTracker) this.second;
        // postValue hands the value to observers later on the main thread, so the tracker call
        // below runs before observers see the new state.
        liveData.postValue(gameMsgCheck);
        if (gameMsgCheck instanceof ReadyState) {
            stateTracker.onReady((ReadyState) gameMsgCheck);
        } else if (gameMsgCheck instanceof FailedState) {
            stateTracker.onFailed(((FailedState) gameMsgCheck).reason);
        }
    }

    /**
     * A null first item resets the second matrix to identity. The second item must not be null.
     * preConcat applies displayMatrix to points before matrix.
     */
    public final void applyTransforms(SelectionItem selectionItem, SelectionItem selectionItem2) {
        if (selectionItem == null) {
            ((Matrix) this.second).reset();
        } else {
            ((Matrix) this.second).set(selectionItem.matrix);
            ((Matrix) this.second).preConcat(selectionItem.displayMatrix);
        }
        ((Matrix) this.first).set(selectionItem2.matrix);
        ((Matrix) this.first).preConcat(selectionItem2.displayMatrix);
    }

    /**
     * Like every forwarding callback below, translates the window index and period through
     * createPairForSession and posts a task to the source holder's event handler.
     */
    @Override
    public final void onDrmKeysLoaded(int i, TrackInfo trackInfo) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        // A null pair means the period is not in the media clock's list, and the event is dropped;
        // the trailing 0 here, 1 in onDrmKeysRestored and 2 in onDrmKeysRemoved tell DrmEventTask
        // which callback produced it.
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new DrmEventTask(this, createPairForSession, 0));
        }
    }

    /**
     * Caches a lookup result under the combination of three classes; a second put with the same
     * three classes replaces the earlier list.
     */
    public final void cacheLookupResult(Class cls, Class cls2, Class cls3, List list) {
        // ArrayMap has no internal locking, so the write locks the map object itself.
        synchronized (((ArrayMap) this.second)) {
            ((ArrayMap) this.second).put(new MultiClassKey(cls, cls2, cls3), list);
        }
    }

    /**
     * Same path as onDrmKeysLoaded, with task code 1.
     */
    @Override
    public final void onDrmKeysRestored(int i, TrackInfo trackInfo) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new DrmEventTask(this, createPairForSession, 1));
        }
    }

    /**
     * Removes the queue item matching the description by sending a custom session command instead
     * of calling a platform method.
     */
    public final void removeQueueItem(QueueDescription queueDescription) {
        MediaControllerApi21 controllerImpl = (MediaControllerApi21) this.first;
        // The flag value 4 must be set in the session flags; without it the exception is thrown
        // before any command is sent.
        if ((controllerImpl.controller.getFlags() & 4) == 0) {
            throw new UnsupportedOperationException("This session doesn't support queue management operations");
        }
        Bundle bundle = new Bundle();
        // The compat description is converted with ShortcutUtil.toPlatform before it goes into the
        // bundle under the argument key the command reads.
        bundle.putParcelable("android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION", ShortcutUtil.toPlatform(queueDescription, MediaDescriptionCompat.CREATOR));
        // The null third argument means no result receiver, so the caller gets no confirmation
        // that the item was removed.
        controllerImpl.controller.sendCommand("android.support.v4.media.session.command.REMOVE_QUEUE_ITEM", bundle, null);
    }

    /**
     * The content padding is added to the requested padding. A left padding of 4 with a content
     * padding left of 2 passes 6.
     */
    public final void setCardPadding(int i, int i2, int i3, int i4) {
        CardView cardView = (CardView) this.second;
        // shadowBounds keeps the requested padding alone, without the content padding that is
        // added below.
        cardView.shadowBounds.set(i, i2, i3, i4);
        Rect rect = cardView.contentPadding;
        CardView.setRawPadding(cardView, i + rect.left, i2 + rect.top, i3 + rect.right, i4 + rect.bottom);
    }

    /**
     * Same path as onDrmKeysLoaded, with task code 2.
     */
    @Override
    public final void onDrmKeysRemoved(int i, TrackInfo trackInfo) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new DrmEventTask(this, createPairForSession, 2));
        }
    }

    /**
     * Hands this parser, the bytes and i2 to LogFormatter, which builds the legacy subtitle; the
     * value i is not passed on.
     */
    @Override
    public final LegacySubtitle parseToLegacySubtitle(int i, byte[] bArr, int i2) {
        return LogFormatter.toLegacySubtitle(this, bArr, i2);
    }

    /**
     * After a seek the packet buffer is pointed at an empty array, so bytes gathered before the
     * seek are not read again.
     */
    @Override
    public final void onSeekFinished() {
        PacketBuffer packetBuffer = (PacketBuffer) this.second;
        byte[] bArr = ByteArrays.EMPTY;
        // getClass() on the buffer throws NullPointerException at once if second is null.
        packetBuffer.getClass();
        packetBuffer.wrap(bArr.length, bArr);
    }

    /**
     * Parses one WebVTT document in bytes[offset, offset + size). Style blocks must precede the
     * first cue, because cue parsing receives the style rules gathered so far in styleRules.
     */
    @Override
    public final void parse(byte[] bytes, int offset, int size, OutputOptions outputOptions, ResultConsumer resultConsumer) {
        // first is the reusable reader created for kind 20; its data and limit are replaced on
        // every call.
        ByteReader input = (ByteReader) this.first;
        // The limit is set before the position, so reading stops at offset + size and not at the end
        // of bytes.
        input.reset(offset + size, bytes);
        input.setPosition(offset);
        // Collects rules from every style block in order, so each cue parsed later sees all rules
        // from earlier blocks.
        ArrayList styleRules = new ArrayList();
        try {
            // A malformed header is rethrown as IllegalArgumentException wrapping the
            // ParsingException.
            HeaderValidator.validate(input);
        } catch (ParsingException e) {
            throw new IllegalArgumentException(e);
        }
        // Skips the rest of the header up to and including the first empty line; a null line at
        // end of input also stops the skip, because TextUtils.isEmpty treats null as empty.
        do {
        } while (!TextUtils.isEmpty(input.readLine(StandardCharsets.UTF_8)));
        ArrayList cues = new ArrayList();
        // Each pass classifies one block, consumes it and loops; only the end-of-input branch
        // returns.
        while (true) {
            // 0: end of input, 1: comment, 2: style block, 3: cue
            int blockType = -1;
            int blockStart = 0;
            // Every branch below sets blockType, so the body runs once per block; blockStart
            // records where the block's first line began.
            while (blockType == -1) {
                blockStart = input.position;
                String line = input.readLine(StandardCharsets.UTF_8);
                if (line == null) {
                    blockType = 0;
                } else if ("STYLE".equals(line)) {
                    blockType = 2;
                } else if (line.startsWith("NOTE")) {
                    blockType = 1;
                } else {
                    blockType = 3;
                }
            }
            // The classifying read consumed the first line, so the reader moves back and each
            // branch starts from the block's first line.
            input.setPosition(blockStart);
            if (blockType == 0) {
                // CueList receives the cues in file order; delivery goes through
                // ShortcutListProvider with the caller's options and consumer.
                ShortcutListProvider.deliver(new CueList(cues, 1), outputOptions, resultConsumer);
                return;
            }
            if (blockType == 1) {
                // A comment block is skipped up to its first empty line or end of input.
                do {
                } while (!TextUtils.isEmpty(input.readLine(StandardCharsets.UTF_8)));
            } else if (blockType == 2) {
                // A STYLE block before any cue adds its rules; one after a cue aborts the whole
                // parse.
                if (!cues.isEmpty()) {
                    throw new IllegalArgumentException("A style block was found after the first cue.");
                }
                // Consumes the STYLE line so styleStart marks the first line of the CSS.
                input.readLine(StandardCharsets.UTF_8);
                CssParser cssParser = (CssParser) this.second;
                // The CSS parser's own reader is pointed at the same bytes as input, limited to
                // this block, so tokenizing cannot run past the empty line that ends the block.
                ByteReader byteReader = cssParser.styleInput;
                StringBuilder sb = cssParser.stringBuilder;
                sb.setLength(0);
                int styleStart = input.position;
                do {
                } while (!TextUtils.isEmpty(input.readLine(StandardCharsets.UTF_8)));
                // The limit is the position after the block's closing empty line, and the position
                // is set after the limit, as for input above.
                byteReader.reset(input.position, input.data);
                byteReader.setPosition(styleStart);
                ArrayList blockRules = new ArrayList();
                // Parses one ::cue rule per pass; the first text that is not a well-formed rule
                // head ends the block, dropping anything after it.
                while (true) {
                    CssParser.skipWhitespaceAndComments(byteReader);
                    String selector = null;
                    // After whitespace and comments a rule must begin with the five characters
                    // ::cue; otherwise selector stays null and the loop breaks.
                    if (byteReader.bytesLeft() >= 5 && "::cue".equals(byteReader.readString(5, StandardCharsets.UTF_8))) {
                        int tokenStart = byteReader.position;
                        String token = CssParser.parseNextToken(byteReader, sb);
                        if (token != null) {
                            // "::cue {" targets every cue: the reader moves back before the brace
                            // so the check below reads it again, and the selector is empty.
                            if ("{".equals(token)) {
                                byteReader.setPosition(tokenStart);
                                selector = "";
                            } else {
                                // For "::cue(c.loud) {" the scan stops just past the first ')',
                                // and readString takes the bytes up to but not including it,
                                // giving "c.loud".
                                if ("(".equals(token)) {
                                    int end = byteReader.position;
                                    int limit = byteReader.limit;
                                    boolean closed = false;
                                    while (end < limit && !closed) {
                                        closed = ((char) byteReader.data[end]) == ')';
                                        end++;
                                    }
                                    selector = byteReader.readString((end - 1) - byteReader.position, StandardCharsets.UTF_8).trim();
                                }
                                // The next token must be the closing parenthesis, otherwise the
                                // head is rejected; any token after ::cue other than "{" or "("
                                // also leaves selector null.
                                if (!")".equals(CssParser.parseNextToken(byteReader, sb))) {
                                    selector = null;
                                }
                            }
                        }
                    }
                    // Without an opening brace after the selector the block's parsing ends; rules
                    // already completed stay in blockRules.
                    if (selector == null || !"{".equals(CssParser.parseNextToken(byteReader, sb))) {
                        break;
                    }
                    // Every target starts empty and every tri-state field starts at -1, the unset
                    // value; the property rules below only ever write 1 or 2 into those fields.
                    StyleRule styleRule = new StyleRule();
                    styleRule.targetId = "";
                    styleRule.targetTag = "";
                    styleRule.targetClasses = Collections.EMPTY_SET;
                    styleRule.targetVoice = "";
                    styleRule.fontFamily = null;
                    styleRule.hasFontColor = false;
                    styleRule.hasBackgroundColor = false;
                    styleRule.linethrough = -1;
                    styleRule.underline = -1;
                    styleRule.bold = -1;
                    styleRule.italic = -1;
                    styleRule.fontSizeUnit = -1;
                    styleRule.rubyPosition = -1;
                    styleRule.combineUpright = false;
                    // An empty selector, from "::cue {", leaves all targets at their defaults.
                    if (!selector.isEmpty()) {
                        // The text from voiceStart on is matched as a voice selector and then cut
                        // off; if it does not match, it is still cut off, so only the voice is
                        // lost and the tag, id and classes before it are kept.
                        int voiceStart = selector.indexOf(91);
                        if (voiceStart != -1) {
                            Matcher voiceMatcher = CssParser.VOICE_NAME_PATTERN.matcher(selector.substring(voiceStart));
                            if (voiceMatcher.matches()) {
                                String voice = voiceMatcher.group(1);
                                voice.getClass();
                                styleRule.targetVoice = voice;
                            }
                            selector = selector.substring(0, voiceStart);
                        }
                        String deviceInfo = Util.DEVICE_INFO;
                        // Dots split the rest into a tag-and-id part and classes: "c.a.b" gives
                        // tag "c" and classes {a, b}, and the limit of -1 keeps empty pieces, so
                        // "c." yields one empty class name.
                        String[] parts = selector.split("\\.", -1);
                        String tagAndId = parts[0];
                        // When the first part holds the id marker character, the text before it
                        // becomes the tag and the text after it the id; otherwise the whole part
                        // is the tag.
                        int idStart = tagAndId.indexOf(35);
                        if (idStart != -1) {
                            styleRule.targetTag = tagAndId.substring(0, idStart);
                            styleRule.targetId = tagAndId.substring(idStart + 1);
                        } else {
                            styleRule.targetTag = tagAndId;
                        }
                        if (parts.length > 1) {
                            int length = parts.length;
                            Assertions.checkArgument(length <= parts.length);
                            String[] classes = Arrays.copyOfRange(parts, 1, length);
                            styleRule.targetClasses = new HashSet<>(Arrays.asList(classes));
                        }
                    }
                    String str2 = null;
                    boolean blockEnded = false;
                    // Reads declarations until a "}" token or end of input.
                    while (!blockEnded) {
                        int propertyStart = byteReader.position;
                        str2 = CssParser.parseNextToken(byteReader, sb);
                        // str2 keeps the last token read, which decides below whether this rule is
                        // kept.
                        blockEnded = str2 == null || "}".equals(str2);
                        if (!blockEnded) {
                            // The token just read was the start of a declaration, so the reader
                            // returns to it and reads it again as an identifier.
                            byteReader.setPosition(propertyStart);
                            CssParser.skipWhitespaceAndComments(byteReader);
                            String property = CssParser.parseIdentifier(byteReader, sb);
                            // A declaration with no property name or no colon after it is not
                            // applied.
                            if (!property.isEmpty() && ":".equals(CssParser.parseNextToken(byteReader, sb))) {
                                CssParser.skipWhitespaceAndComments(byteReader);
                                StringBuilder sb2 = new StringBuilder();
                                String value = null;
                                boolean valueEnded = false;
                                // Value tokens are joined with no separator until ";" or "}", and
                                // that terminator is put back so it can be checked below.
                                while (!valueEnded) {
                                    int valueTokenStart = byteReader.position;
                                    String valueToken = CssParser.parseNextToken(byteReader, sb);
                                    // Reaching end of input inside a value leaves value null, so
                                    // the declaration is discarded.
                                    if (valueToken == null) {
                                        break;
                                    }
                                    if (!"}".equals(valueToken) && !";".equals(valueToken)) {
                                        sb2.append(valueToken);
                                    } else {
                                        byteReader.setPosition(valueTokenStart);
                                        valueEnded = true;
                                        value = sb2.toString();
                                    }
                                }
                                if (value != null && !value.isEmpty()) {
                                    // The value is applied only when ";" or "}" follows; a "}" is
                                    // put back so the outer loop reads it and closes the rule.
                                    int terminatorStart = byteReader.position;
                                    String terminator = CssParser.parseNextToken(byteReader, sb);
                                    if (";".equals(terminator) || "}".equals(terminator)) {
                                        if ("}".equals(terminator)) {
                                            byteReader.setPosition(terminatorStart);
                                        }
                                        if ("color".equals(property)) {
                                            // Both colour properties pass true as the second
                                            // argument to parseCssColor; the has-flag records that
                                            // a colour was given.
                                            styleRule.fontColor = ColorParser.parseCssColor(value, true);
                                            styleRule.hasFontColor = true;
                                        } else if ("background-color".equals(property)) {
                                            styleRule.backgroundColor = ColorParser.parseCssColor(value, true);
                                            styleRule.hasBackgroundColor = true;
                                        } else if ("ruby-position".equals(property)) {
                                            if ("over".equals(value)) {
                                                // Values other than over and under leave
                                                // rubyPosition at -1.
                                                styleRule.rubyPosition = 1;
                                            } else if ("under".equals(value)) {
                                                styleRule.rubyPosition = 2;
                                            }
                                        } else if ("text-combine-upright".equals(property)) {
                                            // Any other value, none included, sets the flag to
                                            // false.
                                            styleRule.combineUpright = "all".equals(value) || value.startsWith("digits");
                                        } else if ("text-decoration".equals(property)) {
                                            // Only underline is recognized; other decorations
                                            // leave underline at -1, and nothing here sets
                                            // linethrough.
                                            if ("underline".equals(value)) {
                                                styleRule.underline = 1;
                                            }
                                        } else if ("font-family".equals(property)) {
                                            // The family name is stored after
                                            // FutureUtils.normalize.
                                            styleRule.fontFamily = FutureUtils.normalize(value);
                                        } else if ("font-weight".equals(property)) {
                                            if ("bold".equals(value)) {
                                                styleRule.bold = 1;
                                            }
                                        } else if ("font-style".equals(property)) {
                                            if ("italic".equals(value)) {
                                                styleRule.italic = 1;
                                            }
                                        } else if ("font-size".equals(property)) {
                                            // Group 2 selects the unit and group 1 the number: a
                                            // match yielding "1.5" and "em" gives fontSizeUnit 2
                                            // and fontSize 1.5, "%" gives 3 and "px" gives 1. A
                                            // value that fails the pattern is logged and leaves
                                            // fontSizeUnit at -1.
                                            Matcher matcher = CssParser.FONT_SIZE_PATTERN.matcher(FutureUtils.normalize(value));
                                            if (!matcher.matches()) {
                                                Logger2.warn("WebvttCssParser", "Invalid font-size: '" + value + "'.");
                                            } else {
                                                String group = matcher.group(2);
                                                group.getClass();
                                                switch (group) {
                                                    case "%":
                                                        styleRule.fontSizeUnit = 3;
                                                        break;
                                                    case "em":
                                                        styleRule.fontSizeUnit = 2;
                                                        break;
                                                    case "px":
                                                        styleRule.fontSizeUnit = 1;
                                                        break;
                                                    default:
                                                        throw new IllegalStateException();
                                                }
                                                String group2 = matcher.group(1);
                                                group2.getClass();
                                                styleRule.fontSize = Float.parseFloat(group2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A rule whose block hit end of input before "}" is dropped, while a properly
                    // closed rule is kept even if it set nothing.
                    if ("}".equals(str2)) {
                        blockRules.add(styleRule);
                    }
                }
                // Rules of this block join the shared list only after the block's loop ends.
                styleRules.addAll(blockRules);
            } else if (blockType == 3) {
                // The first line is either the timing line or a cue identifier.
                String line = input.readLine(StandardCharsets.UTF_8);
                CueEntry cueEntry = null;
                if (line != null) {
                    Pattern cueHeader = CueReader.CUE_HEADER;
                    Matcher matcher = cueHeader.matcher(line);
                    if (matcher.matches()) {
                        // A timing line first means the cue has no identifier, passed as null.
                        cueEntry = CueReader.parseCue(null, matcher, input, styleRules);
                    } else {
                        // The first line may be a cue identifier followed by the timing line.
                        String line2 = input.readLine(StandardCharsets.UTF_8);
                        if (line2 != null) {
                            Matcher matcher2 = cueHeader.matcher(line2);
                            if (matcher2.matches()) {
                                // The first line becomes the cue identifier after trimming.
                                cueEntry = CueReader.parseCue(line.trim(), matcher2, input, styleRules);
                            }
                        }
                    }
                }
                // When neither line matches, the one or two lines read are dropped and the next
                // pass continues from the following line.
                if (cueEntry != null) {
                    cues.add(cueEntry);
                }
            }
        }
    }

    /**
     * Starts location updates on the main looper for the streaming service, keeping the client in
     * first and the listener wrapper in second so stopUpdates can undo it.
     */
    @Override
    public final void startUpdates(LocationStreamingService locationStreamingService, LocationListener locationListener) {
        int i = com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        com.google.android.gms.common.api.Api api = com.google.android.gms.location.LocationServices.API;
        this.first = new FusedLocationClient(locationStreamingService);
        long intervalMillis = 3000L;
        long minUpdateIntervalMillis = 1000L;
        long maxUpdateAgeMillis = -1L;
        com.google.android.gms.common.internal.Preconditions.checkArgument(intervalMillis >= 0, "intervalMillis must be greater than or equal to 0");
        long minInterval;
        // -1 for the minimum would mean the interval itself; with 1000 and 3000 the minimum is
        // min(1000, 3000) = 1000 ms.
        if (minUpdateIntervalMillis == -1) {
            minInterval = intervalMillis;
        } else {
            minInterval = Math.min(minUpdateIntervalMillis, intervalMillis);
        }
        // The maximum update delay is max(0, 3000) = 3000 ms.
        long max = Math.max(0L, intervalMillis);
        long maxUpdateAge = maxUpdateAgeMillis;
        // -1 for the maximum age falls back to the interval, so maxUpdateAge is also 3000 ms.
        if (maxUpdateAge == -1) {
            maxUpdateAge = intervalMillis;
        }
        WorkSource workSource = new WorkSource(null);
        // The first builder argument is the request priority and the second the 3000 ms interval.
        LocationRequest locationRequest = new LocationRequest.Builder(100, intervalMillis).setMinUpdateIntervalMillis(minInterval).setMaxUpdateDelayMillis(max).setMaxUpdateAgeMillis(maxUpdateAge).build();
        LocationEvent locationEvent = new LocationEvent(locationListener, 0);
        // Stored before the request so stopUpdates can remove this exact listener even if the
        // request fails.
        this.second = locationEvent;
        // Without location permission the request throws SecurityException; it is logged and no
        // updates arrive, but first and second stay set.
        try {
            ((FusedLocationClient) this.first).requestLocationUpdates(locationRequest, locationEvent, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e("e", "Missing location permission", e);
        }
    }

    /**
     * Looks ahead from the input's position for the pack whose corrected timestamp brackets
     * targetTimestamp; the bytes are read with peekFully and every returned offset is relative to
     * that position.
     */
    @Override
    public final SearchResult searchForTimestamp(InputSource input, long targetTimestamp) {
        long position = input.getPosition();
        // Near the end of input fewer bytes are searched; with 5000 bytes left the window is 5000
        // bytes.
        int bytesToSearch = (int) Math.min(20000L, input.getLength() - position);
        ((PacketBuffer) this.second).resize(bytesToSearch);
        input.peekFully(0, ((PacketBuffer) this.second).data, bytesToSearch);
        int lastPackEnd = -1;
        long lastTimestamp = -9223372036854775807L;
        int lastTimestampPosition = -1;
        // Each pass either steps one byte toward the next pack start or consumes one whole pack
        // with the packets that follow it.
        while (((PacketBuffer) this.second).bytesLeft() >= 4) {
            // Only a four-byte value of 442 starts a pack; any other position is skipped one byte
            // at a time.
            if (BytePeek.peekInt(((PacketBuffer) this.second).position, ((PacketBuffer) this.second).data) != 442) {
                ((PacketBuffer) this.second).skipBytes(1);
            } else {
                ((PacketBuffer) this.second).skipBytes(4);
                long scrValue = PackHeaderReader.readScrValue((PacketBuffer) this.second);
                // The value -9223372036854775807 is what readScrValue returns without a usable
                // value; such a pack is skipped without affecting the search.
                if (scrValue != -9223372036854775807L) {
                    long timestamp = ((TimestampCorrector) this.first).adjust(scrValue);
                    // Past the target: with no earlier timestamp the result is built from this
                    // timestamp, -1 and the window start; otherwise from the unset value, 0 and
                    // the offset of the last timestamp below the target.
                    if (timestamp > targetTimestamp) {
                        if (lastTimestamp == -9223372036854775807L) {
                            return new SearchResult(timestamp, -1, position);
                        }
                        return new SearchResult(-9223372036854775807L, 0, position + lastTimestampPosition);
                    }
                    // A timestamp within 100000 below the target is close enough: with target
                    // 500000, a pack at 450000 returns the current offset, while one at 400000 is
                    // remembered and the scan goes on.
                    if (timestamp + 100000 > targetTimestamp) {
                        return new SearchResult(-9223372036854775807L, 0, position + ((PacketBuffer) this.second).position);
                    }
                    // The remembered offset is where the reader stood after the timestamp, not the
                    // pack's first byte.
                    lastTimestampPosition = ((PacketBuffer) this.second).position;
                    lastTimestamp = timestamp;
                }
                // The rest of the pack header is skipped: nine bytes, then a byte whose low three
                // bits give the stuffing length; too few bytes send the reader to the limit.
                int limit = ((PacketBuffer) this.second).limit;
                if (((PacketBuffer) this.second).bytesLeft() < 10) {
                    ((PacketBuffer) this.second).setPosition(limit);
                } else {
                    ((PacketBuffer) this.second).skipBytes(9);
                    // A byte of 0xFA gives 0xFA & 7 = 2 stuffing bytes.
                    int stuffingLength = ((PacketBuffer) this.second).readUnsignedByte() & 7;
                    if (((PacketBuffer) this.second).bytesLeft() < stuffingLength) {
                        ((PacketBuffer) this.second).setPosition(limit);
                    } else {
                        ((PacketBuffer) this.second).skipBytes(stuffingLength);
                        if (((PacketBuffer) this.second).bytesLeft() >= 4) {
                            // A following block headed by 443 carries a two-byte length and is
                            // skipped whole.
                            if (BytePeek.peekInt(((PacketBuffer) this.second).position, ((PacketBuffer) this.second).data) == 443) {
                                ((PacketBuffer) this.second).skipBytes(4);
                                int headerLength = ((PacketBuffer) this.second).readUnsignedShort();
                                if (((PacketBuffer) this.second).bytesLeft() < headerLength) {
                                    ((PacketBuffer) this.second).setPosition(limit);
                                } else {
                                    ((PacketBuffer) this.second).skipBytes(headerLength);
                                }
                            }
                            // Skips each packet after the pack header whose start code has 1 in
                            // its top three bytes, stopping at the next 442 or 441 code; each
                            // packet's two-byte length is clamped to the buffer limit.
                            while (true) {
                                if (((PacketBuffer) this.second).bytesLeft() < 4) {
                                    break;
                                }
                                int startCode = BytePeek.peekInt(((PacketBuffer) this.second).position, ((PacketBuffer) this.second).data);
                                if (startCode == 442 || startCode == 441 || (startCode >>> 8) != 1) {
                                    break;
                                }
                                ((PacketBuffer) this.second).skipBytes(4);
                                if (((PacketBuffer) this.second).bytesLeft() < 2) {
                                    ((PacketBuffer) this.second).setPosition(limit);
                                    break;
                                }
                                int packetLength = ((PacketBuffer) this.second).readUnsignedShort();
                                ((PacketBuffer) this.second).setPosition(Math.min(((PacketBuffer) this.second).limit, ((PacketBuffer) this.second).position + packetLength));
                            }
                        } else {
                            ((PacketBuffer) this.second).setPosition(limit);
                        }
                    }
                }
                // lastPackEnd ends up as the end of the last pack scanned, used when the window
                // ends without passing the target.
                lastPackEnd = ((PacketBuffer) this.second).position;
            }
        }
        // With every timestamp below the target minus the margin, the result is built from the
        // last timestamp, -2 and the end of the last pack; without any timestamp NO_RESULT is
        // returned.
        if (lastTimestamp != -9223372036854775807L) {
            return new SearchResult(lastTimestamp, -2, position + lastPackEnd);
        }
        return SearchResult.NO_RESULT;
    }

    /**
     * Same command path as removeQueueItem, with the target index added to the bundle.
     */
    public final void addQueueItemAt(QueueDescription queueDescription, int i) {
        MediaControllerApi21 controllerImpl = (MediaControllerApi21) this.first;
        if ((controllerImpl.controller.getFlags() & 4) == 0) {
            throw new UnsupportedOperationException("This session doesn't support queue management operations");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION", ShortcutUtil.toPlatform(queueDescription, MediaDescriptionCompat.CREATOR));
        bundle.putInt("android.support.v4.media.session.command.ARGUMENT_INDEX", i);
        controllerImpl.controller.sendCommand("android.support.v4.media.session.command.ADD_QUEUE_ITEM_AT", bundle, null);
    }

    /**
     * Creates the named codec, wraps it in a CodecAdapter with threads from the two suppliers and
     * configures it; on any failure whatever was created is released before the exception is
     * rethrown.
     */
    @Override
    public final CodecAdapter createAdapter(VerificationDialogHost configuration) throws IOException {
        String str = ((CodecInfo) configuration.codecInfo).name;
        CodecAdapter codecAdapter = null;
        MediaCodec createByCodecName = null;
        try {
            Trace.beginSection("createCodec:" + str);
            createByCodecName = MediaCodec.createByCodecName(str);
            // second supplies the thread for the buffer enqueuer and first the thread for the
            // adapter.
            BufferEnqueuer bufferEnqueuer = new BufferEnqueuer(createByCodecName, (HandlerThread) ((ThreadSupplier) this.second).get());
            codecAdapter = new CodecAdapter(createByCodecName, (HandlerThread) ((ThreadSupplier) this.first).get(), bufferEnqueuer, (LoudnessController) configuration.loudnessController);
            Trace.endSection();
            Surface surface = (Surface) configuration.surface;
            // The detached-surface flag is passed only when there is no surface, the codec reports
            // that support, and the API level is 35 or higher. Otherwise 0 is passed.
            CodecAdapter.configure(codecAdapter, (MediaFormat) configuration.mediaFormat, surface, (MediaCrypto) configuration.crypto, (surface == null && ((CodecInfo) configuration.codecInfo).detachedSurfaceSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) ? MediaCodec.CONFIGURE_FLAG_DETACHED_SURFACE : 0);
            return codecAdapter;
        } catch (Exception e) {
            if (codecAdapter == null) {
                if (createByCodecName != null) {
                    createByCodecName.release();
                }
            } else {
                codecAdapter.release();
            }
            // Rethrown unchanged; the throws clause covers the IOException that createByCodecName
            // may throw.
            throw e;
        }
    }

    /**
     * Load task code 2; onLoadStarted uses 0 and onLoadCompleted 1.
     */
    @Override
    public final void onLoadCanceled(int i, TrackInfo trackInfo, DataSpec dataSpec, MediaLoadData mediaLoadData) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new LoadEventTask(this, createPairForSession, dataSpec, mediaLoadData, 2));
        }
    }

    public final void removeListener(DecoderStats decoderStats) {
        // Waits for any update of the stats still in progress.
        synchronized (decoderStats) {
        }
        // Without a handler in first the removal is not posted at all.
        Handler handler = (Handler) this.first;
        if (handler != null) {
            handler.post(new IndexedRunnable(18, this, decoderStats));
        }
    }

    /**
     * Collects the authorities of this app's own content providers, leaving out those whose
     * meta-data sets the allow-internal-access flag to true.
     */
    public final HashSet getProviderAuthorities() {
        try {
            ProviderInfo[] providerInfoArr = ((Context) this.first).getPackageManager().getPackageInfo(((Context) this.first).getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            // A package with no providers yields an empty set.
            if (providerInfoArr == null) {
                providerInfoArr = new ProviderInfo[0];
            }
            HashSet hashSet = new HashSet(providerInfoArr.length);
            for (ProviderInfo providerInfo : providerInfoArr) {
                Bundle bundle = providerInfo.metaData;
                if (bundle == null || !bundle.getBoolean("de.cketti.safecontentresolver.ALLOW_INTERNAL_ACCESS", false)) {
                    // One provider can list several authorities separated by ";", each added
                    // separately, and the set drops duplicates.
                    Collections.addAll(hashSet, providerInfo.authority.split(";"));
                }
            }
            return hashSet;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps a backend name to a factory instance through the TransportBackendDiscovery service
     * meta-data, whose map is built once and cached in second.
     */
    public final CctBackendFactory getBackendFactory(String str) {
        BaseBundle baseBundle;
        // The map is built only on the first call; if the metadata cannot be read, an empty map is
        // cached, so later calls do not retry and always return null.
        if (((Map) this.second) == null) {
            try {
                PackageManager packageManager = ((Context) this.first).getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    baseBundle = null;
                } else {
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName((Context) this.first, TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
                    if (serviceInfo != null) {
                        baseBundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        baseBundle = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
                Log.w("BackendRegistry", "Application info not found.");
                baseBundle = null;
            }
            if (baseBundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                this.second = Collections.EMPTY_MAP;
            } else {
                HashMap hashMap = new HashMap();
                for (String str2 : baseBundle.keySet()) {
                    Object obj = baseBundle.get(str2);
                    // Only string entries with keys starting "backend:" count, and substring(8)
                    // drops that eight-character prefix: key "backend:x.Factory" with value "a, b"
                    // maps both "a" and "b" to "x.Factory", and empty pieces are skipped.
                    if ((obj instanceof String) && str2.startsWith("backend:")) {
                        for (String str3 : ((String) obj).split(",", -1)) {
                            String trim = str3.trim();
                            if (!trim.isEmpty()) {
                                hashMap.put(trim, str2.substring(8));
                            }
                        }
                    }
                }
                this.second = hashMap;
            }
        }
        // An unknown name returns null before any reflection.
        String str4 = (String) ((Map) this.second).get(str);
        if (str4 == null) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor; each caught reflection
            // failure is logged and reported as null.
            return (CctBackendFactory) Class.forName(str4).asSubclass(CctBackendFactory.class).getDeclaredConstructor(null).newInstance(null);
        } catch (ClassNotFoundException e) {
            Log.w("BackendRegistry", "Class " + str4 + " is not found.", e);
            return null;
        } catch (IllegalAccessException e2) {
            Log.w("BackendRegistry", "Could not instantiate " + str4 + ".", e2);
            return null;
        } catch (InstantiationException e3) {
            Log.w("BackendRegistry", "Could not instantiate " + str4 + ".", e3);
            return null;
        } catch (NoSuchMethodException e4) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(str4), e4);
            return null;
        } catch (InvocationTargetException e5) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(str4), e5);
            return null;
        }
    }

    /**
     * Builds the window-index and period pair used by every forwarding callback. A non-null
     * trackInfo must share its sequence number with one of the media clock's period ids, and its
     * period uid then becomes a pair of the clock uid and the old uid; with no match the method
     * returns null. A null trackInfo passes through as null. The index is shifted by indexOffset,
     * so index 2 with offset 5 gives 7.
     */
    public final Pair createPairForSession(int i, TrackInfo trackInfo) {
        MediaClock mediaClock = (MediaClock) this.first;
        TrackInfo trackInfo2 = null;
        if (trackInfo != null) {
            for (int i2 = 0; i2 < mediaClock.periodIds.size(); i2++) {
                if (((TrackInfo) mediaClock.periodIds.get(i2)).sequenceNumber == trackInfo.sequenceNumber) {
                    int i3 = ListUpdateTask.SENTINEL;
                    trackInfo2 = trackInfo.withPeriodUid(Pair.create(mediaClock.uid, trackInfo.periodUid));
                    break;
                }
            }
            if (trackInfo2 == null) {
                return null;
            }
        }
        return Pair.create(Integer.valueOf(i + mediaClock.indexOffset), trackInfo2);
    }

    /**
     * Returns the long value stored under the key, or null when there is no row or the column is
     * null.
     */
    public final Long getLongPreference(String str) {
        BoundQuery query = BoundQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        query.bindString(1, str);
        ((WorkDatabase) this.first).assertNotSuspendingTransaction();
        // The finally block closes the cursor and releases the query even if reading throws.
        Cursor cursor = ((WorkDatabase) this.first).query(query);
        try {
            return (cursor.moveToFirst() && !cursor.isNull(0)) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Copies the platform playback info into PlaybackDetails, converting the audio attributes;
     * returns null when the controller has none.
     */
    public final PlaybackDetails getPlaybackInfo() {
        MediaController.PlaybackInfo playbackInfo = ((MediaControllerApi21) this.first).controller.getPlaybackInfo();
        if (playbackInfo != null) {
            return new PlaybackDetails(playbackInfo.getPlaybackType(), AudioAttributesConverter.wrap(playbackInfo.getAudioAttributes()), playbackInfo.getVolumeControl(), playbackInfo.getMaxVolume(), playbackInfo.getCurrentVolume());
        }
        return null;
    }

    /**
     * Prefers the state from the session binder; with no binder, or when the binder call fails
     * with RemoteException or SecurityException, it falls back to the platform controller's state,
     * and null if that is null too.
     */
    public final AppState getPlaybackState() {
        MediaControllerApi21 controllerImpl = (MediaControllerApi21) this.first;
        SessionBinder sessionBinder = controllerImpl.binderHolder.getBinder();
        if (sessionBinder != null) {
            try {
                return sessionBinder.getPlaybackState();
            } catch (RemoteException | SecurityException e) {
                Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e);
                PlaybackState playbackState = controllerImpl.controller.getPlaybackState();
                if (playbackState != null) {
                    return AppState.fromPlaybackState(playbackState);
                }
                return null;
            }
        }
        PlaybackState playbackState2 = controllerImpl.controller.getPlaybackState();
        if (playbackState2 != null) {
            return AppState.fromPlaybackState(playbackState2);
        }
        return null;
    }

    /**
     * DispatchRunnable with code 23; onDrmSessionManagerError uses the same class with 24.
     */
    @Override
    public final void onDownstreamFormatChanged(int i, TrackInfo trackInfo, MediaLoadData mediaLoadData) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new DispatchRunnable(this, createPairForSession, mediaLoadData, 23));
        }
    }

    /**
     * Does nothing unless startUpdates has stored both the client and the listener; clearing both
     * afterwards makes a second call do nothing.
     */
    @Override
    public final void stopUpdates() {
        LocationEvent locationEvent;
        FusedLocationClient apiClient = (FusedLocationClient) this.first;
        if (apiClient == null || (locationEvent = (LocationEvent) this.second) == null) {
            return;
        }
        String simpleName = LocationEvent.class.getSimpleName();
        com.google.android.gms.common.internal.Preconditions.checkNotEmpty(simpleName, "Listener type must not be empty");
        apiClient.removeLocationUpdates(locationEvent);
        this.first = null;
        this.second = null;
    }

    /**
     * Looks up a string resource by name in the package recorded by the constructor.
     */
    public final String getStringByName(String str) {
        String packageName = (String) this.second;
        Resources resources = (Resources) this.first;
        int identifier = resources.getIdentifier(str, "string", packageName);
        // getIdentifier returns 0 when no such resource exists, and that case gives null instead
        // of an exception.
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void onLoadCompleted(int i, TrackInfo trackInfo, DataSpec dataSpec, MediaLoadData mediaLoadData) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new LoadEventTask(this, createPairForSession, dataSpec, mediaLoadData, 1));
        }
    }

    /**
     * Picks the transport-controls wrapper for the running API level, newest first: 29 and up, 24
     * and up, 23 and up, then the base class; each receives 2.
     */
    public final LocationEvent getTransportControls() {
        MediaController.TransportControls transportControls = ((MediaControllerApi21) this.first).controller.getTransportControls();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new TransportControlsApi29(transportControls, 2);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new TransportControlsApi24(transportControls, 2);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new AccountDeleteResult(transportControls, 2);
        }
        return new LocationEvent(transportControls, 2);
    }

    /**
     * Only kind 22 has its own format: the nine strengths of the variable in first, then the
     * variable itself; every other kind uses Object.toString.
     */
    @Override
    public final String toString() {
        switch (this.kind) {
            case 22:
                String str = "[ ";
                // A null variable skips the strengths.
                if (((Variable) this.first) != null) {
                    for (int i = 0; i < 9; i++) {
                        str = Strings.builderOf(str).append(((Variable) this.first).strengths[i]).append(" ").toString();
                    }
                }
                return Strings.concatToBuilder(str, "] ").append((Variable) this.first).toString();
            default:
                return super.toString();
        }
    }

    @Override
    public final void onLoadStarted(int i, TrackInfo trackInfo, DataSpec dataSpec, MediaLoadData mediaLoadData) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new LoadEventTask(this, createPairForSession, dataSpec, mediaLoadData, 0));
        }
    }

    /**
     * Waits for a non-null local video track; on the first one it stops observing and clears the
     * state's observer reference, so the answer runs once. It then answers the pending incoming
     * call: it returns early if the call is not incoming, and fails the call with a message when
     * the offer, the service, the service's offer, its media session or the local stream is
     * missing.
     */
    @Override
    public final void onChanged(Object obj) {
        if (((VideoTrack) obj) != null) {
            ((MutableLiveData) this.first).removeObserver(this);
            ((CallScreenState) this.second).videoObserver = null;
            Log.d("E", "Local video ready, answering call (WebRTC)");
            CallController callController = ((CallScreenState) this.second).callController;
            callController.getClass();
            Log.d("t", "answerWebRTC");
            if (!callController.incoming) {
                Log.w("t", "Not an incoming call");
                return;
            }
            if (callController.pendingOfferSdp == null) {
                Log.e("t", "No pending offer SDP");
                callController.failCall("Call data missing");
                return;
            }
            CallService callService = callController.callService;
            if (callService != null) {
                Log.i("CallService", "answerIncomingCall");
                CallController serviceController = callService.callController;
                String offerSdp;
                synchronized (serviceController) {
                    // The service's controller is locked while its pending offer is read.
                    offerSdp = serviceController.pendingOfferSdp;
                }
                if (offerSdp == null) {
                    Log.e("CallService", "No offer SDP available");
                    callService.callController.failCall("Call data missing");
                    return;
                }
                CallMediaSession mediaSession2 = callService.mediaSession;
                if (mediaSession2 == null) {
                    Log.e("CallService", "Cannot answer call, not initialized");
                    callService.callController.failCall("Service not ready");
                    return;
                }
                // markAccepted runs before the remote offer is applied.
                if (mediaSession2.localStream != null) {
                    callService.callController.markAccepted();
                    CallMediaSession mediaSession22 = callService.mediaSession;
                    // The media session is read again after markAccepted; if its local stream is
                    // gone, task 0 is posted instead of applying the offer.
                    if (mediaSession22.localStream == null) {
                        mediaSession22.handler.post(new CallSessionTask(mediaSession22, 0));
                        return;
                    } else {
                        Log.i("m", "Accepting incoming call");
                        mediaSession22.handler.post(new CallSessionTask(mediaSession22, 1));
                        mediaSession22.ensurePeerConnection();
                        Log.i("m", CallMediaSession.describeSdp("remote offer", offerSdp));
                        // ensurePeerConnection runs just before, so peerConnection is set when the
                        // stored offer becomes the remote description.
                        mediaSession22.peerConnection.setRemoteDescription(new SetSdpObserver(mediaSession22, 1), new SessionDescription(SessionDescription.Type.OFFER, offerSdp));
                        return;
                    }
                }
                // Reached when the media session exists but has no local stream.
                Log.e("CallService", "Cannot answer, media not ready");
                callService.callController.failCall("Media not ready");
                return;
            }
            Log.e("t", "Cannot answer, service not ready");
            callController.failCall("Service not ready");
        }
    }

    /**
     * DispatchRunnable with code 24 carries the exception.
     */
    @Override
    public final void onDrmSessionManagerError(int i, TrackInfo trackInfo, Exception exc) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new DispatchRunnable(this, createPairForSession, exc, 24));
        }
    }

    /**
     * MediaEventRunnable also carries the exception and the flag z.
     */
    @Override
    public final void onLoadError(int i, TrackInfo trackInfo, DataSpec dataSpec, MediaLoadData mediaLoadData, IOException iOException, boolean z) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new MediaEventRunnable(this, createPairForSession, dataSpec, mediaLoadData, iOException, z, 2));
        }
    }

    /**
     * TaskRunnable with code 12 carries the i2 value.
     */
    @Override
    public final void onDrmSessionAcquired(int i, TrackInfo trackInfo, int i2) {
        Pair createPairForSession = createPairForSession(i, trackInfo);
        if (createPairForSession != null) {
            ((EventHandler) ((MediaSourceHolder) this.second).eventHandler).post(new TaskRunnable(this, createPairForSession, i2, 12));
        }
    }

    /**
     * Puts obj in second and obj2 in first, the reverse of the three-argument constructor.
     */
    public WorkerHolder(int i, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.second = obj;
        this.first = obj2;
    }

    /**
     * Only second is set; first stays null.
     */
    public WorkerHolder(int i, Object obj, boolean z) {
        this.kind = i;
        this.second = obj;
    }

    /**
     * first is obj and second is null.
     */
    public WorkerHolder(Object obj, int i) {
        this.kind = i;
        this.second = null;
        this.first = obj;
    }

    /**
     * Kind 23 keeps the context for the package manager lookups. Any other kind keeps resources
     * and the package name of R.string.services_unknown_issue for getStringByName.
     */
    public WorkerHolder(Context context, int i) {
        this.kind = i;
        switch (i) {
            case 23:
                this.first = context;
                return;
            default:
                Resources resources = context.getResources();
                this.first = resources;
                this.second = resources.getResourcePackageName(R.string.services_unknown_issue);
                return;
        }
    }

    /**
     * Each kind builds the objects its methods expect: 10 for dispatchEvent, 17 for
     * applyTransforms, 20 for parse and the default for cacheLookupResult; 14 leaves both slots
     * null.
     */
    public WorkerHolder(int i) {
        this.kind = i;
        switch (i) {
            case 10:
                this.first = new MutableLiveData();
                this.second = new StateTracker();
                // Both slots are set before this call because dispatchEvent reads them; the
                // initial state is published and handed to the tracker if it is a ready or failed
                // state.
                dispatchEvent(StateSource.INITIAL);
                return;
            case 11:
                // Keeps the byte buffer in first and a DataOutputStream writing into it in second;
                // 512 is only the initial capacity.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                this.first = byteArrayOutputStream;
                this.second = new DataOutputStream(byteArrayOutputStream);
                return;
            case 14:
                return;
            case 17:
                this.first = new Matrix();
                this.second = new Matrix();
                return;
            case 20:
                this.first = new ByteReader();
                this.second = new CssParser();
                return;
            default:
                this.first = new AtomicReference();
                this.second = new ArrayMap(0);
                return;
        }
    }

    /**
     * Kind 0, used by releaseWork and getLongPreference; the insert adapter is built on the same
     * database.
     */
    public WorkerHolder(WorkDatabase workDatabase) {
        this.kind = 0;
        this.first = workDatabase;
        this.second = new PreferenceInsertAdapter(workDatabase);
    }

    /**
     * The popup wraps popupContentView with -2 for width and height, the platform's wrap-content
     * value, and false so it is not focusable; the view is kept in first.
     */
    public WorkerHolder(Context context, PopupContentView popupContentView, View view) {
        this.kind = 12;
        NullChecks.checkNotNull(context, "context");
        this.first = view;
        this.second = new PopupWindow(popupContentView, -2, -2, false);
    }

    /**
     * Kind 21, used by searchForTimestamp and onSeekFinished; the packet buffer is reused across
     * searches.
     */
    public WorkerHolder(TimestampCorrector timestampCorrector) {
        this.kind = 21;
        this.first = timestampCorrector;
        this.second = new PacketBuffer();
    }

    /**
     * Kind 1: the controller implementation is chosen by API level, 29 and up getting the newer
     * one; second is a synchronized set.
     */
    public WorkerHolder(Context context, SessionToken sessionToken) {
        this.kind = 1;
        this.second = Collections.synchronizedSet(new HashSet());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.first = new MediaControllerApi29(context, sessionToken);
        } else {
            this.first = new MediaControllerApi21(context, sessionToken);
        }
    }

    /**
     * Kind 18 keeps only the animator, in second.
     */
    public WorkerHolder(Animator animator) {
        this.kind = 18;
        this.first = null;
        this.second = animator;
    }

    /**
     * Kind 24: messages on the looper's thread go to a HandlerCallback that receives this holder;
     * the sink is kept in second.
     */
    public WorkerHolder(MessageSink messageSink, Looper looper) {
        this.kind = 24;
        this.second = messageSink;
        this.first = new Handler(looper, new HandlerCallback(this, 2));
    }
}
