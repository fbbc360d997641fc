/*
 * Checks that one UPSERT change, read into a ChangeItem and then into ConversationData, yields the
 * conversation's ids, its participants by role, its time to respond and its typed dialogs. Each
 * test builds the data through parse, which takes the conversation state apart from the JSON, and
 * then asserts on the public fields of the result. The shared fixture is used whole, or with its
 * ttr object cut out, while the closed case has its own smaller change.
 */
package com.evdedex.messaging.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.conversation.data.ChangeItem;
import com.evdedex.conversation.data.CobrowseDialogData;
import com.evdedex.conversation.data.DialogData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A change of a cqm.ExConversationChangeNotification, parsed as the change handler does: the
 * change item, then ConversationData from its result.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationChangeTest {

    /**
     * Roles come in mixed case: upper case in the conversation's participants, lower case for the
     * manager and in the dialog details. The tests expect each one to land in its role list. The
     * second dialog's COBROWSE channel and metaData are what make it a CobrowseDialogData.
     */
    private static final String CHANGE = "{\"type\":\"UPSERT\",\"result\":{\"convId\":\"conv-1\",\"conversationDetails\":{"
            + "\"stage\":\"OPEN\",\"state\":\"OPEN\",\"startTs\":1000,\"endTs\":-1,\"brandId\":\"brand-1\","
            + "\"participants\":[{\"id\":\"consumer-1\",\"role\":\"CONSUMER\"},{\"id\":\"agent-1\",\"role\":\"ASSIGNED_AGENT\"},"
            + "{\"id\":\"manager-1\",\"role\":\"manager\"}],"
            + "\"ttr\":{\"ttrType\":\"URGENT\",\"value\":30},"
            + "\"dialogs\":[{\"dialogId\":\"conv-1\",\"state\":\"OPEN\",\"creationTs\":1000,\"dialogType\":\"MAIN\",\"channelType\":\"MESSAGING\","
            + "\"participants\":[\"consumer-1\",\"agent-1\"],\"participantsDetails\":[{\"id\":\"consumer-1\",\"role\":\"consumer\"},"
            + "{\"id\":\"agent-1\",\"role\":\"assigned_agent\"}]},"
            + "{\"dialogId\":\"cobrowse-1\",\"state\":\"OPEN\",\"creationTs\":2000,\"channelType\":\"COBROWSE\",\"metaData\":{\"mode\":\"video\"}}]}}}";

    /**
     * The state is passed in rather than read from the JSON stage, so each caller must give the
     * state that matches its fixture; brand-1 matches the fixture's brandId.
     */
    private static ConversationData parse(String change, ConversationStatus state) throws Throwable {
        ChangeItem item = new ChangeItem(new JSONObject(change));
        return new ConversationData(state, item.result, "brand-1");
    }

    @Test
    public void changeParsesIntoConversationWithDialogsAndParticipants() throws Throwable {
        ConversationData data = parse(CHANGE, ConversationStatus.OPEN);

        assertEquals("conv-1", data.conversationId);
        assertEquals("consumer-1", data.consumerId);
        assertEquals("agent-1", data.getParticipantId());
        assertArrayEquals(new String[]{"manager-1"}, data.participants.managers);
        assertEquals(AlertMode.URGENT, data.ttrType);
        // The ttr value 30 arrives in seconds and is kept in milliseconds: 30 × 1000 = 30000.
        assertEquals(30000, data.ttrMillis);
        assertEquals(1000, data.startTimestamp);
        assertEquals(2, data.dialogs.length);
        DialogData main = data.dialogs[0];
        assertEquals("conv-1", main.dialogId);
        assertEquals("conv-1", main.convId);
        assertEquals(LegacyConversationStatus.OPEN, main.state);
        assertArrayEquals(new String[]{"agent-1"}, main.participants.assignedAgents);
        assertTrue(data.dialogs[1] instanceof CobrowseDialogData);
        assertEquals("{\"mode\":\"video\"}", ((CobrowseDialogData) data.dialogs[1]).metaDataJson);
    }

    @Test
    public void conversationWithoutTtrIsNormal() throws Throwable {
        // The replaced text includes the trailing comma so the remaining JSON stays valid; with no
        // ttr the alert mode falls back to NORMAL and the time to zero.
        ConversationData data = parse(CHANGE.replace("\"ttr\":{\"ttrType\":\"URGENT\",\"value\":30},", ""), ConversationStatus.OPEN);

        assertEquals(AlertMode.NORMAL, data.ttrType);
        assertEquals(0, data.ttrMillis);
    }

    @Test
    public void closedConversationClosesItsOnlyOpenDialog() throws Throwable {
        // The only dialog is still OPEN in the JSON while the stage is CLOSE, and it carries no
        // convId, so both its closed state and its conversation id must come from the
        // conversation.
        String closed = "{\"type\":\"UPSERT\",\"result\":{\"convId\":\"conv-2\",\"conversationDetails\":{\"stage\":\"CLOSE\","
                + "\"startTs\":1000,\"endTs\":5000,\"closeReason\":\"AGENT\",\"participants\":[{\"id\":\"consumer-1\",\"role\":\"CONSUMER\"}],"
                + "\"dialogs\":[{\"dialogId\":\"conv-2\",\"state\":\"OPEN\",\"participantsDetails\":[{\"id\":\"consumer-1\",\"role\":\"CONSUMER\"}]}]}}}";

        ConversationData data = parse(closed, ConversationStatus.CLOSE);

        assertEquals(5000, data.endTimestamp);
        assertEquals(CloseReason.AGENT, data.closeReason);
        assertEquals(1, data.dialogs.length);
        assertEquals("conv-2", data.dialogs[0].dialogId);
        assertEquals("conv-2", data.dialogs[0].conversationId);
        assertEquals(LegacyConversationStatus.CLOSE, data.dialogs[0].state);
    }
}
