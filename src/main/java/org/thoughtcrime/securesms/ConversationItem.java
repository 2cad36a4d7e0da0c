/*
 * Renders one message into a fixed row layout. bind chooses the alignment, bubble, quote, body,
 * time and grouped reactions, and shows at most one attachment view, picked from the message's
 * type and file. eventListener is set by the adapter after bind, and quote taps cast it to
 * ActionDispatcher. The selection set is shared by reference with the adapter, so
 * shouldInterceptClicks sees selections made on other rows.
 */
package org.thoughtcrime.securesms;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcMsg;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.thoughtcrime.securesms.components.DocumentView;
import org.thoughtcrime.securesms.components.MediaView;
import org.thoughtcrime.securesms.components.WebxdcView;
import org.thoughtcrime.securesms.components.audioplay.AudioView;

import app.chat.recipient.Recipient;
import app.dispatch.ActionDispatcher;
import app.ui.BaseMessageView;
import app.ui.EmptyMarker;
import app.attachments.MessageSlide;

/** One message row: quote, text, attachment (image, audio, file, webxdc), time, reactions; attachment taps go to the message's dispatcher, quote taps to the list's (eventListener). */
public class ConversationItem extends BaseMessageView implements app.BindableConversationItem {
    public static final Rect tmpRect = new Rect();
    public static final Rect tempRect = new Rect();
    public DcChat dcChat;
    public Recipient recipient;
    public View replyIcon;
    public MediaView.Stub<AudioView> audioViewStub;
    /**
     * Replaced by the caller's set on each bind, so this initial empty set matters only before the
     * first bind.
     */
    public Set<DcMsg> batchSelected = new HashSet<>();
    public EmptyMarker eventListener;
    private LinearLayout bubble;
    private TextView quoteView;
    private TextView footer;
    private TextView reactionsView;
    private ImageView imageView;
    private DocumentView documentView;
    private WebxdcView webxdcView;
    private ActionDispatcher dispatcher;

    public ConversationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bubble = findViewById(R.id.body_bubble);
        quoteView = findViewById(R.id.quote_view);
        bodyView = findViewById(R.id.conversation_item_body);
        footer = findViewById(R.id.footer_date);
        reactionsView = findViewById(R.id.reactions_view);
        imageView = findViewById(R.id.image_view);
        documentView = findViewById(R.id.document_view);
        webxdcView = findViewById(R.id.webxdc_view);
        replyIcon = findViewById(R.id.reply_icon);
        audioViewStub = new MediaView.Stub<>(findViewById(R.id.audio_view_stub));
        dispatcher = new ActionDispatcher(this, 0);
        documentView.setBridge(dispatcher);
        webxdcView.setBridge(dispatcher);
        // messageRecord is read at tap time, so a tap acts on whichever message was bound last.
        imageView.setOnClickListener(v -> dispatcher.onClicked(new MessageSlide(context, messageRecord)));
        // The quoted message is looked up at tap time, and the cast holds only when eventListener
        // is an ActionDispatcher.
        quoteView.setOnClickListener(v -> ((ActionDispatcher) eventListener).onQuoteClicked(messageRecord.getQuotedMsg()));
    }

    public static boolean isAudio(DcMsg msg) {
        return msg.getType() == DcMsg.DC_MSG_AUDIO || msg.getType() == DcMsg.DC_MSG_VOICE;
    }

    /** While a selection is running, taps select instead of opening attachments. */
    public boolean shouldInterceptClicks(DcMsg msg) {
        // Failed messages intercept taps too, so tapping one does not open its attachment.
        return !batchSelected.isEmpty() || msg.isFailed();
    }

    public void bind(DcMsg msg, DcChat chat, Set<DcMsg> selection) {
        messageRecord = msg;
        this.chat = chat;
        dcChat = chat;
        batchSelected = selection;
        selectedMessages = selection;
        recipient = new Recipient(context, chat);
        boolean outgoing = msg.isOutgoing();
        // Info messages are centered, outgoing messages align to the end, and incoming ones to the
        // start.
        setGravity(msg.isInfo() ? Gravity.CENTER_HORIZONTAL : outgoing ? Gravity.END : Gravity.START);
        bubble.setBackgroundResource(outgoing ? R.drawable.conversation_bubble_outgoing : R.drawable.conversation_bubble_incoming);
        DcMsg quote = msg.getQuotedMsg();
        quoteView.setVisibility(quote == null ? GONE : VISIBLE);
        if (quote != null) quoteView.setText(TextUtils.isEmpty(quote.getText()) ? quote.getFilename() : quote.getText());
        bodyView.setText(msg.getText());
        bodyView.setVisibility(TextUtils.isEmpty(msg.getText()) ? GONE : VISIBLE);
        footer.setText(DateUtils.formatDateTime(context, msg.getDateReceived(), DateUtils.FORMAT_SHOW_TIME));
        // Each reaction once, with its count when several contacts gave it.
        Map<String, Integer> reactions = new TreeMap<>();
        // Counts identical reaction strings among the values, and the TreeMap keeps them in string
        // order. Values a, b, a, for example, show as "a 2  b".
        for (String reaction : dcContext.getMsgReactions(msg.getId()).values()) reactions.merge(reaction, 1, Integer::sum);
        StringBuilder shown = new StringBuilder();
        for (Map.Entry<String, Integer> e : reactions.entrySet()) {
            shown.append(shown.length() == 0 ? "" : "  ").append(e.getKey()).append(e.getValue() > 1 ? " " + e.getValue() : "");
        }
        reactionsView.setText(shown);
        reactionsView.setVisibility(reactions.isEmpty() ? GONE : VISIBLE);
        int type = msg.getType();
        // Images, GIFs, stickers and videos that have a file share imageView. A video shows it
        // with no bitmap.
        boolean image = msg.getFile() != null && (type == DcMsg.DC_MSG_IMAGE || type == DcMsg.DC_MSG_GIF || type == DcMsg.DC_MSG_STICKER || type == DcMsg.DC_MSG_VIDEO);
        imageView.setVisibility(image ? VISIBLE : GONE);
        imageView.setImageBitmap(image && type != DcMsg.DC_MSG_VIDEO ? BitmapFactory.decodeFile(msg.getFile()) : null);
        // The audio stub is resolved only when an audio message needs it. Once resolved, every
        // later bind shows or hides it, because rows are recycled.
        if (audioViewStub.isResolved() || isAudio(msg)) audioViewStub.get().setVisibility(isAudio(msg) ? VISIBLE : GONE);
        if (isAudio(msg)) audioViewStub.get().setAudio(msg);
        boolean webxdc = type == DcMsg.DC_MSG_WEBXDC;
        webxdcView.setVisibility(webxdc ? VISIBLE : GONE);
        if (webxdc) webxdcView.setWebxdc(msg);
        // Takes any file message that no other view claimed, which keeps at most one attachment
        // view visible.
        boolean document = msg.getFile() != null && !image && !webxdc && !isAudio(msg);
        documentView.setVisibility(document ? VISIBLE : GONE);
        if (document) documentView.setDocument(msg);
        updateSelection(msg, false);
    }

    @Override
    public DcMsg getMessageRecord() {
        return messageRecord;
    }

    @Override
    public void setEventListener(EmptyMarker listener) {
        eventListener = listener;
    }
}
