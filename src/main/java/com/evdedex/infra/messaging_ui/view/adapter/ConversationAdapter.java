/*
 * Lays out a conversation in a RecyclerView as the stored message rows, followed by one
 * call-invitation row for each call dialog, and gives the sticky-header decoration one date header
 * for each local day. getItemViewType sorts each row into a bubble kind by its message source, its
 * file, its content and its MIME type. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it, passing file details through a Bundle and wiring taps to the three
 * hosts. setRows and setCall each replace their part of the state and redraw the whole list.
 */
package com.evdedex.infra.messaging_ui.view.adapter;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.files.preview.state.FilePreviewState;
import com.evdedex.infra.messaging_ui.ConsumerInputHost;
import com.evdedex.infra.messaging_ui.FileSharingHost;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.messaging_ui.StructuredContentHost;
import com.evdedex.infra.messaging_ui.utils.markdownlink.MarkdownLinkFormatter;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.AmsAgentMarkdownHyperlinkViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.AmsAgentViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.AttachmentState;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.BrandBubbleViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.CallInviteViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.ConsumerBubbleViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.FileViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.FormSubmissionViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.StructuredContentViewHolder;
import com.evdedex.infra.ui.view.adapter.viewholder.BaseViewHolder;
import com.evdedex.infra.ui.view.sticky.StickyListHeadersDecoration;
import com.evdedex.messaging.model.CallInfo;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.FileEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The rows of the conversation, each in its bubble: the brand's welcome, the consumer's texts,
 * files and form submissions with their delivery state, the agent's texts (with markdown links or
 * without) and files, and the call invitations after them; a tapped file bubble opens its file.
 * Rows of one day share a sticky date header.
 */
public class ConversationAdapter extends RecyclerView.Adapter<BaseViewHolder> implements StickyListHeadersDecoration.HeaderProvider {

    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder switches on; CONSUMER has
     * no case of its own there and falls to the default consumer bubble.
     */
    private static final int BRAND = 0;
    private static final int CONSUMER = 1;
    private static final int PHOTO = 2;
    private static final int DOCUMENT = 3;
    private static final int FORM_SUBMISSION = 4;
    private static final int AGENT = 5;
    private static final int AGENT_MARKDOWN = 6;
    private static final int CALL_INVITE = 7;
    private static final int STRUCTURED_CONTENT = 8;

    /**
     * A stored message, with the file that it shares if any.
     */
    public static class Row {
        final ChatMessage message;
        /**
         * Null when the message shares no file; getItemViewType gives a file bubble (PHOTO or
         * DOCUMENT) only when this is set, so onBindViewHolder can read it for every
         * FileViewHolder.
         */
        final FileEntry file;

        public Row(ChatMessage message, FileEntry file) {
            this.message = message;
            this.file = file;
        }
    }

    /**
     * Message rows fill positions 0 to rows.size()-1, and the call invitations follow them in the
     * insertion order of calls.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Keyed by dialog id: a newer state for the same dialog replaces the value but keeps its
     * place, so an invitation does not move when its call changes.
     */
    private final LinkedHashMap<String, CallInfo> calls = new LinkedHashMap<>();
    /**
     * The consumer id from the latest setCall; every invitation row binds with it.
     */
    private String consumerId;
    private StructuredContentHost structuredContentHost;
    private ConsumerInputHost consumerInputHost;
    private FileSharingHost fileSharingHost;

