package com.evdedex.infra.messaging_ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.api.response.types.CsatInfo;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.ForegroundState;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.messaging_ui.view.adapter.ConversationAdapter;
import com.evdedex.infra.messaging_ui.view.decorators.AgentIsTypingDecorator;
import com.evdedex.infra.ui.view.sticky.StickyListHeadersDecoration;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.background.CallStates;
import com.evdedex.messaging.model.CallInfo;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.MessagingStore;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.command.SendMessageCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The conversation screen of an account (EXTRA_BRAND_ID): its messages as the message store holds
 * them, kept up to date through the store's listener, the agent's typing, the call invitations
 * that the cobrowse broadcasts bring, a text field with its send button, and the attach, resolve
 * and urgency actions in the menu.
 */
public class ConversationActivity extends AppCompatActivity implements MessagingStore.Listener {

    public static final String EXTRA_BRAND_ID = "brand_id";

    private String brandId;
    private MessagingComponents components;
    private final StructuredContentHost structuredContent = new StructuredContentHost(this);
    private RecyclerView list;
    private ConversationAdapter adapter;
    private final AgentIsTypingDecorator typingDecorator = new AgentIsTypingDecorator();
    private EditText input;
    /**
     * Built in a field initializer, before onCreate; FileSharingHost registers for an activity
     * result in its constructor, and that must happen before the activity is started.
     */
    private final AppointmentSchedulerHost appointmentScheduler = new AppointmentSchedulerHost(this);
    private ConsumerInputHost consumerInput;
    private final FileSharingHost fileSharing = new FileSharingHost(this);

