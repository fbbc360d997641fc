/*
 * Turns a conversation change notification into conversation records, dialogs, participants and
 * message queries for one brand. parseResponse reads the JSON into a sorted list of
 * ConversationData. Along the way it sets the fields for brand, subscription, history and fetch
 * mode that handleResult later reads, so the two calls must run in that order. handleResult may
 * first ask INCA for older conversations when history is pending. It then either hands everything
 * to a DialogQueryRequest or works through each conversation's state itself. In that second path
 * two counters track outstanding work: the update is marked finished when both reach zero.
 */
package com.evdedex.messaging.conversationchange;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.conversation.data.ChangeItem;
import com.evdedex.conversation.data.ChangeResult;
import com.evdedex.conversation.data.CobrowseDialogData;
import com.evdedex.conversation.data.ContentMessage;
import com.evdedex.conversation.data.ConversationHistory;
import com.evdedex.conversation.data.ConversationSnapshot;
import com.evdedex.conversation.data.DialogData;
import com.evdedex.api.response.model.types.UserType;
import com.evdedex.conversation.event.ConversationEventResponse;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.AbstractResponseHandler;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.infra.utils.LocalBroadcast;
import com.evdedex.infra.utils.Scheduler;
import com.evdedex.infra.utils.TimeUtils;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.background.CallStates;
import com.evdedex.messaging.command.AbstractCommand;
import com.evdedex.messaging.command.QueryMessagesUMSCommand;
import com.evdedex.messaging.task.DialogQueryRequest;
import com.evdedex.messaging.task.QueryCallback;
import com.evdedex.messaging.model.ConversationData;
import com.evdedex.messaging.model.ConversationRecord;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.timeout.MessageTimeoutQueue;
import com.evdedex.messaging.timeout.request.IncaGetConversationsListRequest;
import com.evdedex.messaging.timeout.request.QueryMessagesRequest;
import com.evdedex.messaging.request.conversation.MessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationChangeNotificationResponseHandler extends AbstractResponseHandler {
    protected final MessagingComponents components;
    /**
     * Two separate helper instances. conversationUtils handles participants saved under a
     * conversation id and the TTR updates, while participantUpdater handles participants saved
     * under a dialog id and the closed-dialog participant updates.
     */
    private ConversationUtils conversationUtils;
    private ConversationUtils participantUpdater;
    /**
     * Set by parseConversationChanges on every notification that parses and read by the handling
     * methods that follow. If the JSON fails to parse, they keep the values from the previous
     * notification.
     */
    private String brandId;
    private String subscriptionId;
    /**
     * A snapshot of the brand's history-pending flag, taken just before parsing clears that flag
     * in the brand manager. Only the first notification after the flag is set can therefore start
     * an INCA history request.
     */
    private boolean historyPending;
    /**
     * Chooses whether updateConversations delegates to DialogQueryRequest.fetchConversations or
     * handles each conversation state in this class.
     */
    private boolean useFetchManager;
    /**
     * These counters only grow and are not reset in this class; the code here reads them only for
     * the close log line in handleConversationState.
     */
    private int numOpenConversations = 0;
    private int numCloseConversations = 0;
    /**
     * The number of conversation completions still awaited. handleConversations sets it to the UMS
     * list size, and the INCA callback resets it to UMS plus INCA. Each call to
     * onConversationHandled lowers it by one, and it can go below zero.
     */
    private int numUpdatedConversations = 0;
    /**
     * The number of message queries started by queryUnreadMessages whose callback has not yet run.
     * markUpdateFinished is reached only when it is zero.
     */
    private int queryMessageRequestCounter = 0;
    /**
     * Starts true and is cleared by the first CLOSE conversation handled. Within this handler's
     * lifetime, only that first closed conversation is closed with the "all" flag set.
     */
    private boolean firstClosedConversation = true;
    /**
     * The brand's last update time, read during parsing. It is the history start point when the
     * store has no conversation record for the brand.
     */
    private long lastUpdateTime = 0;

    public ConversationChangeNotificationResponseHandler(MessagingComponents components) {
        this.components = components;
        initHelpers();
    }

    /**
     * This runs from the constructor. An override in a subclass therefore runs before that
     * subclass's own field initializers.
     */
    protected void initHelpers() {
        conversationUtils = new ConversationUtils(this.components);
        participantUpdater = new ConversationUtils(this.components);
    }

    @Override
    public String getName() {
        return "cqm.ExConversationChangeNotification";
    }

    @Override
    protected Object parseResponse(JSONObject jResponse) throws JSONException {
        return parseConversationChanges(jResponse);
    }

    /**
     * A malformed payload is logged rather than thrown, so the caller gets an empty list. Events
     * that are null, invalid, not UPSERT or DELETE, or have no state are left out. LOCKED is
     * recorded as CLOSE, and the result is sorted before it is returned.
     */
    protected List<ConversationData> parseConversationChanges(JSONObject jResponse) {
        ConversationEventResponse response = null;
        try {
            response = new ConversationEventResponse(jResponse);
        } catch (JSONException e) {
            AppLogger.instance.debugThrowable("ExConversationChangeNotificationResponseHandler", "Exception parsing JSON: ", e);
        }

        // When response is null, the list stays empty and no brand field is touched.
        List<ConversationData> conversations = new ArrayList<>();
        if (response != null) {
            // The brand id is looked up from the subscription id, so each brand-level call below
            // depends on that lookup succeeding.
            subscriptionId = response.body.getSubscriptionId();
            useFetchManager = components.brandManager.isFetchManager(subscriptionId);
            brandId = components.brandManager.getBrandId(response.body.getSubscriptionId());
            lastUpdateTime = components.brandManager.getLastUpdateTime(brandId);

            // update last notification time
            components.brandManager.setLastNotificationTime(response.body.getSubscriptionId(), System.currentTimeMillis());

            // Read first, then cleared. Reversing these two lines would always read false.
            historyPending = components.brandManager.isHistoryPending(brandId);
            components.brandManager.setHistoryPending(brandId, false);

            for (ChangeItem event : response.body.getChanges()) {
                // A change that failed to parse is a null slot, and is skipped.
                if (event == null) {
                    continue;
                }
                // The broadcast runs for every parsed change before validation, including change
                // types other than UPSERT and DELETE.
                showCobrowseNotifications(event.result.conversationDetails);
                // Every later line dereferences event.result.conversationDetails and the
                // conversation id, so isValidEvent guards them. Other change types are dropped
                // here even though their cobrowse broadcast has already gone out.
                if (isValidEvent(event.result) && (TextUtils.equals("UPSERT", event.type) || TextUtils.equals("DELETE", event.type))) {
                    // A change with no state adds nothing to the list.
                    if (event.result.conversationDetails.getState() != null) {
                        ConversationStatus state = event.result.conversationDetails.getState();
                        switch (state) {
                            case OPEN:
                                ++numOpenConversations;
                                break;
                            // LOCKED is rewritten to CLOSE and falls through, so it updates the
                            // hide flag and the close counter and is stored as a closed
                            // conversation.
                            case LOCKED:
                                state = ConversationStatus.CLOSE;
                            case CLOSE:
                                // For a closed conversation, DELETE sets the brand's hide-closed
                                // flag. UPSERT removes the flag, but only if it is currently true,
                                // so a plain UPSERT with no flag set does not write preferences.
                                if (TextUtils.equals("DELETE", event.type)) {
                                    AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Parsing CLOSE event with type DELETE - Setting PREF_HIDE_CLOSED_CONVERSATIONS shared preferences key to TRUE");
                                    PreferenceManager.getInstance().setBooleanValue("hide_closed_conversations", brandId, true);
                                } else if (TextUtils.equals("UPSERT", event.type) && PreferenceManager.getInstance().getBooleanValue("hide_closed_conversations", brandId)) {
                                    // removing PREF_HIDE_CLOSED_CONVERSATIONS key from shared preferences
                                    AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Parsing CLOSE event with type UPSERT - Clearing PREF_HIDE_CLOSED_CONVERSATIONS key from shared preferences");
                                    PreferenceManager.getInstance().remove("hide_closed_conversations", brandId);
                                }
                                // Counts both real CLOSE and LOCKED changes.
                                ++numCloseConversations;
                                break;
                        }

                        // Built with the possibly rewritten state. States other than OPEN, LOCKED
                        // and CLOSE are kept unchanged and are not counted.
                        ConversationData conversationData = new ConversationData(state, event.result, brandId);
                        conversations.add(conversationData);

                        // Unlike the broadcast above, this cobrowse notification runs only for
                        // valid UPSERT or DELETE changes that have a state.
                        for (DialogData dialog : conversationData.dialogs) {
                            if (dialog.channelType == ContentMessage.ChannelType.COBROWSE) {
                                CallStates.cobrowseNotifier.notifyCobrowse(brandId, components, dialog, event.result, conversationData.getParticipantId());
                            }
                        }
                    }
                }

            }
            // Uses ConversationData's own ordering. handleConversations then takes the first
            // element as the INCA end time.
            Collections.sort(conversations);
        }
        return conversations;
    }

    /**
     * Requires a result, conversation details and a non-empty conversation id; null and "" ids
     * both fail.
     */
    private boolean isValidEvent(ChangeResult changeData) {
        return changeData != null
                && changeData.conversationDetails != null
                && !TextUtils.isEmpty(changeData.conversationId);
    }

    @Override
    protected boolean handleResult(Object result) {
        // The unchecked cast holds because parseResponse always returns the list built by
        // parseConversationChanges.
        List<ConversationData> conversations = (List<ConversationData>) result;
        return handleConversations(conversations);
    }

    /**
     * Every path returns true, including the path with no connection. Any INCA work finishes later
     * on a Scheduler task, after this method has returned.
     */
    protected boolean handleConversations(List<ConversationData> umsConversations) {
        if ((brandId == null) || (components.brandManager.getConnection(brandId) == null)) {
            AppLogger.instance.warning("ExConversationChangeNotificationResponseHandler", "handle: Cannot get connection for brand " + brandId + ". Exit handle");
            return true;
        }

        // Starts the completion count at the UMS size. An empty list gives zero, which
        // updateConversations handles as "nothing to wait for".
        numUpdatedConversations = umsConversations.size();
        AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "umsConversations: " + umsConversations.toString());

        ConversationRecord conversationRecord = components.conversationStore.getConversation(brandId);
        // With a stored record, history resumes from its end timestamp; without one, from the
        // brand's last update time. The INCA window runs from the record's start, or from 0 when
        // there is no record.
        long startFetchingTime = (conversationRecord == null) ? lastUpdateTime : conversationRecord.getEndTimestamp();
        long fromIncaTime = (conversationRecord == null) ? 0 : conversationRecord.getStartTimestamp();
        // The window ends where the newest UMS data begins. For example, if the first sorted item
        // started at 1000, INCA is asked for conversations before 1000. With no UMS items, it ends
        // now.
        long toIncaTime = !umsConversations.isEmpty() ? umsConversations.get(0).startTimestamp : System.currentTimeMillis();

        // INCA is queried only when history is pending and the start point fails
        // TimeUtils.isRecent. Otherwise only the UMS list is processed.
        if (historyPending && !TimeUtils.isRecent(startFetchingTime)) {
            for (ConversationData data : umsConversations) {
                AppLogger.instance.debug("ums conversation list: ", data.conversationId + " startTs: " + new Date(data.startTimestamp) + " ,  endTs: " + new Date(data.endTimestamp));
            }
            // Both callbacks move their work onto Scheduler.execute, so updateConversations runs
            // on that executor rather than on the request's callback thread.
            new IncaGetConversationsListRequest(components, brandId, fromIncaTime, toIncaTime, 0L, new ResultCallback<ArrayList<ConversationSnapshot>, Exception>() {
                @Override
                public void onSuccess(final ArrayList<ConversationSnapshot> result) {
                    Scheduler.execute(() -> handleIncaConversations(result, umsConversations));
                }

                @Override
                public void onError(final Exception exception) {
                    Scheduler.execute(() -> handleIncaError(exception, umsConversations));
                }

                // Wraps each snapshot as ConversationData for the brand. If there are 3 UMS items
                // and 2 from INCA, the completion count becomes 5.
                private void handleIncaConversations(ArrayList<ConversationSnapshot> result, List<ConversationData> umsConversations) {

                    List<ConversationData> incaConversations = new ArrayList<>(result.size());

                    for (ConversationSnapshot conversation : result) {
                        AppLogger.instance.debug("IncaGetConversationsListRequest::ICallback", conversation.conversationId + " startTs: " + new Date(conversation.startTs) + " ,  endTs: " + new Date(conversation.endTs));
                        incaConversations.add(new ConversationData(conversation, brandId));
                    }
                    AppLogger.instance.debug("IncaGetConversationsListRequest::ICallback", "incaConversations: " + incaConversations);
                    numUpdatedConversations = umsConversations.size() + incaConversations.size();
                    updateConversations(umsConversations, incaConversations);
                }

                // An INCA failure still lets the UMS changes through, with a null INCA list.
                private void handleIncaError(Exception exception, List<ConversationData> umsConversations) {
                    AppLogger.instance.warningThrowable("IncaGetConversationsListRequest::ICallback", "Error while trying to receive conversation list from INCA. error: ", exception);
                    updateConversations(umsConversations, null);
                }
            }).execute();
        } else {
            updateConversations(umsConversations, null);
        }

        return true;
    }

    /**
     * The connection is checked again because this can run later, from an INCA callback, after the
     * connection has gone.
     */
    private void updateConversations(List<ConversationData> mUmsConversations, List<ConversationData> incaConversations) {
        if ((brandId == null) || (components.brandManager.getConnection(brandId) == null)) {
            AppLogger.instance.warning("ExConversationChangeNotificationResponseHandler", "fetchHistoryMessages: Cannot get connection for brand " + brandId + ". Exit handle");
            return;
        }

        // In fetch-manager mode, the notification time is saved at once. Neither counter nor
        // onConversationHandled is used on this path.
        if (useFetchManager) {
            AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Start FetchConversationManager - Got " + numUpdatedConversations + " conversations");
            newDialogQuery().fetchConversations(brandId, mUmsConversations, incaConversations);
            saveLastNotificationTime();
        } else {
            AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Start updateConversations - Got " + numUpdatedConversations + " conversations");
            // With nothing to process, one onConversationHandled call moves the count from 0 to
            // -1. That saves the notification time and, if no query is in flight, marks the
            // connection active and history done.
            if (numUpdatedConversations == 0) {
                onConversationHandled();
            } else {
                for (ConversationData conversationData : mUmsConversations) {
                    handleConversationState(conversationData);
                }
                if (incaConversations != null) {
                    for (ConversationData conversationData : incaConversations) {
                        handleConversationState(conversationData);
                    }
                }
            }

            refreshDialogs();

            // Tests only the UMS list. A notification with no UMS changes reports an empty update
            // even if INCA returned conversations.
            if (mUmsConversations.size() == 0) {
                MessagingEngine.getInstance().getComponents().conversationStore.onEmptyUpdate(brandId);
            }
        }
    }

    /**
     * Runs on every manual update, so the brand's latest stored dialog is re-queried whether or
     * not its conversation changed.
     */
    private void refreshDialogs() {
        MessagingEngine.getInstance().getComponents().dialogStore.getLatestDialog(brandId)
                .onResult(this::notifyUnreadDialog)
                .execute();
    }

    private void notifyUnreadDialog(DialogEntity dialog) {
        if (dialog != null) {
            int sequence = dialog.getSequence();
            // A sequence of -1 is sent as 0, so the query starts from the beginning instead of
            // passing a negative sequence.
            if (sequence == -1) {
                sequence = 0;
            }
            components.getController().queryMessages(components, brandId, dialog.getConversationId(), dialog.getDialogId(), sequence, true);
        }
    }

    private void showCobrowseNotifications(ConversationHistory history) {
        // broadcast the cobrowse dialogs of the conversation
        if (history != null) {
            DialogData[] mDialogs = history.dialogs;
            // Every ContentMessage whose channel type is COBROWSE is cast to CobrowseDialogData so
            // its metadata JSON can be broadcast.
            for (ContentMessage dialog : mDialogs) {
                if (ContentMessage.ChannelType.COBROWSE.equals(dialog.getChannelType())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", ((CobrowseDialogData) dialog).metaDataJson);
                    LocalBroadcast.sendBroadcast("LPMessagingDialog\\COBROWSE", bundle);
                }
            }
        }
    }

    private DialogQueryRequest newDialogQuery() {
        return new DialogQueryRequest(components);
    }

    /**
     * OPEN either creates the conversation or updates the one that is already active. CLOSE closes
     * it. Any other state only updates participants. Afterwards, participants are saved under a
     * dialog if one can be found, or under the conversation id if not.
     */
    private void handleConversationState(ConversationData conversationData) {
        DialogEntity updatedDialog = null;

        switch (conversationData.state) {
            case OPEN: {
                DialogEntity currentOpenDialog = components.dialogStore.getActiveDialog();
                ArrayList<DialogEntity> dialogsFromConversation = ConversationUtils.extractDialogs(conversationData);
                // No active dialog, or an active dialog from another conversation, means this is a
                // new conversation for the device, and it goes through createConversation.
                if (currentOpenDialog == null || !conversationData.conversationId.equals(currentOpenDialog.getConversationId())) {
                    AppLogger.instance.info("ExConversationChangeNotificationResponseHandler", "New conversation! id = " + conversationData.conversationId + ", time = " + conversationData.startTimestamp);
                    createConversation(conversationData);
                } else {
                    for (DialogEntity newDialog : dialogsFromConversation) {
                        LegacyConversationStatus newDialogState = newDialog.getState();
                        // Check if new dialog exists on PDB
                        DialogEntity existingDialog = components.dialogStore.getDialog(newDialog.getDialogId());
                        // A dialog that is not yet stored and arrives OPEN becomes the new current
                        // dialog. A second one is logged as an error, and the later one wins.
                        if (existingDialog == null && newDialogState == LegacyConversationStatus.OPEN) {
                            if (updatedDialog != null) {
                                AppLogger.instance.error("ExConversationChangeNotificationResponseHandler", ErrorCodes.ERR_000000BD, "Can't be! There are too many open dialogs in the same conversation");
                            }
                            updatedDialog = newDialog;
                        }
                        // Stored dialogs whose state changed are switched here. Stored dialogs
                        // whose state is unchanged are left alone.
                        if (existingDialog != null && existingDialog.getState() != newDialogState) {
                            // Update dialogs state
                            switch (newDialogState) {
                                case CLOSE:
                                    // Passes the negation of firstClosedConversation, so this flag
                                    // is false until a CLOSE conversation has been handled by this
                                    // instance.
                                    closeDialog(conversationData, newDialog, !firstClosedConversation);
                                    break;
                                case OPEN:
                                    if (updatedDialog != null) {
                                        AppLogger.instance.error("ExConversationChangeNotificationResponseHandler", ErrorCodes.ERR_000000BE, "Can't be! There are too many open dialogs in the same conversation");
                                    }
                                    updatedDialog = newDialog;
                                    break;
                                default:
                                    AppLogger.instance.error("ExConversationChangeNotificationResponseHandler", ErrorCodes.ERR_000000BF, "This scenario can't occur! conversation data: " + AppLogger.instance.mask(conversationData));
                            }
                        }
                    }

                    if (updatedDialog != null) {
                        // Meaning we have a new (current) dialog
                        if (updatedDialog.getChannelType().equals(ContentMessage.ChannelType.COBROWSE)) {
                            updatedDialog.setState(LegacyConversationStatus.CLOSE);
                        }

                        // addDialog also starts a message query for the dialog, which raises the
                        // query counter.
                        addDialog(updatedDialog, conversationData.source);
                        components.dialogStore.updateDialog(updatedDialog);
                    }
                    // Update current open conversation
                    AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Updating current conversation TTR In DB . conversation id = " + conversationData.conversationId);
                    // Queries the dialog that was active before this update, not the new one. The
                    // agent check and the TTR update below also go by this notification's
                    // conversation data.
                    queryUnreadMessages(currentOpenDialog, conversationData.source);
                    updateAssignedAgent(conversationData, currentOpenDialog);
                    components.conversationStore.updateConversation(conversationData);
                    components.dialogStore.updateConversationDialogs(conversationData);

                    long estimatedWaitTime = conversationUtils.computeEffectiveTtr(conversationData.brandId, conversationData.ttrMillis, conversationData.concurrentRequests, conversationData.unreadMsgCount);
                    conversationUtils.updateTtrType(conversationData.ttrType, estimatedWaitTime, conversationData.targetId);
                }
                // Both OPEN branches end with the dialog that was active beforehand. If it was
                // null, the active-dialog lookup below runs again after createConversation.
                updatedDialog = currentOpenDialog;
                break;
            }
            case CLOSE:
                updatedDialog = components.dialogStore.getActiveDialog();
                AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Closing conversation : " + conversationData.conversationId +
                        ", firstClosedConversation = " + firstClosedConversation +
                        ", mNumCloseConversations = " + numCloseConversations +
                        ", mNumOpenConversations = " + numOpenConversations);
                // Reads the flag and then clears it, so only the first close passes true to
                // closeConversation.
                boolean closeAllSdes = firstClosedConversation;
                firstClosedConversation = false;
                closeConversation(conversationData, closeAllSdes);
                break;

            default:
                break;
        }

        // need to update participants whether its new conversation or not
        if (updatedDialog == null) {
            updatedDialog = components.dialogStore.getActiveDialog();
        }

        // The five participant groups are saved in the same order in both branches. Controllers
        // are stored as CONTROLLER, and agents, assigned agents, managers and readers as AGENT.
        if (updatedDialog != null) {
            // dialog present -> saving agent participants under open dialog
            String targetId = updatedDialog.getDialogId();
            participantUpdater.loadParticipants(conversationData.targetId, conversationData.participants.agents, UserType.AGENT, targetId, true, false);
            participantUpdater.loadParticipants(conversationData.targetId, conversationData.participants.assignedAgents, UserType.AGENT, targetId, true, false);
            participantUpdater.loadParticipants(conversationData.targetId, conversationData.participants.managers, UserType.AGENT, targetId, true, false);
            participantUpdater.loadParticipants(conversationData.targetId, conversationData.participants.readers, UserType.AGENT, targetId, true, false);
            participantUpdater.loadParticipants(conversationData.targetId, conversationData.participants.controllers, UserType.CONTROLLER, targetId, true, false);
        } else {
            // no dialog present -> saving agent participants under conversation
            String targetId = conversationData.conversationId;
            conversationUtils.loadParticipants(conversationData.targetId, conversationData.participants.agents, UserType.AGENT, targetId, true, false);
            conversationUtils.loadParticipants(conversationData.targetId, conversationData.participants.assignedAgents, UserType.AGENT, targetId, true, false);
            conversationUtils.loadParticipants(conversationData.targetId, conversationData.participants.managers, UserType.AGENT, targetId, true, false);
            conversationUtils.loadParticipants(conversationData.targetId, conversationData.participants.readers, UserType.AGENT, targetId, true, false);
            conversationUtils.loadParticipants(conversationData.targetId, conversationData.participants.controllers, UserType.CONTROLLER, targetId, true, false);
        }
    }

    /**
     * Loads the dialog's agent before the dialog is added to the store, then queries the dialog's
     * messages from the given source.
     */
    private void addDialog(DialogEntity dialog, DialogQueryRequest.ConversationSource source) {
        participantUpdater.loadParticipants(dialog.getTargetId(), new String[]{dialog.getAgentId()}, UserType.AGENT, dialog.getDialogId(), true, true);
        components.dialogStore.addDialog(dialog);
        queryUnreadMessages(dialog, source);
    }

    /**
     * Called once for each finished message query and once for each close that returns no record.
     * When the count reaches zero or below, the time is saved each time. For example, with a count
     * of 1 and two queries in flight, the first callback drops both to 0 but waits, because one
     * query is still outstanding.
     */
    private void onConversationHandled() {
        --numUpdatedConversations;
        AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "onHandleConversationCompleted, mNumOfUpdatedConversations = " + numUpdatedConversations + ", queryMessageRequestCounter:" + queryMessageRequestCounter);
        if (numUpdatedConversations <= 0) {
            saveLastNotificationTime();
            if (queryMessageRequestCounter == 0) {
                markUpdateFinished();
            }
        }
    }

    /**
     * Its only caller reaches it when the count is at most zero, so history is always reported
     * done from here.
     */
    private void markUpdateFinished() {
        components.brandManager.setConnectionActive(brandId, true);
        components.messageStore.setHistoryDone(numUpdatedConversations <= 0);
    }

    private void saveLastNotificationTime() {
        AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Saving last notification update for mSubscriptionId:" + subscriptionId);
        components.brandManager.setLastNotificationTime(subscriptionId, System.currentTimeMillis());
    }

    private void createConversation(ConversationData conversationData) {
        Long requestId = components.conversationStore.nextRequestId();
        // When the store hands out a request id, the conversation is saved as a new OPEN record
        // with only a few copied fields. The start time comes from the first dialog's creation
        // time, if that dialog exists. Without a request id, the full record, its dialogs and the
        // TTR are stored directly.
        if (requestId != null) {
            ConversationData mConversationData = new ConversationData();
            mConversationData.requestId = requestId;
            mConversationData.conversationId = conversationData.conversationId;
            mConversationData.targetId = conversationData.targetId;
            mConversationData.ttrType = conversationData.ttrType;
            mConversationData.state = ConversationStatus.OPEN;
            if (conversationData.dialogs.length > 0 && conversationData.dialogs[0] != null) {
                mConversationData.startTimestamp = conversationData.dialogs[0].creationTs;
            }
            AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "new conversation created. " + mConversationData.conversationId);

            // updateServerIds runs on the save's result, after the record exists.
            components.conversationStore.saveConversation(mConversationData)
                    .onResult(conversationRecord -> updateServerIds(mConversationData, conversationRecord))
                    .execute();

            // Both branches register an attachment entry keyed by conversation id with a null
            // type. The close handlers later remove the entry with the close reason as its type.
            AttachmentInfo attachmentInfo = new AttachmentInfo(mConversationData.conversationId);
            attachmentInfo.setType(null);
            components.attachmentManager.addAttachment(attachmentInfo);
        } else {
            ConversationRecord conversationRecord = components.conversationStore.getOrCreateRecord(conversationData);
            AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "We have new Current Dialog! " + conversationRecord.getConversationId() + ". Sending request to query messages and update assigned agent details");

            if (!TextUtils.isEmpty(conversationData.getParticipantId())) {
                conversationUtils.loadParticipants(conversationData.targetId, new String[]{conversationData.getParticipantId()}, UserType.AGENT, conversationRecord.getConversationId(), true, true);
            }

            ArrayList<DialogEntity> dialogs = ConversationUtils.extractDialogs(conversationData);

            // Each dialog is added and queried. Of these, the open dialog found by findOpenDialog
            // is then written again through updateDialog.
            if (!dialogs.isEmpty()) {
                for (final DialogEntity dialog : dialogs) {
                    addDialog(dialog, conversationData.source);
                }

                DialogEntity openDialog = ConversationUtils.findOpenDialog(dialogs);
                if (openDialog != null) {
                    components.dialogStore.updateDialog(openDialog);
                }
            } else {
                AppLogger.instance.error("ExConversationChangeNotificationResponseHandler", ErrorCodes.ERR_000000C0, "Conversation data has no dialogs! " + " conversationData: " + AppLogger.instance.mask(conversationData));
            }

            long estimatedWaitTime = conversationUtils.computeEffectiveTtr(conversationData.brandId, conversationData.ttrMillis, conversationData.concurrentRequests, conversationData.unreadMsgCount);
            conversationUtils.updateTtrType(conversationData.ttrType, estimatedWaitTime, conversationData.targetId);

            AttachmentInfo attachmentInfo = new AttachmentInfo(conversationData.conversationId);
            attachmentInfo.setType(null);
            components.attachmentManager.addAttachment(attachmentInfo);
        }
    }

    private void updateServerIds(ConversationData mConversationData, ConversationRecord conversationRecord) {
        // Each step waits for the one before it. The store is flushed first, the conversation's
        // dialog is fetched, and stored messages get that dialog id. Only after dialogs are saved
        // are the pending events re-sent.
        components.conversationStore.flush().executeSync();

        DialogEntity openDialog = components.dialogStore.getDialogForConversation(mConversationData).executeSync();
        String openDialogId = openDialog.getDialogId();
        String conversationId = openDialog.getConversationId();

        components.messageStore.updateDialogId(openDialogId).executeSync();
        components.dialogStore.saveAll().executeSync();

        AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Finished updating messages with server id");
        ArrayList<MessageEntity> messages = openDialog.takePendingEvents().executeSync();
        for (MessageEntity message : messages) {
            AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Finished updating messages with server id, message: " + AppLogger.instance.mask(message));
            // Each pending message gets the server dialog and conversation ids before it is sent.
            // It is then registered with the publish timeout queue under its sequence cast to int.
            message.setDialogId(openDialogId).setConversationId(conversationId);
            SocketManager.getInstance().send(message);
            components.messageStore.timeoutQueue.addMessage(MessageTimeoutQueue.TimeoutType.PUBLISH, (int) message.getSequence(), brandId, openDialogId, message.getMessageId());
        }
    }

    private void closeConversation(ConversationData conversationData, boolean firstClosedConversation) {
        String participantId = conversationData.getParticipantId();
        ArrayList<DialogEntity> mOpenedDialogs = new ArrayList<>();

        // The open dialog is cleared only if it belongs to the conversation being closed.
        DialogEntity openDialog = components.dialogStore.getActiveDialog();
        if (openDialog != null && openDialog.getConversationId().equals(conversationData.conversationId)) {
            components.dialogStore.clearOpenDialog();
        }
        // Dialogs taken from the incoming conversation data, keyed by dialog id. They are used to
        // fill in or replace what the store returns.
        HashMap<String, DialogEntity> currBackupRecoverDialogs = ConversationUtils.getDialogMap(conversationData);

        // mOpenedDialogs is filled by the pre-query hook and read by the result hook, so the
        // result step relies on running after the pre-query step.
        components.conversationStore.closeConversation(conversationData, firstClosedConversation)
                .onPreQuery(() -> collectOpenDialogs(conversationData, mOpenedDialogs, currBackupRecoverDialogs))
                .onResult(dialog -> updateClosedDialogs(mOpenedDialogs, currBackupRecoverDialogs, participantId, conversationData, firstClosedConversation, dialog))
                .onPostResult(dialog -> notifyConversationClosed(dialog))
                .execute();
    }

    private void collectOpenDialogs(ConversationData mConversationData, ArrayList<DialogEntity> mOpenedDialogs, HashMap<String, DialogEntity> currBackupRecoverDialogs) {
        mOpenedDialogs.addAll(components.dialogStore.getDialogsForConversation(mConversationData.conversationId).executeSync());

        // Dialogs from the notification that the store lacks, by equals, are added and forced to
        // OPEN, so the close loop that follows treats them as still open.
        for (final DialogEntity dialog : currBackupRecoverDialogs.values()) {
            if (!mOpenedDialogs.contains(dialog)) {
                mOpenedDialogs.add(dialog);
                dialog.setState(LegacyConversationStatus.OPEN);
            }
        }

        // Now we need to update the last agent participant
        for (final DialogEntity dialog : mOpenedDialogs) {
            // Agent changes are applied to each dialog before it is closed.
            updateAssignedAgent(mConversationData, dialog);
        }
    }

    private void updateClosedDialogs(ArrayList<DialogEntity> mOpenedDialogs, HashMap<String, DialogEntity> currBackupRecoverDialogs, String participantId, ConversationData mConversationData, boolean firstClosedConversation,
                                     ConversationRecord conversationRecord) {
        // A null record means nothing was closed. That counts as one handled conversation, with no
        // queries.
        if (conversationRecord != null) {
            for (final DialogEntity dialog : mOpenedDialogs) {
                if (dialog.getState() != LegacyConversationStatus.CLOSE) {
                    final DialogEntity dialogOnFile = currBackupRecoverDialogs.get(dialog.getDialogId());
                    // A stored dialog that is a different object from the notification's copy
                    // takes its start time and close reason from the notification.
                    if (dialogOnFile != null && dialogOnFile != dialog) {
                        dialog.setStartTimestamp(dialogOnFile.getStartTimestamp());
                        dialog.setCloseReason(dialogOnFile.getCloseReason());
                    }

                    dialog.setAgentId(participantId);

                    // Closes each dialog synchronously, one at a time, before its message query
                    // and conversation fetch are started.
                    DialogEntity dialogEntity = components.dialogStore.closeDialog(mConversationData, dialog, firstClosedConversation).executeSync();

                    AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Updated closed dialog: " + dialogEntity.getDialogId());
                    queryUnreadMessages(dialog, mConversationData.source);

                    newDialogQuery().fetchConversation(dialog.getConversationId());
                    participantUpdater.updateClosedDialogParticipants(mConversationData.brandId, dialog, participantId, mConversationData.closeReason, true, null);
                }
            }

            // Finally, the conversation's current participant is saved under the conversation id.
            conversationUtils.loadParticipants(mConversationData.targetId,
                    new String[]{mConversationData.getParticipantId()},
                    UserType.AGENT,
                    mConversationData.conversationId,
                    true, false);
        } else {
            onConversationHandled();
        }
    }

    private void notifyConversationClosed(ConversationRecord conversationRecord) {
        if (conversationRecord != null) {
            // Reads the record again and removes the attachment only if the stored state is now
            // CLOSE.
            ConversationRecord conversationRecord1 = components.conversationStore.getRecord(conversationRecord.getTargetId(), conversationRecord.getConversationId()).executeSync();
            if (conversationRecord1 != null && conversationRecord1.getState() == ConversationStatus.CLOSE) {
                AttachmentInfo attachmentInfo = new AttachmentInfo(conversationRecord.getConversationId());
                attachmentInfo.setType(conversationRecord.getCloseReason());
                components.attachmentManager.removeAttachment(attachmentInfo);
            }
        }
    }

    private void closeDialog(ConversationData mConversationData, final DialogEntity dialogEntity, boolean firstClosedConversation) {
        // Dialogs already closed, and all cobrowse dialogs, are rejected with the same error log
        // and are not closed.
        if (dialogEntity.isClosed() ||
                dialogEntity.getChannelType() == ContentMessage.ChannelType.COBROWSE) {
            AppLogger.instance.error("ExConversationChangeNotificationResponseHandler", ErrorCodes.ERR_000000C1, "Cannot close a closed dialog");
            return;
        }

        // The agent id is read before the close runs and is written back to the dialog once the
        // result arrives.
        final String participantId = dialogEntity.getAgentId();

        components.dialogStore.closeDialog(mConversationData, dialogEntity, firstClosedConversation)
                .onPreQuery(() -> retryCloseDialog(mConversationData, dialogEntity))
                .onResult(closed -> updateClosedDialog(dialogEntity, participantId, mConversationData, closed))
                .onPostResult(closed -> notifyDialogClosed(closed))
                .execute();
    }


    /**
     * Despite its name, this only reconciles the assigned agent before the close query.
     */
    private void retryCloseDialog(ConversationData mConversationData, DialogEntity dialogEntity) {
        updateAssignedAgent(mConversationData, dialogEntity);
    }

    private void updateClosedDialog(DialogEntity dialogEntity, final String participantId, ConversationData mConversationData, DialogEntity closed) {
        if (closed != null) {
            // The agent id is set on the dialog passed in, while the message query and participant
            // updates use the closed dialog the store returned.
            dialogEntity.setAgentId(participantId);

            AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Updating closed dialog. " + closed.getDialogId());
            queryUnreadMessages(closed, mConversationData.source);

            participantUpdater.updateClosedDialogParticipants(mConversationData.targetId, closed, participantId, dialogEntity.getCloseReason(), true, null);

            participantUpdater.loadParticipants(mConversationData.targetId, new String[]{participantId}, UserType.AGENT, mConversationData.conversationId, true, false);
        } else {
            // A null close result still lowers the completion count, so the update can finish.
            onConversationHandled();
        }
    }

    private void notifyDialogClosed(DialogEntity dialogEntity) {
        if (dialogEntity != null) {
            // Looks up the record by the dialog's brand id. The attachment is removed only when
            // that record is CLOSE.
            ConversationRecord conversationRecord = components.conversationStore.getRecord(dialogEntity.getBrandId(), dialogEntity.getConversationId()).executeSync();
            if (conversationRecord != null && conversationRecord.getState() == ConversationStatus.CLOSE) {
                AttachmentInfo attachmentInfo = new AttachmentInfo(dialogEntity.getConversationId());
                attachmentInfo.setType(dialogEntity.getCloseReason());
                components.attachmentManager.removeAttachment(attachmentInfo);
            }
        }
    }

    /**
     * Raises queryMessageRequestCounter by one per call, and the callback lowers it again. Every
     * callback then calls onConversationHandled.
     */
    private void queryUnreadMessages(final DialogEntity dialogEntity, DialogQueryRequest.ConversationSource source) {
        AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "There are some unread messages for conversationId " + dialogEntity.getConversationId()
                + ", dialogId: " + dialogEntity.getDialogId()
                + " Current last message sequence in db = " + dialogEntity.getSequence());

        AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "Sending request to query unread messages... newer than sequence: " + dialogEntity.getSequence() + " source = " + source);
        AbstractCommand command = null;

        switch (source) {
            case UMS:
                AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "queryMessages UMS: query for dialogId: " + dialogEntity.getDialogId() + ", conversationId: " + dialogEntity.getConversationId());
                // The UMS query is scoped by this handler's brand id and asks for messages after
                // the dialog's last stored sequence. The INCA query uses the dialog's own brand id
                // and no sequence.
                command = new QueryMessagesUMSCommand(components, brandId, dialogEntity.getConversationId(), dialogEntity.getDialogId(), dialogEntity.getSequence(), true);
                break;
            case INCA:
                AppLogger.instance.debug("ExConversationChangeNotificationResponseHandler", "queryMessages INCA: query for dialogId: " + dialogEntity.getDialogId() + ", conversationId: " + dialogEntity.getConversationId());
                command = new QueryMessagesRequest(components, dialogEntity.getBrandId(), dialogEntity.getConversationId(), dialogEntity.getDialogId(), true);
                break;
        }

        // The counter is raised before execute so completion cannot be signalled while this query
        // is outstanding. A success or a failure lowers it and reports the conversation handled.
        queryMessageRequestCounter++;
        command.setCallback(new QueryCallback() {
            @Override
            public void onSuccess() {
                --queryMessageRequestCounter;
                onConversationHandled();
            }

            @Override
            public void onError(RequestType requestType, Throwable throwable) {
                --queryMessageRequestCounter;
                onConversationHandled();
            }
        });
        command.execute();
    }

    /**
     * Reloads the agent participant under the dialog id when the agent was cleared, newly assigned
     * or replaced. For example, a dialog agent "a1" with conversation participant "" counts as
     * cleared, null versus "a2" as assigned, and "a1" versus "a2" as changed.
     */
    private void updateAssignedAgent(final ConversationData mConversationData, final DialogEntity dialogEntity) {
        if (isAgentCleared(mConversationData, dialogEntity) ||
                isAgentAssigned(mConversationData, dialogEntity) ||
                isAgentChanged(mConversationData, dialogEntity)) {
            String participantAgentId = mConversationData.getParticipantId();
            if (TextUtils.isEmpty(participantAgentId)) {
                AppLogger.instance.info("ExConversationChangeNotificationResponseHandler", "Assigned agent for conversation " + mConversationData.conversationId + " was cleared");
                // An empty participant id becomes null, so the participant array holds one null
                // entry.
                participantAgentId = null;
            } else {
                AppLogger.instance.info("ExConversationChangeNotificationResponseHandler", "new Assigned agent for conversation " + mConversationData.conversationId);
            }
            participantUpdater.loadParticipants(mConversationData.targetId, new String[]{ participantAgentId }, UserType.AGENT, dialogEntity.getDialogId(), true, true);
        }
    }

    /**
     * True when the conversation has no participant but the dialog still holds an agent.
     */
    private boolean isAgentCleared(final ConversationData mConversationData, final DialogEntity dialogEntity) {
        return TextUtils.isEmpty(mConversationData.getParticipantId()) && !TextUtils.isEmpty(dialogEntity.getAgentId());
    }

    /**
     * True when the conversation has a participant and the dialog has none, whether its agent is
     * null or "".
     */
    private boolean isAgentAssigned(final ConversationData mConversationData, final DialogEntity dialogEntity) {
        return !TextUtils.isEmpty(mConversationData.getParticipantId()) && TextUtils.isEmpty(dialogEntity.getAgentId());
    }

    /**
     * Both ids must be non-null. An empty participant against a set agent also returns true here.
     */
    private boolean isAgentChanged(final ConversationData mConversationData, final DialogEntity dialogEntity) {
        return dialogEntity.getAgentId() != null && mConversationData.getParticipantId() != null && !dialogEntity.getAgentId().equals(mConversationData.getParticipantId());
    }

}
