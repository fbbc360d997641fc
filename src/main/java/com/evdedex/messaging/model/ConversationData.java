/*
 * Holds one conversation's fields, built from a server change result, a conversation snapshot, or
 * a stored ConversationRecord with its dialog entities. Each constructor sets requestId to -1 and
 * fills only the fields its source carries, leaving the rest at Java defaults. The change-result
 * constructor falls back to DialogData.getDialogs(this) when the server's dialog list is missing
 * or unusable. Because that call reads this object, the fallback must run after the other fields
 * are set. Instances sort newest-first by start timestamp.
 */
package com.evdedex.messaging.model;

import com.evdedex.conversation.data.ChangeResult;
import com.evdedex.conversation.data.ConversationSnapshot;
import com.evdedex.conversation.data.DialogData;
import com.evdedex.conversation.data.ParticipantInfo;
import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.CsatInfo;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.task.DialogQueryRequest;

import java.util.ArrayList;
import java.util.Arrays;

public class ConversationData implements Comparable {

    public ConversationData() {
        // Intentionally empty
    }

    /**
     * Builds from a server change result; source is marked UMS.
     */
    public ConversationData(ConversationStatus state, ChangeResult changeResult, String brandId) {
        this.conversationId = changeResult.conversationId;
        this.brandId = brandId;
        this.targetId = brandId;
        // Takes the first consumer; when there are none it logs the masked participants and stores
        // "".
        this.consumerId = extractConsumerId(changeResult.conversationDetails.participants);
        // AlertMode.valueOf throws when the type string matches no AlertMode constant; without a
        // TTR the mode is NORMAL.
        this.ttrType = changeResult.conversationDetails.ttr != null ? AlertMode.valueOf(changeResult.conversationDetails.ttr.type) : AlertMode.NORMAL;
        this.state = state;
        this.participants = changeResult.conversationDetails.participants;
        // Every constructor here sets -1 and no method in this class changes it.
        this.requestId = -1;
        this.csat = changeResult.conversationDetails.metadata;
        this.closeReason = changeResult.conversationDetails.closedBy;
        this.endTimestamp = changeResult.conversationDetails.endTs;
        this.startTimestamp = changeResult.conversationDetails.startTs;
        // The TTR value is multiplied by 1000 to get milliseconds, so 30 becomes 30000; without a
        // TTR it is 0.
        this.ttrMillis = changeResult.conversationDetails.ttr != null ? changeResult.conversationDetails.ttr.value * 1000 : 0;
        this.concurrentRequests = changeResult.conversationDetails.concurrentRequests;
        // Without agent info, agentId stays at the default 0, unlike the snapshot constructor,
        // which sets -1.
        if (changeResult.conversationDetails.agentInfo != null) {
            agentId = changeResult.conversationDetails.agentInfo.agentId;
        }
        this.source = DialogQueryRequest.ConversationSource.UMS;

        // Dialogs are assigned last because DialogData.getDialogs(this) reads the fields set
        // above.
        dialogs = changeResult.conversationDetails.dialogs;
        if (dialogs == null) {
            AppLogger.INSTANCE.e("ConversationData", ErrorCodes.ERR_00000061, "The data from server did not include any dialog, injecting an inducted dialog from the conversation's data");
            dialogs = DialogData.getDialogs(this);
        }
        // The reset applies only to exactly one dialog; two or more dialogs are kept as sent even
        // if some are open.
        if ((dialogs.length == 1) && (dialogs[0].state == LegacyConversationStatus.OPEN) && (this.state == ConversationStatus.CLOSE)) {
            // The only dialog is still open although the conversation is closed, so induct the dialogs from the conversation's data.
            dialogs = null;
            dialogs = DialogData.getDialogs(this);
        }

    }

