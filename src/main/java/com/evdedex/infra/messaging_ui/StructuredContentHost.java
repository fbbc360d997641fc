package com.evdedex.infra.messaging_ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.lp_structured_content.LPStructuredContent;
import com.evdedex.lp_structured_content.ui.BubbleContext;
import com.evdedex.lp_structured_content.ui.ElementActionHandler;
import com.evdedex.lp_structured_content.ui.bubble.DimensionListener;
import com.evdedex.lpdatepicker.DatePickerActivity;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.Objects;

/**
 * The conversation screen's side of structured content: the actions of the agent's cards (a link
 * opens and reaches the host, publish-text sends the text with its metadata, navigate opens a map,
 * the date picker publishes the picked date or range), their images, and the quick replies of the
 * last agent message above the input, which go away once one is used.
 */
public class StructuredContentHost extends BubbleContext implements ElementActionHandler, DimensionListener {

    private final ConversationActivity screen;
    private final ActivityResultLauncher<Intent> datePicker;
    /** The date picker action whose screen is open. */
    private JSONObject datePickerAction;
    /** The event id of the quick replies shown or used. */
    private String quickRepliesEventId;

    StructuredContentHost(ConversationActivity screen) {
        this.screen = screen;
        // AndroidX requires registerForActivityResult before the activity is started, so this host
        // has to be built while the screen is being created. Registering later throws.
        datePicker = screen.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDatePicked);
    }

    /** An agent's message whose text is structured content: a campaign's, or one received as such. */
    public static boolean isStructuredContent(ChatMessage message) {
        return message.getMessageType() == ChatMessage.MessageSource.AGENT_STRUCTURED_CONTENT
                || (message.getMessageType() == ChatMessage.MessageSource.AGENT
                && ContentType.text_structured_content.getMimeType().equals(message.getMimeType()));
    }

    /** Quick replies show above the input, not in the list. */
    public static boolean isQuickReplies(JSONObject content) {
        return "quickReplies".equals(content.optString("type"));
    }

    /** Renders the JSON into the container; JSON that the parser refuses adds nothing. */
    public void render(ConstraintLayout container, JSONObject content) {
        // A new renderer is made for each render, and this host serves as its action handler,
        // bubble context and dimension listener alike.
        LPStructuredContent structuredContent = new LPStructuredContent(screen, this, this, this);
        structuredContent.setContainer(container);
        structuredContent.load(content);
    }

    /** Shows the quick replies of the last message if it is an agent's, until one is used. */
    void onMessagesChanged(Collection<ChatMessage> messages) {
        // Takes the last message in the collection's iteration order. An empty collection leaves
        // null, which clears the quick replies.
        ChatMessage last = null;
        for (ChatMessage message : messages) {
            last = message;
        }
        try {
            JSONObject content = last != null && isStructuredContent(last) ? new JSONObject(last.getText()) : null;
            // Anything other than quick replies in the last message clears the row above the
            // input.
            if (content == null || !isQuickReplies(content)) {
                onClick();
            } else if (!Objects.equals(last.getEventId(), quickRepliesEventId)) {
                // Clears the previous quick replies before the new ones are added to the same
                // container.
                onClick();
                quickRepliesEventId = last.getEventId();
                render(screen.findViewById(R.id.lpui_conversation_quick_replies), content);
            }
        } catch (JSONException e) {
            // Text that is not JSON is logged here, and the quick replies are left as they were.
            AppLogger.INSTANCE.warningThrowable("ConversationActivity", "Structured content without JSON", e);
        }
    }

    /** A quick reply was used: they go away. */
    @Override
    public void onClick() {
        ConstraintLayout quickReplies = screen.findViewById(R.id.lpui_conversation_quick_replies);
        quickReplies.removeAllViews();
        quickReplies.setVisibility(View.GONE);
    }

    @Override
    public void onQuickRepliesLoaded() {
        screen.findViewById(R.id.lpui_conversation_quick_replies).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLink(String uri, JSONArray elementMetaData) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // The callback runs even when no app opened the link, since open only logs that case.
        MessagingEngine.getInstance().getSession().callbacks.onStructuredContentLinkClicked(uri);
    }

    @Override
    public void onNavigate(String latitude, String longitude, JSONArray elementMetaData) {
        // The point goes in both the path and the q part, so a map app can mark it rather than
        // only centre on it.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude)));
    }

    private void open(Intent intent) {
        try {
            screen.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the intent, it is only logged and the screen stays as it is.
            AppLogger.INSTANCE.warningThrowable("ConversationActivity", "No app opens " + intent.getData(), e);
        }
    }

    /** Sends the text as the consumer's message, with the element's metadata. */
    @Override
    public void onPublishText(String payload, JSONArray elementMetaData) {
        screen.send(payload, new ArrayHolder(elementMetaData));
    }

    @Override
    public void onDatePicker(JSONObject params) {
        // Kept so the result can be paired with this action's metadata. A second launch before a
        // result replaces it.
        datePickerAction = params;
        datePicker.launch(new Intent(screen, DatePickerActivity.class).putExtra(DatePickerActivity.EXTRA_ACTION, params.toString()));
    }

    /** Publishes the picked date, or range, with the click's metadata; a closed picker sends nothing. */
    private void onDatePicked(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled picker, missing data or no pending action sends nothing.
        if (result.getResultCode() != Activity.RESULT_OK || data == null || datePickerAction == null) {
            return;
        }
        // A start date means a range. A missing end or date extra reads as 0 seconds.
        String text = data.hasExtra(DatePickerActivity.EXTRA_START_DATE)
                ? format(data.getLongExtra(DatePickerActivity.EXTRA_START_DATE, 0)) + " - " + format(data.getLongExtra(DatePickerActivity.EXTRA_END_DATE, 0))
                : format(data.getLongExtra(DatePickerActivity.EXTRA_DATE, 0));
        onPublishText(text, datePickerAction.optJSONArray("metadata"));
        datePickerAction = null;
    }

    private String format(long epochSeconds) {
        // The picker gives seconds. For example, 1,000 seconds become 1,000,000 ms, shown in the
        // device's short date format.
        return DateFormat.getDateFormat(screen).format(new Date(epochSeconds * 1000L));
    }

    /** Opens the appointment scheduler of a scheduleSlotList message (its JSON), from its row. */
    public void openAppointmentScheduler(String json) {
        screen.openAppointmentScheduler(json);
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        // Picasso loads asynchronously and replaces the view's image when the load completes.
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }

    @Override
    public void onLayoutChanged() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