    private final BroadcastReceiver cobrowseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cobrowse broadcast's "message" extra holds the call invitation's JSON.
            showCall(intent.getStringExtra("message"));
        }
    };

    /** The agent's typing as the hub's callbacks broadcast it, shown with the open dialog's agent's avatar. */
    private final BroadcastReceiver typingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isTyping = intent.getBooleanExtra("LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA", false);
            // With no open dialog, or no such agent, typing is shown without an avatar.
            DialogEntity dialog = components.dialogs.getActiveDialog();
            components.users.getUserAsync(dialog == null ? null : dialog.getAgentId()).setResultListener(agent ->
                    runOnUiThread(() -> setAgentTyping(isTyping, agent == null ? null : agent.getAvatarUrl()))).execute();
        }
    };

    /** The account's conversation was resolved: its rating is asked for once (its record's showedCsat). */
    private final BroadcastReceiver resolvedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AttachmentInfo conversation = intent.getParcelableExtra("LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA");
            components.conversations.getRecord(brandId, conversation.getFileName()).setResultListener(record -> {
                // A record already SHOWN is not asked again. It is marked before the dialog is
                // shown, so a repeated broadcast finds it marked.
                if (record != null && record.getShowedCsat() != CsatInfo.CsatState.SHOWN) {
                    components.conversations.setShowedCsat(record.getConversationId(), CsatInfo.CsatState.SHOWN);
                    runOnUiThread(() -> showCsat());
                }
            }).execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lp_conversation_title);
        // The engine is started before the session is read below.
        MessagingEngine.getInstance().startWithIds(this, getIntent().getStringExtra(EXTRA_BRAND_ID), getIntent().getStringExtra(EXTRA_BRAND_ID));
        setContentView(R.layout.lpmessaging_ui_conversation);
        brandId = getIntent().getStringExtra(EXTRA_BRAND_ID);
        components = MessagingEngine.getInstance().getSession();
        setUpList();
        input = findViewById(R.id.lpui_conversation_input);
        findViewById(R.id.lpui_conversation_send).setOnClickListener(view -> onSendClicked());
        // Built after setUpList, since the adapter below is handed this instance.
        consumerInput = new ConsumerInputHost(this, components, brandId);
        input.addTextChangedListener(consumerInput);
        adapter.setConsumerInputHost(consumerInput);
        LocalBroadcastManager.getInstance(this).registerReceiver(cobrowseReceiver, new IntentFilter("LPMessagingDialog\\COBROWSE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(typingReceiver, new IntentFilter("LP_ON_AGENT_TYPING_INTENT_ACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(resolvedReceiver, new IntentFilter("LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION"));
        // The listener is set before the first load, so a change during that load reloads again.
        components.messages.setListener(this);
        onMessagesChanged();
    }

    private void setUpList() {
        list = findViewById(R.id.lpui_conversation_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The newest messages sit at the bottom, and a short list rests against the input.
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter();
        adapter.setStructuredContentHost(structuredContent);
        adapter.setFileSharingHost(fileSharing);
        list.setAdapter(adapter);
        list.addItemDecoration(typingDecorator);
        list.addItemDecoration(new StickyListHeadersDecoration(adapter,
                LayoutInflater.from(this).inflate(R.layout.lpmessaging_ui_date_header, list, false)));
    }

    /** While the screen is shown, the agent's messages are read (the read acks are sent). */
    @Override
    protected void onResume() {
        super.onResume();
        ForegroundState.getInstance().setForeground(brandId, brandId, true);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, while the screen is still this account's.
        ForegroundState.getInstance().setForeground(brandId, brandId, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener and the receivers are dropped so nothing calls a destroyed screen.
        components.messages.setListener(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cobrowseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(typingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resolvedReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the account's messages, with the files that they share, and shows them.
     */
    @Override
    public void onMessagesChanged() {
        components.messages.getMessages(brandId).setResultListener(messages -> {
            ArrayList<ConversationAdapter.Row> rows = new ArrayList<>();
            for (Map.Entry<Long, ChatMessage> entry : messages.entrySet()) {
                ChatMessage message = entry.getValue();
                // Only file messages look up their file; other rows get null.
                boolean sharesFile = message.getMessageType() == ChatMessage.MessageSource.CONSUMER_DOCUMENT
                        || ContentType.hosted_file.getMimeType().equals(message.getMimeType());
                rows.add(new ConversationAdapter.Row(message, sharesFile ? components.fileTable.getFileByMessageId(entry.getKey()) : null));
            }
            // Rows are built in the result listener; the views change only on the UI thread.
            runOnUiThread(() -> {
                // Structured content sees the messages before the rows show. The scheduler is
                // opened last, over the updated list.
                structuredContent.onMessagesChanged(messages.values());
                adapter.setRows(rows);
                list.scrollToPosition(adapter.getItemCount() - 1);
                appointmentScheduler.onMessagesChanged(messages.values());
            });
        }).execute();
    }

    /**
     * Shows or hides the agent's typing under the last message, with the agent's avatar if known.
     */
    public void setAgentTyping(boolean isTyping, String avatarUrl) {
        // An unknown avatar is passed as an empty string, never null.
        typingDecorator.setAgentIsTyping(isTyping, avatarUrl == null ? "" : avatarUrl);
        // Decorations aren't redrawn by themselves; this shows the change now.
        list.invalidateItemDecorations();
    }

    /**
     * Opens the appointment scheduler of an agent's scheduleSlotList message (its JSON); the slot
     * that the consumer confirms is sent in the conversation.
     */
    public void openAppointmentScheduler(String json) {
        appointmentScheduler.open(json);
    }

    /**
     * Asks for the rating of the resolved conversation, one of five, sent as rating of 5; skip
     * sends -1 of -1. The host hears that it shows, is skipped, or is closed without an answer.
     */
    private void showCsat() {
        components.callbacks.onCsatLaunched();
        new AlertDialog.Builder(this).setTitle(R.string.lpmessaging_ui_csat_title)
                .setSingleChoiceItems(R.array.lpmessaging_ui_csat_ratings, -1, (dialog, which) -> {
                    dialog.dismiss();
                    components.submitCsat(brandId, which + 1, 5);
                })
                .setNegativeButton(R.string.lpmessaging_ui_csat_skip, (dialog, which) -> {
                    components.submitCsat(brandId, -1, -1);
                    components.callbacks.onCsatSkipped();
                })
                .setOnCancelListener(dialog -> components.callbacks.onCsatDismissed())
                .show();
    }

    private void showCall(String callJson) {
        try {
            // An invitation that isn't JSON is only logged; no call is stored or shown.
            CallInfo call = new CallInfo(new JSONObject(callJson));
            String consumerId = components.users.getConsumerId(brandId);
            CallStates.INSTANCE.setCallInfo(consumerId, call);
            adapter.setCall(call, consumerId);
        } catch (JSONException e) {
            AppLogger.INSTANCE.warningThrowable("ConversationActivity", "Call invitation without JSON", e);
        }
    }

    private void onSendClicked() {
        send(input.getText().toString());
        // Clearing runs afterTextChanged, which sends ACTIVE again.
        input.getText().clear();
    }

    /**
     * Sends the text typed in the conversation, masked, and a link with its page; an empty text
     * sends nothing.
     */
    public void send(String text) {
        // Null or empty text sends nothing and doesn't reach the masking.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        consumerInput.send(text);
    }

    /** Sends the text as the consumer's message, with its metadata (a structured-content action's). */
    void send(String text, ArrayHolder metadata) {
        // Sent as is: not masked and not flagged masked.
        new SendMessageCommand(components, brandId, brandId, new MaskedMessage(text, text, text, false), metadata).execute();
    }

    /** Resolves the account's conversation: its open dialog is closed (CloseDialogCommand). */
    public void resolve() {
        components.resolve(brandId);
    }

    /** Marks the account's open conversation urgent, or normal again (ChangeConversationTTRCommand). */
    public void markUrgent(boolean urgent) {
        components.markUrgent(brandId, urgent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lpmessaging_ui_conversation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.lpui_menu_resolve) {
            resolve();
        } else if (item.getItemId() == R.id.lpui_menu_urgent || item.getItemId() == R.id.lpui_menu_normal) {
            markUrgent(item.getItemId() == R.id.lpui_menu_urgent);
        } else if (item.getItemId() == R.id.lpui_menu_attach) {
            fileSharing.pick();
        } else {
            // Items not handled here go to the superclass.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
