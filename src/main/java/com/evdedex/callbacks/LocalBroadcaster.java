/*
 * Turns SDK events into local broadcasts, so app code can observe them without holding a reference
 * to the SDK. Every method follows the same three steps: build an Intent whose action string names
 * the event, attach the event's payload as extras, and send it through LocalBroadcastManager.
 * Receivers must register for these exact action strings and read these exact extra keys, so
 * renaming either one on only one side means the receiver never gets the event. The class keeps no
 * state, and its methods can be called in any order.
 */
package com.evdedex.callbacks;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.api.sdk.AttachmentType;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.model.UserProfile;

/**
 * Sends conversation, agent, CSAT, connection and error events as local broadcasts.
 */
public class LocalBroadcaster {

    /**
     * Started and resolved events carry the same payload under the same extra key, so only the
     * action string tells a receiver which one happened.
     */
    public static void sendOnConversationStarted(Context context, AttachmentInfo conversationData) {
        Intent intent = new Intent("LP_ON_CONVERSATION_STARTED_INTENT_ACTION");
        intent.putExtra("LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA", conversationData);
        // LocalBroadcastManager delivers only to receivers registered with it inside this process,
        // so none of these events leave the app.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnConversationResolved(Context context, AttachmentInfo conversationData) {
        Intent intent = new Intent("LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION");
        intent.putExtra("LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA", conversationData);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Signal-only events like this one carry no extras, and the action alone is the message.
     */
    public static void sendOnConversationFragmentClosed(Context context) {
        Intent intent = new Intent("LP_ON_CONVERSATION_FRAGMENT_CLOSED_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnConversationMarkedAsUrgent(Context context) {
        Intent intent = new Intent("LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnConversationMarkedAsNormal(Context context) {
        Intent intent = new Intent("LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The same action covers typing starting and typing stopping, so receivers must read the
     * boolean extra to tell them apart.
     */
    public static void sendOnAgentTyping(Context context, boolean isTyping) {
        Intent intent = new Intent("LP_ON_AGENT_TYPING_INTENT_ACTION");
        intent.putExtra("LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA", isTyping);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Uses the same extra key as the avatar-tap broadcast, so one reading path can pull the agent
     * profile from either action.
     */
    public static void sendOnAgentDetailsChanged(Context context, UserProfile agentData) {
        Intent intent = new Intent("LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION");
        intent.putExtra("LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA", agentData);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnOfflineHoursChanges(Context context, boolean isOfflineHoursOn) {
        Intent intent = new Intent("LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION");
        intent.putExtra("LP_IS_OFFLINE_HOURS_ON_INTENT_BOOLEAN_EXTRA", isOfflineHoursOn);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The attachment type is sent as its ordinal rather than as the enum, so a receiver rebuilds
     * it with AttachmentType.values()[ordinal]. Reordering or inserting enum constants changes
     * what that number decodes to: for example, ordinal 1 is whichever constant is declared
     * second. A null attachment type throws NullPointerException at ordinal() before anything is
     * sent.
     */
    public static void sendOnUserDeniedPermission(Context context, AttachmentType attachmentType, boolean doNotShowAgain) {
        Intent intent = new Intent("LP_ON_USER_DENIED_PERMISSION");
        intent.putExtra("LP_PERMISSION_TYPE_EXTRA", attachmentType.ordinal());
        intent.putExtra("LP_PERMISSION_DO_NOT_SHOW_AGAIN_EXTRA", doNotShowAgain);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Uses the same permission-type key and ordinal encoding as the denied-permission broadcast,
     * but has no do-not-show-again flag.
     */
    public static void sendOnUserActionOnPreventedPermission(Context context, AttachmentType attachmentType) {
        Intent intent = new Intent("LP_ON_USER_ACTION_ON_PREVENTED_PERMISSION");
        intent.putExtra("LP_PERMISSION_TYPE_EXTRA", attachmentType.ordinal());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnAgentAvatarTapped(Context context, UserProfile agentData) {
        Intent intent = new Intent("LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION");
        intent.putExtra("LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA", agentData);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnStructuredContentLinkClicked(Context context, String link) {
        Intent intent = new Intent("LP_ON_STRUCTURED_CONTENT_LINK_CLICKED");
        intent.putExtra("LP_LINK_URI_EXTRA", link);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnCsatLaunched(Context context) {
        Intent intent = new Intent("LP_ON_CSAT_LAUNCHED_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnCsatDismissed(Context context) {
        Intent intent = new Intent("LP_ON_CSAT_DISMISSED_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The rating is a boxed Integer, which Java matches to the Serializable putExtra overload
     * instead of the int one. A null rating is therefore stored as a null extra rather than
     * failing on unboxing, and a receiver using getIntExtra gets its default value.
     */
    public static void sendOnCsatSubmitted(Context context, String conversationId, Integer rating) {
        Intent intent = new Intent("LP_ON_CSAT_SUBMITTED_INTENT_ACTION");
        intent.putExtra("LP_CONVERSATION_ID_INTENT_STRING_EXTRA", conversationId);
        intent.putExtra("LP_CSAT_STAR_RATING_INTENT_INT_EXTRA", rating);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnCsatSkipped(Context context) {
        Intent intent = new Intent("LP_ON_CSAT_SKIPPED_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnTokenExpired(Context context) {
        Intent intent = new Intent("LP_ON_TOKEN_EXPIRED_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnUnauthenticatedUserExpired(Context context) {
        Intent intent = new Intent("LP_ON_UNAUTHENTICATED_USER_EXPIRED_INTENT_ACTION");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendOnConnectionChanged(Context context, boolean isConnected) {
        Intent intent = new Intent("LP_ON_CONNECTION_CHANGED_INTENT_ACTION");
        intent.putExtra("LP_IS_CONNECTED_INTENT_BOOLEAN_EXTRA", isConnected);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Each error overload uses its own action and its own int key, but both share the message key.
     * A receiver must check the action before choosing which int extra to read, because reading
     * the other key returns the getIntExtra default. The ConnectionEvent ordinal has the same
     * reordering caveat as the permission type.
     */
    public static void sendOnError(Context context, final ConnectionEvent eventType, final String message) {
        Intent intent = new Intent("LP_ON_ERROR_INTENT_ACTION");
        intent.putExtra("LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA", message);
        intent.putExtra("LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA", eventType.ordinal());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Java picks between the two sendOnError overloads by the static type of the second argument,
     * so a bare null literal there fails to compile as ambiguous. A null FailureReason in a typed
     * variable throws NullPointerException at ordinal().
     */
    public static void sendOnError(Context context, FailureReason errorType, final String message) {
        Intent intent = new Intent("LP_ON_ERROR_TYPE_INTENT_ACTION");
        intent.putExtra("LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA", message);
        intent.putExtra("LP_ON_ERROR_INTENT_INT_EXTRA", errorType.ordinal());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
