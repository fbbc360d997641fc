package com.evdedex.messaging;

import android.content.Context;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.CampaignInfo;
import com.evdedex.infra.ConnectionOrigin;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.callbacks.StartCallback;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.eventmanager.EventManagerService;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.network.socket.CloseCallback;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.command.ChangeConversationTTRCommand;
import com.evdedex.messaging.command.CloseDialogCommand;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.messaging.controller.AmsReadController;
import com.evdedex.messaging.controller.ClientProperties;
import com.evdedex.messaging.controller.ConnectionsController;
import com.evdedex.messaging.controller.MessagesController;
import com.evdedex.messaging.model.AttachmentManager;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.ConversationRecord;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.Conversations;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.Dialogs;
import com.evdedex.messaging.model.FileDao;
import com.evdedex.messaging.model.InvitationStore;
import com.evdedex.messaging.model.MessagingStore;
import com.evdedex.messaging.model.UserDao;
import com.evdedex.messaging.model.UserProfile;
import com.evdedex.messaging.request.conversation.CsatRequest;
import com.evdedex.messaging.session.ComponentProvider;

/**
 * The messaging session: the controllers and stores that the SDK's parts share, as the fields
 * they read (one object may stand under several names), created by MessagingEngine. start
 * registers an account; startWithIds connects it.
 */
public class MessagingComponents implements ComponentProvider, AttachmentManager.Listener {

    public ClientProperties clientProperties;
    public AccountsController accountsController;
    /**
     * The fields below are aliases. Several names point to one object: accounts is
     * accountsController, conversationStore and conversationDao are conversations, and so on. All
     * are null until createComponents runs.
     */
    public AccountsController accounts;
    public ConnectionsController connectionsController;
    public Conversations conversations;
    public Dialogs dialogs;
    public MessagingStore messages;
    public FileDao fileTable;
    public FileDao fileProgress;
    public UserDao users;
    public ConversationUtils conversationUtils;
    public Dialogs dialogStore;
    public Dialogs conversationController;
    public UserDao userProfiles;
    public ConnectionsController brandManager;
    public AttachmentManager attachmentManager;
    public MessagesController messagesController;
    public MessagesController queryController;
    public AmsReadController readController;
    public ConnectionsController connectionController;
    public Dialogs dialogsController;
    public ProfileListener profileListener;
    public UiController uiController;
    public InvitationStore invitationStore;
    /**
     * Always this session itself.
     */
    public final MessagingComponents dataManager = this;
    /** The host app's listener and the local broadcasts: the SDK's events go out through it. */
    public final MessagingCallbackDispatcher callbacks = new MessagingCallbackDispatcher();
    public Conversations conversationStore;
    public Conversations conversationDao;
    public MessagingStore messageStore;

    /** Told of an agent's profile as the CDN gave it. */
    public interface ProfileListener {
        void onAgentProfile(UserProfile profile);
    }

    /** Told when a conversation's agent details changed, for the screen to show. */
    public interface UiController {
        void updateAgentUi(String conversationId);
    }

    /** The campaign that a new conversation is asked for under. */
    public interface CampaignManager {
        CampaignInfo getCampaignInfo();
    }

    private static final String TAG = "MessagingComponents";
    /**
     * Volatile because isConnected reads it without the lock, while closeAll and setConnected
     * write it.
     */
    private volatile boolean connected;