    public void setRows(List<Row> rows) {
        // The adapter keeps its own list, so later changes to the caller's list don't reach it
        // until the next setRows.
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    /** The screen's side of the agent's structured-content cards: their actions and images. */
    public void setStructuredContentHost(StructuredContentHost host) {
        structuredContentHost = host;
    }

    /** The screen's side of the consumer's messages: a failed one is sent again when tapped. */
    public void setConsumerInputHost(ConsumerInputHost host) {
        consumerInputHost = host;
    }

    /** The screen's side of the file bubbles: a tapped one's file is downloaded and opened. */
    public void setFileSharingHost(FileSharingHost host) {
        fileSharingHost = host;
    }

    /**
     * Shows the call of the invitation's dialog in its latest state.
     */
    public void setCall(CallInfo call, String consumerId) {
        this.consumerId = consumerId;
        calls.put(call.dialogId, call);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 rows and 2 calls give 5 items, and positions 3 and 4 are invitations.
        return rows.size() + calls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the rows is an invitation.
        if (position >= rows.size()) {
            return CALL_INVITE;
        }
        Row row = rows.get(position);
        // This switch is on an enum, so the case labels are MessageSource constants, not the int
        // view types that share their names.
        switch (row.message.getMessageType()) {
            case BRAND:
            case SYSTEM_MASKED:
                return BRAND;
            case AGENT:
            case AGENT_STRUCTURED_CONTENT:
                // An agent row that has a file shows in the same file bubble as a consumer photo.
                if (row.file != null) {
                    return PHOTO;
                }
                if (StructuredContentHost.isStructuredContent(row.message)) {
                    return STRUCTURED_CONTENT;
                }
                // Agent text with at least one markdown hyperlink gets the markdown holder; plain
                // text gets the plain agent holder.
                return MarkdownLinkFormatter.INSTANCE.parseHyperlinks(row.message.getText()).isEmpty() ? AGENT : AGENT_MARKDOWN;
            default:
                // Every other source counts as the consumer's: a CONSUMER_DOCUMENT file gets the
                // document bubble, and any other file gets the photo bubble.
                if (row.file != null) {
                    return row.message.getMessageType() == ChatMessage.MessageSource.CONSUMER_DOCUMENT ? DOCUMENT : PHOTO;
                }
                // The constant's MIME type is the receiver of equals, so a message with a null
                // MIME type reads as a plain consumer text.
                return ContentType.forms_secure_submission.getMimeType().equals(row.message.getMimeType()) ? FORM_SUBMISSION : CONSUMER;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case BRAND:
                return new BrandBubbleViewHolder(inflater.inflate(R.layout.lpmessaging_ui_brand_bubble, parent, false));
            case PHOTO:
                return new FileViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_file_bubble, parent, false), ChatMessage.MessageSource.CONSUMER);
            case DOCUMENT:
                return new FileViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_file_bubble, parent, false), ChatMessage.MessageSource.CONSUMER_DOCUMENT);
            case FORM_SUBMISSION:
                return new FormSubmissionViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_bubble, parent, false), ChatMessage.MessageSource.CONSUMER);
            case AGENT:
                return new AmsAgentViewHolder(inflater.inflate(R.layout.lpmessaging_ui_agent_bubble, parent, false));
            case AGENT_MARKDOWN:
                return new AmsAgentMarkdownHyperlinkViewHolder(inflater.inflate(R.layout.lpmessaging_ui_agent_bubble, parent, false));
            case CALL_INVITE:
                return new CallInviteViewHolder(inflater.inflate(R.layout.lpmessaging_ui_call_invite, parent, false));
            case STRUCTURED_CONTENT:
                return new StructuredContentViewHolder(inflater.inflate(R.layout.lpmessaging_ui_structured_content_bubble, parent, false));
            default:
                return new ConsumerBubbleViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_bubble, parent, false), ChatMessage.MessageSource.CONSUMER);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Invitation positions index the call values that come after the rows: with 3 rows,
        // position 4 binds the second call.
        if (position >= rows.size()) {
            ((CallInviteViewHolder) holder).bindInvitation(new ArrayList<>(calls.values()).get(position - rows.size()), consumerId);
            return;
        }
        Row row = rows.get(position);
        ChatMessage message = row.message;
        // A fresh Bundle for each bind; only file holders put anything in it, so every other
        // holder gets it empty.
        Bundle extras = new Bundle();
        if (holder instanceof FileViewHolder) {
            // row.file is set here because a FileViewHolder is made only for the PHOTO and
            // DOCUMENT types.
            extras.putString(AttachmentState.EXTRA_LOCAL_PATH, row.file.getLocalUrl());
            extras.putString(AttachmentState.EXTRA_FILE_TYPE, row.file.getFileType());
            extras.putString(AttachmentState.EXTRA_PREVIEW_PATH, row.file.getPreview());
            extras.putSerializable(AttachmentState.EXTRA_FILE_STATUS, row.file.getLoadStatus());
            // The state text of a failed file reads the file's status.
            ((FileViewHolder) holder).getAttachmentState().readExtras(extras);
        }
        // Runs for every holder before the binding for its kind below.
        holder.applyChanges(extras, message);
        // The last branch casts whatever is left to ConsumerBubbleViewHolder, so every view type
        // that isn't matched above must create a ConsumerBubbleViewHolder or a subclass of it.
        if (holder instanceof BrandBubbleViewHolder) {
            ((BrandBubbleViewHolder) holder).setTextWithLinks(message.getText(), true);
        } else if (holder instanceof AmsAgentViewHolder) {
            ((AmsAgentViewHolder) holder).setMessageText(message.getText(), true);
        } else if (holder instanceof StructuredContentViewHolder) {
            ((StructuredContentViewHolder) holder).bind(message.getText(), structuredContentHost);
        } else if (holder instanceof FileViewHolder) {
            FileViewHolder fileHolder = (FileViewHolder) holder;
            fileHolder.bindText(message.getText(), false);
            fileHolder.bindFile(row.file.getLocalUrl(), row.file.getPreview(), previewState(row.file.getLoadStatus()), row.file.getFileType());
            // The listener captures this row's message and file; binding again replaces it when
            // the holder is reused.
            fileHolder.setContentClickListener(view -> fileSharingHost.onFileClicked(message, row.file));
        } else {
            ((ConsumerBubbleViewHolder) holder).bindText(ConsumerInputHost.shownText(message.getText()), true);
            bindResend(holder, message);
        }
        // Runs last so that the description reads the text and status set above.
        holder.updateContentDescription();
    }

    /** A tap on the consumer's failed text (not a form's) sends it again; only consumer rows come here. */
    private void bindResend(BaseViewHolder holder, ChatMessage message) {
        boolean failed = message.getMessageState() == ChatMessage.MessageState.ERROR && !(holder instanceof FormSubmissionViewHolder);
        // Set on every bind, and cleared with null when the message hasn't failed, because a
        // reused holder would otherwise keep a listener that resends an earlier row's message.
        holder.itemView.findViewById(R.id.lpui_message_text).setOnClickListener(failed ? view -> consumerInputHost.resend(message) : null);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Clears the status label and status text of consumer bubbles, subclasses included, before
        // the holder is reused.
        if (holder instanceof ConsumerBubbleViewHolder) {
            ((ConsumerBubbleViewHolder) holder).recycle();
        }
    }

    /**
     * COMPLETED maps to DONE, and FAILED or NOT_STARTED map to PREVIEW_ERROR; every other status,
     * null included, maps to IN_PROGRESS, since only == tests are made.
     */
    private static FilePreviewState previewState(LoadStatus status) {
        if (status == LoadStatus.COMPLETED) {
            return FilePreviewState.DONE;
        }
        return status == LoadStatus.FAILED || status == LoadStatus.NOT_STARTED ? FilePreviewState.PREVIEW_ERROR : FilePreviewState.IN_PROGRESS;
    }

    /**
     * The day of the row's message; the call invitations go with the last message.
     */
    private long time(int position) {
        // Clamps invitation positions to the last row; with no rows the index is -1, and the
        // current time is used instead.
        int index = Math.min(position, rows.size() - 1);
        return index < 0 ? System.currentTimeMillis() : rows.get(index).message.getTimeStamp();
    }

    @Override
    public long getHeaderId(int position) {
        long time = time(position);
        // Local day number: the default zone's offset at that instant is added before dividing, so
        // two rows share an id exactly when they fall on the same local calendar day. Example:
        // 23:30 UTC in a zone one hour ahead becomes 00:30 local time and counts as the next day.
        return (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Shows the same time that getHeaderId used, in the device's date format; the header view must
     * be a TextView.
     */
    @Override
    public void bindHeader(View header, int position) {
        ((TextView) header).setText(DateFormat.getDateFormat(header.getContext()).format(new Date(time(position))));
    }
}
