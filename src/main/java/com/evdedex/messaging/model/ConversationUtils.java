/*
 * Manages the welcome and outbound-campaign placeholder messages, participant profile loading, and
 * several dialog and TTR helpers on top of the shared MessagingComponents. Most operations start a
 * query and continue in its post-query callback, so decisions about what to add, update or remove
 * are made only after stored state is read. Welcome messages use sequence -4 and outbound campaign
 * messages -5. Both are attached to the placeholder conversation and dialog that
 * createWelcomeMessage creates. Profile loading checks the stored profile first and sends an
 * AgentProfileRequest only when it is missing, stale or an update is forced.
 */
package com.evdedex.messaging.model;

import android.text.TextUtils;

import com.evdedex.api.response.model.types.UserType;
import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.conversation.data.DialogData;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.analytics.LPAnalytics;
import com.evdedex.infra.campaign.CampaignMessage;
import com.evdedex.infra.campaign.OutboundMessage;
import com.evdedex.infra.configuration.FeatureFlagChecker;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.eventmanager.EventType;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.preferences.OutboundCampaignPrefs;
import com.evdedex.infra.settings.FeatureToggles;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.infra.utils.LanguageUtils;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.timeout.request.AgentProfileRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationUtils {
    /**
     * Every method reaches the message, conversation, dialog and user stores through this object.
     */
    protected final MessagingComponents components;

    public ConversationUtils(MessagingComponents components) {
        this.components = components;
    }

    /**
     * Asynchronous in two steps: the existence check runs first, and addWelcomeMessageInternal
     * decides in its callback.
     */
    public void addWelcomeMessage(final String brandId, final String welcomeMessage) {
        components.messages.isWelcomeMessageExists()
                .setPostQueryCallback(isWelcomeMessageExists -> addWelcomeMessageInternal(brandId, welcomeMessage, isWelcomeMessageExists))
                .execute();
    }

    private void addWelcomeMessageInternal(String brandId, String welcomeMessage, Boolean isWelcomeMessageExists) {
        // The message is built before either branch, so the placeholder conversation and dialog
        // are created even when nothing is added in the end.
        ChatMessage newWelcomeMessage = createWelcomeMessage(brandId, System.currentTimeMillis(), welcomeMessage, -4, ChatMessage.MessageSource.BRAND);

        // When no welcome message is recorded, the stored text is checked first and the message is
        // added only if that text is empty; otherwise the existing message is loaded with the new
        // one.
        if (!isWelcomeMessageExists) {
            components.messages.getExistingWelcomeMessage()
                    .setPostQueryCallback(existingWelcomeMessage -> addWelcomeMessageIfEmpty(newWelcomeMessage, existingWelcomeMessage))
                    .execute();

        } else {
            AppLogger.INSTANCE.d("ConversationUtils", "addWelcomeMessage: Loading existing welcome message");
            components.messages.loadExistingWelcomeMessage(newWelcomeMessage).execute();
        }
    }

    private void addWelcomeMessageIfEmpty(ChatMessage newWelcomeMessage, String existingWelcomeMessage) {
        // In case existing welcome message is empty we need to add the new one
        if (TextUtils.isEmpty(existingWelcomeMessage)) {
            AppLogger.INSTANCE.d("ConversationUtils", "addWelcomeMessage: Adding welcome message");
            components.messages.addMessage(newWelcomeMessage, true).execute();
        }
    }

    /**
     * Uses the same existence check as addWelcomeMessage, then continues in
     * onWelcomeCampaignLoaded.
     */
    public void addFirstTimeWelcome(final String brandId, final CampaignMessage campaignMessage) {
        components.messages.isWelcomeMessageExists()
                .setPostQueryCallback(isWelcomeMessageExists -> onWelcomeCampaignLoaded(campaignMessage, brandId, isWelcomeMessageExists))
                .execute();
    }

    /**
     * Does nothing when no welcome message exists.
     */
    private void onWelcomeCampaignLoaded(CampaignMessage campaignMessage, String brandId, Boolean isWelcomeMessageExists) {
        if (isWelcomeMessageExists) {
            // In case campaign message is FirstTimeConversation we need to notify the view to show initial screen.
            if (campaignMessage.getType() == CampaignMessage.CampaignType.FIRST_TIME_CONVERSATION) {
                components.messages.showFirstTimeConversation().execute();
                // In case campaign message other than FirstTimeConversation we need to show this message to the user
            } else {
                // The campaign text becomes a sequence -4 message that is shown through
                // showCampaignMessage rather than added with addMessage.
                ChatMessage message = createWelcomeMessage(brandId, System.currentTimeMillis(), campaignMessage.getMessage(), -4, ChatMessage.MessageSource.BRAND);
                components.messages.showCampaignMessage(message).execute();
            }
        }
    }

    // Outbound campaign
    /**
     * Shows, updates or removes the outbound campaign welcome message (sequence -5).
     */
    public void updateOutboundCampaignMessage(final String brandId) {
        // campaign stored on the device
        if (OutboundCampaignPrefs.instance.hasDeviceCampaign()) {
            // A campaign stored on the device wins over the feature flag and uses the device
            // campaign id.
            displayOutboundCampaignMessage(brandId, OutboundCampaignPrefs.instance.getDeviceCampaignId());

            // in case feature toggle open
        } else if (FeatureFlagChecker.isEnabled(FeatureToggles.FeatureFlag.show_outbound_in_app_message)) {
            // With the flag on, the general campaign id from preferences is used.
            displayOutboundCampaignMessage(brandId, OutboundCampaignPrefs.instance.getCampaignId());

            // feature toggle is off: remove the outbound message
        } else {
            // With no device campaign and the flag off, any outbound welcome message is removed.
            AppLogger.INSTANCE.d("ConversationUtils", "updateOutboundCampaignMessage: Removing existing outbound welcome message");
            components.messages.removeWelcomeMessage().execute();
        }
    }

    /**
     * Picks the campaign text. When the campaign has JSON content, its "content" field is used;
     * otherwise the stored campaign text is used. An empty campaign id skips the lookup, so the
     * stored text is used. If the JSON is present but has no usable "content", the text is empty
     * and the welcome message is removed, with no fallback to the stored text.
     */
    private void displayOutboundCampaignMessage(final String brandId, final String campaignId) {
        // search campaign info by campaign id and brand id
        OutboundMessage campaignMessage = !TextUtils.isEmpty(campaignId) ? OutboundCampaignPrefs.instance
                .getOutboundMessage(campaignId, brandId) : null;

        // determine text to display:
        // JSON content: display its "content" field
        // otherwise: display the campaign text
        String finalText = (campaignMessage != null && !TextUtils.isEmpty(campaignMessage.getContentJson()))
                ? extractJsonContent(campaignMessage.getContentJson())
                : OutboundCampaignPrefs.instance.getCampaignText(campaignId, brandId);


        // Uses the same condition as the text, so the source is structured content exactly when
        // the text came from JSON.
        ChatMessage.MessageSource messageSource = (campaignMessage != null && !TextUtils.isEmpty(campaignMessage.getContentJson()))
                ? ChatMessage.MessageSource.AGENT_STRUCTURED_CONTENT
                : ChatMessage.MessageSource.BRAND;

        // This brand id is passed as sendBrandId to event reporting and analytics.
        final String saveBrandId = OutboundCampaignPrefs.instance.getSavedBrandId(campaignId, brandId);
        if (!TextUtils.isEmpty(finalText)) {
            // The comparison with the current text happens in showOutboundCampaignMessage once the
            // stored message is read.
            components.messages.getExistingWelcomeMessage()
                    .setPostQueryCallback(existingWelcomeMessage -> showOutboundCampaignMessage(brandId, finalText, messageSource, saveBrandId, existingWelcomeMessage))
                    .execute();
        } else {
            AppLogger.INSTANCE.d("ConversationUtils", "displayOutboundCampaignMessage: Removing existing outbound welcome message");
            components.messages.removeWelcomeMessage().execute();
        }
    }

    /**
     * Three cases: with no stored message, it clears the first-time and welcome messages, adds a
     * new one and reports READ; with different text, it reports READ and updates; with the same
     * text, it changes nothing and reports no event.
     */
    private void showOutboundCampaignMessage(String brandId, String finalText, ChatMessage.MessageSource messageSource, String sendBrandId, String existingWelcomeMessage) {
        ChatMessage campaignMessage;

        // Campaign message doesn't exists, add a new one
        if (TextUtils.isEmpty(existingWelcomeMessage)) {
            // Sequence -5 keeps the outbound message apart from the -4 welcome message.
            campaignMessage = createWelcomeMessage(brandId, System.currentTimeMillis(), finalText, -5, messageSource);

            // Remove FirstTimeConversation message (if exists)
            components.messages.removeFirstTimeConversationMessage().execute();

            // Remove welcome message (if exists)
            components.messages.removeWelcomeMessage().execute();

            AppLogger.INSTANCE.d("ConversationUtils", "displayOutboundCampaignMessage: Adding new outbound campaign welcome message.");
            // Added after both removals, so the new message is the only placeholder left.
            components.messages.addMessage(campaignMessage, true).execute();

            // Report conversation event proactive - read
            components.getEventReporter().logEvent(brandId, sendBrandId, true, EventType.READ, null, null, components.getEventContext());

            // Campaign message already exists, update the old one with the new one if needed
        } else if (!finalText.equals(existingWelcomeMessage)) {
            // prepare the new campaign
            campaignMessage = createWelcomeMessage(brandId, System.currentTimeMillis(), finalText, -5, messageSource);

            AppLogger.INSTANCE.d("ConversationUtils", "displayOutboundCampaignMessage: Updating existing outbound campaign welcome message with new one.");
            // The event is logged before the update query runs.
            components.getEventReporter().logEvent(brandId, sendBrandId, true, EventType.READ, null, null, components.getEventContext());

            // Update the existing welcome message
            components.messages.updateMessage(campaignMessage).execute();
        }
        // Runs in all three cases, including unchanged text; getAccount(brandId) must return an
        // account.
        LPAnalytics.ConsumerAction.instance.trackShowProactiveAsWelcomeMessage(components.accounts.getAccount(brandId).getAccountType(),
                LanguageUtils.getInstance().getLanguage(), messageSource == ChatMessage.MessageSource.AGENT_STRUCTURED_CONTENT, sendBrandId);
    }

    private ChatMessage createWelcomeMessage(final String brandId, final long timestamp, final String message, final int msgId, ChatMessage.MessageSource source) {
        // The id joins timestamp and sequence, so a timestamp of 1000 with -4 gives "1000_-4".
        final String messageId = "" + timestamp + "_" + msgId;

        // Placeholder conversation and dialog that hold the welcome message
        components.conversations.createDummyConversation(brandId, "WELCOME_CONVERSATION_ID", timestamp);
        components.dialogs.createDummyDialog(brandId, "WELCOME_CONVERSATION_ID", "KEY_WELCOME_DIALOG_ID", msgId, timestamp);

        ChatMessage msg = new ChatMessage("",
                message,
                timestamp,
                "KEY_WELCOME_DIALOG_ID",
                messageId,
                source,
                ChatMessage.MessageState.RECEIVED,
                CryptoVersion.NONE);
        // The sequence is the value that separates welcome (-4) from outbound (-5) messages.
        msg.setSequence(msgId);
        return msg;
    }

    // parse json from campaign. if empty or error -  return empty string
    private String extractJsonContent(String jsonString) {
        // Example: {"content":"Hi"} gives "Hi", {"text":"Hi"} gives "", and text that is not JSON
        // is logged and gives "".
        if (TextUtils.isEmpty(jsonString)) {
            return "";
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.has("content")) {
                // optString converts a non-string content value to its string form.
                return jsonObj.optString("content");
            } else {
                return "";
            }

        } catch (JSONException e) {
            AppLogger.INSTANCE.e("ConversationUtils", ErrorCodes.ERR_00000161, "Exception while parsing json.", e);
            return "";
        }
    }


    public void loadParticipants(String brandId, String[] participants, UserType type, String dialogId, boolean removeIfMissing, boolean shouldUpdate) {
        // Same as the callback variant, but no result is delivered.
        loadParticipantsWithCallback(brandId, participants, type, dialogId, removeIfMissing, shouldUpdate, null);
    }

    /**
     * Starts one asynchronous lookup per non-empty id and skips empty ids; each participant's
     * result is handled separately, so the callback can run once per participant.
     */
    public void loadParticipantsWithCallback(final String brandId, String[] participants, final UserType type, final String dialogId, final boolean removeIfMissing, boolean shouldUpdate,
                                             final ResultCallback<UserProfile, Exception> resultCallback) {
        for (final String participant : participants) {
            if (!TextUtils.isEmpty(participant)) {
                components.users.getUserAsync(participant)
                        .setPostQueryCallback(userProfile -> onParticipantLoaded(type, participant, dialogId, brandId, removeIfMissing, resultCallback, shouldUpdate, userProfile))
                        .execute();
            }
        }
    }

    /**
     * A missing profile is saved as a placeholder with empty names and the participant id as
     * originator, then requested. A stale or forced profile is requested again. Otherwise the
     * stored profile goes straight to the callback. When a request is sent, the callback goes to
     * the request instead.
     */
    private void onParticipantLoaded(UserType type, String participant, String dialogId, String brandId, boolean removeIfMissing, ResultCallback resultCallback,
                                     boolean shouldUpdate, UserProfile userProfile) {
        if (userProfile == null) {
            userProfile = new UserProfile("", "", type);
            userProfile.setOriginatorId(participant);
            components.users.updateUserProfileAsync(userProfile);
            AppLogger.INSTANCE.i("ConversationUtils", "First time bringing information for another participant that joined conversation " + dialogId);
            sendUpdateUserRequest(brandId, participant, dialogId, removeIfMissing, resultCallback);

        } else if (userProfile.isUpdateRequired() || shouldUpdate) {
            // the stored profile needs refreshing, or an update was requested
            sendUpdateUserRequest(brandId, participant, dialogId, removeIfMissing, resultCallback);

            // the stored profile is up to date: hand it to the callback
        } else if (resultCallback != null) {
            resultCallback.onResult(userProfile);
        }
    }

    /**
     * Only case 1 passes the callback on; cases 2 and 3 never call it.
     */
    private void sendUpdateUserRequest(String brandId, String participantId, String dialogId, boolean remove, ResultCallback<UserProfile, Exception> callback) {
        // Case 1: participant id is known, request its profile
        if (!TextUtils.isEmpty(participantId)) {
            AgentProfileRequest request = new AgentProfileRequest(components, brandId, participantId, dialogId, remove);
            request.setCallback(callback).execute();

            // Case 2: neither participant id nor dialog id
        } else if (TextUtils.isEmpty(dialogId)) {
            AppLogger.INSTANCE.d("ConversationUtils", "sendUpdateUserRequest: no dialog id");

            // Case 3: no participant id, look up the conversation by dialog id
        } else {
            // Without a participant id, it reports a null agent with the conversation's open state
            // once the record is found.
            components.conversations.queryConversationByDialogId(dialogId)
                    .setPostQueryCallback(record -> notifyAgentDetails(record))
                    .execute();
        }
    }

    private void notifyAgentDetails(ConversationRecord record) {
        AppLogger.INSTANCE.d("ConversationUtils", "onResult: Calling agent details callback with null agent");
        // A null agent is reported together with whether the conversation found by dialog id is
        // open.
        components.onAgentDetailsChanged(null, record.isOpen());
    }


    /**
     * Keeps the closed dialog's last agent and close reason, and loads the agent's profile.
     */
    public void updateClosedDialogParticipants(String brandId, DialogEntity dialog, String agentId, CloseReason closeReason, boolean shouldUpdate,
                                               ResultCallback<UserProfile, Exception> callback) {
        // The agent id is overwritten even when empty, but a null close reason keeps the dialog's
        // current one; the dialog is stored before any profile is loaded.
        dialog.setAgentId(agentId);
        if (closeReason != null) {
            dialog.setCloseReason(closeReason);
        }
        components.dialogs.addDialog(dialog);
        if (!TextUtils.isEmpty(agentId)) {
            // Loaded with removeIfMissing false, and only for a non-empty agent id.
            loadParticipantsWithCallback(brandId, new String[]{agentId}, UserType.AGENT, dialog.getDialogId(), false, shouldUpdate, callback);
        }
    }

    public DialogEntity getActiveDialog() {
        return components.dialogs.getActiveDialog();
    }

    /** The dialogs that the server sent for the conversation. */
    public static ArrayList<DialogEntity> extractDialogs(ConversationData conversation) {
        // One DialogEntity per DialogData, in order, each linked to the conversation;
        // conversation.dialogs must be non-null.
        ArrayList<DialogEntity> dialogs = new ArrayList<>();
        for (DialogData dialog : conversation.dialogs) {
            dialogs.add(new DialogEntity(dialog, conversation));
        }
        return dialogs;
    }

    /**
     * Returns the first OPEN dialog in list order, or null when none is open.
     */
    public static DialogEntity findOpenDialog(ArrayList<DialogEntity> dialogs) {
        for (DialogEntity dialog : dialogs) {
            if (dialog.getState() == LegacyConversationStatus.OPEN) {
                return dialog;
            }
        }
        return null;
    }

    /** The conversation's dialogs by dialog id. */
    public static HashMap<String, DialogEntity> getDialogMap(ConversationData conversation) {
        // If two dialogs share an id, the later one replaces the earlier.
        HashMap<String, DialogEntity> dialogs = new HashMap<>();
        for (DialogEntity dialog : extractDialogs(conversation)) {
            dialogs.put(dialog.getDialogId(), dialog);
        }
        return dialogs;
    }

    public void updateTtrType(AlertMode ttrType, long ttrMillis, String brandId) {
        // Logs, then passes the values on to the conversation store.
        AppLogger.INSTANCE.d("ConversationUtils", "update TTR type to - " + ttrType + ". EffectiveTTR = " + ttrMillis);
        components.conversations.updateTtr(brandId, ttrType, ttrMillis);
    }

    public long computeEffectiveTtr(String brandId, long requestId, long ttrMillis, long arrivalTime) {
        // The brand's tunnel delay is read from the connection controller and passed on; the
        // conversation store computes the result.
        long tunnelDelay = components.connectionController.getTunnelDelay(brandId);
        return components.conversations.calculateEffectiveTtr(brandId, requestId, ttrMillis, arrivalTime, tunnelDelay);
    }

    public static void clearConversation(MessagingComponents components, String brandId) {
        // Static, so it can run without a ConversationUtils instance; it clears the brand's stored
        // conversations.
        components.conversations.clearConversations(brandId);
    }
}
