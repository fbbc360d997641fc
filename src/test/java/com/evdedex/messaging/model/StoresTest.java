/*
 * Exercises the message, user, file, dialog and conversation stores against the SDK's SQLite
 * database under Robolectric. Each test writes through the store methods and reads back through
 * them, and where encryption matters it also reads the tables with raw queries. Store calls that
 * return a task are awaited with executeSync. Writes that give nothing to wait on are followed by
 * flushes of the Conversations store before anything is read. Every id is suffixed with a random
 * brand for each instance, so lookups and counts see only rows this test wrote.
 */
package com.evdedex.messaging.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evdedex.api.response.model.types.UserType;
import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.database.DatabaseHelper;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.utils.CryptoVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The stores over the SDK database, each job through the store methods that the commands and the
 * change handler call.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * A fresh random brand for each instance; ids built from it keep this test's rows apart from
     * any others in the database, which the per-brand file counts rely on.
     */
    private final String brand = "brand-" + UUID.randomUUID();
    private Conversations conversations;
    private Dialogs dialogs;
    private MessagingStore messages;

    @Before
    public void setUp() {
        // Initialises the infrastructure with the Robolectric application before any store is
        // created.
        InfraCore.instance.init(RuntimeEnvironment.getApplication());
        conversations = new Conversations();
        // Dialogs holds the Conversations store, which is how closing a dialog also changes the
        // conversation record in the last test.
        dialogs = new Dialogs(conversations);
        messages = new MessagingStore(new InvitationStore());
    }

    /**
     * Builds the record as server data would give it, with the test brand as both target and brand
     * id; callers pass -1 as the request id.
     */
    private ConversationData serverData(String conversationId, ConversationStatus state, long requestId) {
        ConversationData data = new ConversationData();
        data.conversationId = conversationId;
        data.targetId = brand;
        data.brandId = brand;
        data.state = state;
        data.requestId = requestId;
        data.ttrType = AlertMode.URGENT;
        data.startTimestamp = 1000;
        return data;
    }


    @Test
    public void messagesAreStoredEncryptedAndReadBackPlain() {
        ChatMessage welcome = new ChatMessage("", "welcome " + brand, 2000, "KEY_WELCOME_DIALOG_ID", "welcome-" + brand,
                ChatMessage.MessageSource.BRAND, ChatMessage.MessageState.RECEIVED, CryptoVersion.VERSION_1);
        welcome.setSequence(-4);
        messages.updateMessage(welcome).executeSync();
        // The row id lets the raw column helper read what was actually written.
        long rowId = messages.getMessageRowId("welcome-" + brand).executeSync();

        assertTrue(messages.isWelcomeMessageExists().executeSync());
        assertEquals("welcome " + brand, messages.getExistingWelcomeMessage().executeSync());
        // The stored text differs from the plain text the store returns, since the message was
        // written with VERSION_1 encryption.
        assertNotEquals("welcome " + brand, column("messages", "text", rowId));

        messages.updateState("welcome-" + brand, ChatMessage.MessageState.ERROR);
        // The status column keeps the state's ordinal, read back here as a string.
        assertEquals(String.valueOf(ChatMessage.MessageState.ERROR.ordinal()), column("messages", "status", rowId));
        messages.removeWelcomeMessage().executeSync();
        // Once the message is removed, the lookup answers an empty string rather than null.
        assertEquals("", messages.getExistingWelcomeMessage().executeSync());
    }

    @Test
    public void usersAreStoredEncryptedAndKeepContactsThatAnUpdateLacks() {
        UserDao users = new UserDao();
        UserProfile agent = new UserProfile("Ann", "Agent", UserType.AGENT);
        agent.setOriginatorId("agent-" + brand);
        agent.setBrandId(brand);
        agent.setNickname("ann");
        agent.setEmail("ann@example.com");
        agent.setPhoneNumber("555");
        users.updateUserProfileAsync(agent);
        UserProfile renamed = new UserProfile("Anna", "Agent", UserType.AGENT);
        renamed.setOriginatorId("agent-" + brand);
        // This update has no brand, nickname or contact details; the assertions below show that
        // the earlier email and phone survive it while the name is replaced.
        users.updateUserProfileAsync(renamed);
        UserProfile consumer = new UserProfile("Con", "Sumer", UserType.CONSUMER);
        consumer.setOriginatorId("consumer-" + brand);
        consumer.setBrandId(brand);
        users.updateUserProfileAsync(consumer);
        // The async profile writes are run by flushing before anything is read.
        conversations.flush().executeSync();
        // The consumer's update queues the reload of the consumer id behind this first flush.
        conversations.flush().executeSync();

        UserProfile stored = users.getUserAsync("agent-" + brand).executeSync();
        assertEquals("Anna Agent", stored.getFullName());
        assertEquals(UserType.AGENT, stored.getUserType());
        assertEquals("ann@example.com", stored.getContactInfo().email);
        assertEquals("555", stored.getContactInfo().phoneNumber);
        try (Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT firstName FROM users WHERE originatorId=?", new String[]{"agent-" + brand})) {
            cursor.moveToFirst();
            // The raw first name is not the plain value, so names are stored encrypted too.
            assertNotEquals("Anna", cursor.getString(0));
        }
        assertEquals("consumer-" + brand, users.getConsumerId(brand));
    }

    @Test
    public void filesRoundTripAndAreFoundThroughTheirDialog() {
        // The dialog row ties the file's message, through its dialog id, to the brand that
        // countLocalFiles and getOldestLocalPaths filter by.
        dialogs.addDialog(new DialogEntity(brand, brand, "conv-" + brand, "dialog-" + brand, LegacyConversationStatus.OPEN));
        long messageRow = messages.addMessage(new ChatMessage("agent-1", "file", 3000, "dialog-" + brand, "file-" + brand,
                ChatMessage.MessageSource.CONSUMER_DOCUMENT, ChatMessage.MessageState.RECEIVED, CryptoVersion.NONE), false).executeSync();
        FileDao files = new FileDao(messages);

        // The entry starts with a local path, no swift path and NOT_STARTED. The two setters below
        // give nothing to wait on, so the flush after them has to come before the fetch.
        long fileId = files.addFileAsync(messageRow, new FileEntry("pdf", "preview", "/local/" + brand, null, LoadStatus.NOT_STARTED)).executeSync();
        files.setSwiftPath(fileId, "swift/path");
        files.setLoadStatus(fileId, LoadStatus.COMPLETED);
        conversations.flush().executeSync();

        FileEntry entry = files.fetchFileAsync(fileId).executeSync();
        assertEquals("/local/" + brand, entry.getLocalUrl());
        assertEquals("swift/path", entry.getSwiftPath());
        assertEquals(LoadStatus.COMPLETED, entry.getLoadStatus());
        assertEquals(messageRow, entry.getRelatedMessageRowId());
        // The type filter is a quoted SQL literal; a null filter, as used further down, counts
        // files of every type.
        assertEquals(1, (int) files.countLocalFiles(brand, "'pdf'").executeSync());
        assertEquals("/local/" + brand, files.getOldestLocalPaths(brand, 5, null).executeSync().get(0));

        // Removing by local URL reports one row changed, after which no file of the brand counts
        // as local.
        assertEquals(1, (int) files.removeLocalUrlAsync("/local/" + brand).executeSync());
        assertEquals(0, (int) files.countLocalFiles(brand, null).executeSync());
    }

    @Test
    public void closingADialogOfAClosedConversationUpdatesBothStores() {
        ConversationData open = serverData("conv-" + brand, ConversationStatus.OPEN, -1);
        // An empty dialog array lets the record be created with no dialogs of its own before the
        // dialog is stored separately.
        open.dialogs = new com.evdedex.conversation.data.DialogData[0];
        conversations.getOrCreateRecord(open);
        DialogEntity dialog = new DialogEntity(brand, brand, "conv-" + brand, "conv-" + brand, LegacyConversationStatus.OPEN);
        dialogs.updateDialog(dialog);

        ConversationData closed = serverData("conv-" + brand, ConversationStatus.CLOSE, -1);
        closed.closeReason = CloseReason.AGENT;
        closed.endTimestamp = 9000;
        // The conversation's close reason and end time are taken from the closed data, as the
        // record checks below show.
        DialogEntity result = dialogs.closeDialog(closed, dialogs.getDialog("conv-" + brand), true).executeSync();

        assertEquals(LegacyConversationStatus.CLOSE, result.getState());
        assertEquals(LegacyConversationStatus.CLOSE, dialogs.getDialog("conv-" + brand).getState());
        assertEquals(CloseReason.AGENT, dialogs.getDialog("conv-" + brand).getCloseReason());
        ConversationRecord record = conversations.getRecord(brand, "conv-" + brand).executeSync();
        assertEquals(ConversationStatus.CLOSE, record.getState());
        assertEquals(CloseReason.AGENT, record.getCloseReason());
        assertEquals(9000, record.getEndTimestamp());
        assertFalse(conversations.hasOpenConversation(brand));
        // A dialog that is closed already is not closed again.
        assertNull(dialogs.closeDialog(closed, dialogs.getDialog("conv-" + brand), false).executeSync());
    }

    /**
     * Reads one raw column by row id, bypassing the store, so tests see the value as stored rather
     * than as decrypted.
     */
    private static String column(String table, String column, long rowId) {
        try (Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + table + " WHERE _id=?", new String[]{String.valueOf(rowId)})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