    /**
     * Builds the conversation data from an Inca conversation snapshot.
     */
    public ConversationData(ConversationSnapshot conversation, String brandId) {
        // ttrMillis and concurrentRequests stay 0 here, and the source is marked INCA.
        this.conversationId = conversation.conversationId;
        this.brandId = brandId;
        this.targetId = brandId;
        this.consumerId = extractConsumerId(conversation.participants);
        this.ttrType = AlertMode.NORMAL; // assume there is no TTR
        this.state = conversation.getState();
        this.participants = conversation.participants;
        this.requestId = -1;
        this.csat = conversation.metadata;
        this.closeReason = conversation.closedBy;
        this.endTimestamp = conversation.endTs;
        this.startTimestamp = conversation.startTs;
        this.agentId = -1;
        this.unreadMsgCount = 0;
        this.source = DialogQueryRequest.ConversationSource.INCA;
        // Dialogs are taken as sent, with no fallback when the snapshot has none.
        this.dialogs = conversation.dialogs;
    }

    /**
     * Passes an empty list, so setDialogs leaves dialogs null.
     */
    public ConversationData(String brandId, ConversationRecord record) {
        this(brandId, record, new ArrayList<DialogEntity>());
    }

    /**
     * Copies only the record's ids, state, close reason and end time; consumerId, participants,
     * agentId, startTimestamp and csat keep their defaults.
     */
    public ConversationData(String brandId, ConversationRecord record, ArrayList<DialogEntity> dialogs) {
        this.brandId = brandId;
        this.conversationId = record.getConversationId();
        this.targetId = record.getTargetId();
        this.ttrType = AlertMode.NORMAL; // assume there is no TTR
        this.state = record.getState();
        this.requestId = -1;
        this.closeReason = record.getCloseReason();
        this.endTimestamp = record.getEndTimestamp();

        setDialogs(dialogs);
    }

    /**
     * Returns the first consumer id, or "" after logging when the consumers array is null or
     * empty.
     */
    private String extractConsumerId(ParticipantInfo participants) {
        if (participants.consumers != null && participants.consumers.length > 0) {
            return participants.consumers[0];
        }
        AppLogger.INSTANCE.e("ConversationData", ErrorCodes.ERR_00000062, "Failed to retrieve the consumer id for conversation: " + AppLogger.INSTANCE.mask(participants));
        return "";
    }

    /**
     * Prefers the first assigned agent, then the first agent, and returns "" when participants is
     * null or both lists are empty.
     */
    public String getParticipantId() {
        if (participants != null && participants.assignedAgents.length > 0) {
            return participants.assignedAgents[0];
        } else if (participants != null && participants.agents.length > 0) {
            return participants.agents[0];
        }
        return "";
    }

    public String conversationId;
    public String brandId;
    public String targetId;
    public String consumerId;
    public long agentId;
    public AlertMode ttrType;
    public long requestId;
    public long ttrMillis;

    public ConversationStatus state; // open / closed

    public ParticipantInfo participants;

    public DialogQueryRequest.ConversationSource source;

    public DialogData[] dialogs;
    public long startTimestamp;
    public long endTimestamp;
    public CsatInfo csat;
    public CloseReason closeReason;
    public int unreadMsgCount;
    public long concurrentRequests;

    @Override
    public int compareTo(Object o) {
        // Casts the argument, so comparing with anything but a ConversationData throws
        // ClassCastException.
        return compareStartTime((ConversationData) o);
    }

    public int compareStartTime(ConversationData other) {
        // Only the sign of the difference matters, which gives descending order: for starts 100
        // and 200, res is -100 and the result is 1, so the conversation that started at 200 sorts
        // first.
        long res = startTimestamp - other.startTimestamp;
        if (res < 0) {
            return 1;
        } else if (res > 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "{" +
                " data: {" +
                "conversationId: " + conversationId +
                ", state: " + state +
                ", dialogs: " + Arrays.toString(dialogs) +
                "}" +
                " }";
    }

    /**
     * A null or empty list leaves the current dialogs unchanged; otherwise each entity is wrapped
     * in a DialogData in list order, replacing the array.
     */
    public void setDialogs(ArrayList<DialogEntity> dialogs) {
        if (dialogs != null && dialogs.size() > 0) {
            DialogData[] dialogData = new DialogData[dialogs.size()];
            for (int i = 0; i < dialogData.length; i++) {
                dialogData[i] = new DialogData(dialogs.get(i));
            }
            this.dialogs = dialogData;
        }
    }
}