    /** Keeps the app id (the info's remote key) and registers the account (the info's identifier). */
    public synchronized void start(Context context, ConversationInfo conversationInfo, InitCallback callback) {
        // A failure while setting up goes to onError only. onSuccess is called outside the try, so
        // an exception thrown by it is not reported as onError.
        try {
            InfraCore.instance.init(context);
            clientProperties = new ClientProperties(conversationInfo.getRemoteKey(), EvdeDex.SDK_VERSION);
            createComponents();
            accountsController.addAccount(conversationInfo.getIdentifier());
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess();
    }

    /** Registers the account and connects it at once. */
    public void start(Context context, ConversationInfo conversationInfo, boolean createNew, ConnectionOrigin origin, StartCallback callback) {
        start(context, conversationInfo, callback);
        // The info's identifier serves as both the account id and the brand id.
        startWithIds(context, conversationInfo.getIdentifier(), conversationInfo.getIdentifier());
    }

    /** Adds the brand's connection and starts it. */
    public synchronized void startWithIds(Context context, String accountId, String brandId) {
        InfraCore.instance.init(context);
        // startWithIds without an earlier start gets default ClientProperties, so createComponents
        // has some to build with.
        if (clientProperties == null) {
            clientProperties = new ClientProperties();
        }
        createComponents();
        accountsController.addAccount(brandId);
        // The brand is mapped to its account and the receiver registered before the connection is
        // added and started.
        connectionsController.mapBrandToAccount(accountId, brandId);
        connectionsController.registerReceiver();
        connectionsController.addConnection(brandId);
        connectionsController.startConnection(brandId);
    }

    private void createComponents() {
        // accountsController serves as the built flag. After the first call this returns at once
        // and the same objects are kept. logOut's clear does not null it.
        if (accountsController != null) {
            return;
        }
        accountsController = new AccountsController(clientProperties);
        accounts = accountsController;
        conversations = new Conversations();
        conversationStore = conversations;
        conversationDao = conversations;
        // Order of construction: conversations before dialogs, invitationStore before messages,
        // messages before fileTable.
        dialogs = new Dialogs(conversations);
        invitationStore = new InvitationStore();
        messages = new MessagingStore(invitationStore);
        messageStore = messages;
        fileTable = new FileDao(messages);
        // MessagingStore and FileDao refer to each other, so the store is built first and given
        // the file table afterwards.
        messages.setFileTable(fileTable);
        dialogsController = dialogs;
        fileProgress = fileTable;
        users = new UserDao();
        // These listeners are bound to the users and messages objects built just above.
        profileListener = users::updateUserProfileAsync;
        uiController = messages::notifyConversationChanged;
        conversationUtils = new ConversationUtils(this);
        connectionsController = new ConnectionsController(this);
        connectionController = connectionsController;
        dialogs.setMessageStore(messages);
        dialogStore = dialogs;
        conversationController = dialogs;
        userProfiles = users;
        brandManager = connectionsController;
        attachmentManager = new AttachmentManager(this);
        messagesController = new MessagesController(this);
        queryController = messagesController;
        readController = new AmsReadController(this);
        // The socket manager is shared. Its general handler is set once per session, when the
        // components are first built.
        SocketManager.getInstance().setGeneralHandler(new GeneralMessagingResponseHandler(this));
    }

    /** Queries the messages of dialogs. */
    public MessagesController getController() {
        return messagesController;
    }

    /** The socket that the session's requests go out on. */
    public SocketManager getConnection() {
        return SocketManager.getInstance();
    }

    /** The history of closed conversations is being fetched, or done. */
    public void setLoading(boolean loading) {
        // Inverted: loading true marks the history as not done.
        messages.setHistoryDone(!loading);
    }

    /** The id of the target's open conversation; null when it has none. */
    public String getConversationId(String targetId) {
        ConversationRecord conversation = conversations.getConversation(targetId);
        // A missing conversation and a closed one both give null.
        return conversation != null && conversation.isOpen() ? conversation.getConversationId() : null;
    }

    /** The consumer resolves the account's conversation: its open dialog is closed. */
    public void resolve(String brandId) {
        // The active dialog is taken from dialogs alone; brandId only goes into the close command.
        // Without an active dialog nothing is sent.
        DialogEntity dialog = dialogs.getActiveDialog();
        if (dialog != null) {
            new CloseDialogCommand(conversationUtils, dialog.getDialogId(), brandId).execute();
        }
    }

    /** The consumer marks the account's open conversation urgent, or normal again. */
    public void markUrgent(String brandId, boolean urgent) {
        new ChangeConversationTTRCommand(conversations, brandId, brandId, urgent ? AlertMode.URGENT : AlertMode.NORMAL).execute();
        AppLogger.INSTANCE.debug(TAG, "Conversation of " + brandId + " marked as " + (urgent ? "urgent" : "normal"));
        // The listener is told right after the command is executed, not on a server reply.
        if (urgent) {
            callbacks.onConversationMarkedAsUrgent();
        } else {
            callbacks.onConversationMarkedAsNormal();
        }
    }

    /**
     * The consumer rates the account's last conversation, rating of maxRating (1 to 5 of 5), or
     * skips its survey with -1 and -1. The host hears of a rating once the server has accepted it.
     * Without a conversation nothing is sent.
     */
    public void submitCsat(String brandId, int rating, int maxRating) {
        ConversationRecord conversation = conversations.getConversation(brandId);
        if (conversation == null) {
            AppLogger.INSTANCE.debug(TAG, "No conversation of " + brandId + " to rate");
            return;
        }
        String conversationId = conversation.getConversationId();
        // The conversation is looked up by brandId, and it may be open or closed. A missing one
        // stops before any request is built.
        CsatRequest request = new CsatRequest(brandId, conversationId, rating, maxRating);
        request.setCallback(new ResultCallback<Integer, Exception>() {
            @Override
            public void onSuccess(Integer code) {
                AppLogger.INSTANCE.debug(TAG, "CSAT of " + conversationId + " submitted: " + rating);
                // A skip (-1) is not reported to the host, and neither is 0. It is still logged as
                // submitted.
                if (rating > 0) {
                    callbacks.onCsatSubmitted(conversationId, rating);
                }
            }

            @Override
            public void onError(Exception error) {
                AppLogger.INSTANCE.warning(TAG, "CSAT of " + conversationId + " refused: " + error.getMessage());
            }
        });
        SocketManager.getInstance().send(request);
    }

    /** A conversation of the consumer started; the host's listener hears of it. */
    @Override
    public void onConversationStarted(AttachmentInfo conversation) {
        AppLogger.INSTANCE.debug(TAG, "Conversation started: " + conversation.getFileName());
        callbacks.onConversationStarted(conversation);
    }

    @Override
    public void onConversationResolved(AttachmentInfo conversation) {
        AppLogger.INSTANCE.debug(TAG, "Conversation resolved: " + conversation.getFileName() + " " + conversation.getType());
        callbacks.onConversationResolved(conversation);
    }

    /** The agent started or stopped typing; the open conversation screen shows it from the broadcast. */
    public void onAgentTyping(boolean isTyping) {
        AppLogger.INSTANCE.debug(TAG, "Agent typing: " + isTyping);
        callbacks.onAgentTyping(isTyping);
    }

    /**
     * The state text of a message that was not delivered: a file's when its upload failed.
     */
    public int getErrorTextResId(ChatMessage.MessageState state, ContentType contentType, LoadStatus fileStatus, ChatMessage.MessageSource source) {
        // Only the file status decides. FAILED gives the file text, and any other status,
        // including null, gives the general failed text.
        return fileStatus == LoadStatus.FAILED ? R.string.lpmessaging_ui_file_failed : R.string.lpmessaging_ui_state_failed;
    }

    /** The event manager, which reports conversation events for the account. */
    public EventManagerService getEventReporter() {
        return InfraCore.instance.getEventManager();
    }

    /** The context that event reports are sent with. */
    public Context getEventContext() {
        return InfraCore.instance.getApplicationContext();
    }

    /** No campaign is set for new conversations; a kept outbound campaign still applies (ConsumerRequestConversation). */
    public CampaignManager getCampaignManager() {
        // The returned manager gives null every time.
        return () -> null;
    }

    /** The agent of a conversation changed; the host's listener hears of it. */
    public void notifyAgentDetails(UserProfile agent, String conversationId) {
        AppLogger.INSTANCE.debug(TAG, "Agent details of " + conversationId);
        callbacks.onAgentDetailsChanged(agent);
    }

    public void onAgentDetailsChanged(UserProfile agent, boolean isConversationOpen) {
        AppLogger.INSTANCE.debug(TAG, "Agent details changed, conversation open: " + isConversationOpen);
        callbacks.onAgentDetailsChanged(agent);
    }

    /** Closes every connection, then tells the callback. */
    public void closeAll(CloseCallback callback) {
        // Cleared before closing, without setConnected, so the listener is not told of this
        // change.
        connected = false;
        if (connectionsController == null) {
            // Without a connections controller the callback runs at once, so a logout before any
            // connection still succeeds.
            callback.onClosed();
        } else {
            connectionsController.closeAll(callback);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** A connection went up or down; the host's listener hears of it. */
    public void setConnected(boolean connected) {
        this.connected = connected;
        callbacks.onConnectionChanged(connected);
    }

    @Override
    public ConnectionsController getConnectionsController() {
        return connectionsController;
    }

    @Override
    public AccountsController getAccountsController() {
        return accountsController;
    }

    /** No resolver of failed sends is set up. */
    @Override
    public ResponseResolver getResponseResolver() {
        // Always null. Callers must cope with no resolver.
        return null;
    }

    @Override
    public MessagingStore getStore() {
        return messages;
    }

    @Override
    public ConversationUtils getConversationUtils() {
        return conversationUtils;
    }

    @Override
    public UserDao getUsers() {
        return users;
    }
}
