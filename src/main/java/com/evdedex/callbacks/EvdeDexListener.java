/*
 * Declares the callbacks that the SDK raises toward the host app. They cover conversation start
 * and resolution, permissions, agent details and typing, errors, CSAT, connection and offline
 * hours, urgency and expiry of the token or unauthenticated user. Several events come in two or
 * three overloads, and the older ones are marked @Deprecated. The nested adapter gives every
 * method an empty body. A host can therefore extend it and override only the events it handles,
 * while a direct implementation must define every overload.
 */
package com.evdedex.callbacks;

import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.api.sdk.AttachmentType;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.model.UserProfile;

/**
 * Every method is abstract, so adding one here also requires an empty override in EvdeDexListenerAdapter, or it no
 * longer compiles.
 */
public interface EvdeDexListener {
    /**
     * This no-argument form sits beside onConversationStarted(AttachmentInfo). Each is a separate
     * method, so handling one does not receive calls made to the other.
     */
    @Deprecated
    void onConversationStarted();

    /**
     * onConversationResolved has three overloads: CloseReason, no argument and AttachmentInfo. A
     * call with a bare null argument is ambiguous between the CloseReason and AttachmentInfo forms
     * and does not compile.
     */
    @Deprecated
    void onConversationResolved(CloseReason reason);

    void onConversationStarted(AttachmentInfo conversationData);

    void onUserActionOnPreventedPermission(AttachmentType permissionType);

    void onUserDeniedPermission(AttachmentType permissionType, boolean doNotShowAgain);

    void onAgentDetailsChanged(UserProfile agentData);

    /**
     * The two onError overloads differ only in the type of their first parameter, FailureReason or
     * ConnectionEvent. A null first argument therefore needs a cast to choose one.
     */
    void onError(FailureReason errorType, String message);

    @Deprecated
    void onError(ConnectionEvent taskType, String message);

    void onStructuredContentLinkClicked(String link);

    /**
     * The rating form and the deprecated single-argument onCsatSubmitted are distinct methods. An
     * implementation interested in both must override both.
     */
    void onCsatSubmitted(String conversationId, int rating);

    void onAgentTyping(boolean isTyping);

    @Deprecated
    void onConversationResolved();

    void onConversationResolved(AttachmentInfo conversationData);

    void onAgentAvatarTapped(UserProfile agentData);

    @Deprecated
    void onCsatSubmitted(String conversationId);

    void onOfflineHoursChanges(boolean isOfflineHoursOn);

    void onConversationFragmentClosed();

    void onConnectionChanged(boolean isConnected);

    void onConversationMarkedAsUrgent();

    void onConversationMarkedAsNormal();

    void onCsatLaunched();

    void onCsatDismissed();

    void onCsatSkipped();

    void onTokenExpired();

    void onUnauthenticatedUserExpired();

    /**
     * Implementation that ignores every callback; subclasses override only what they need.
     */
    class EvdeDexListenerAdapter implements EvdeDexListener {
        /**
         * Deprecated overrides are kept here so subclasses of this adapter never have to implement them.
         */
        @Override
        @Deprecated
        public void onConversationStarted() {
        }

        @Override
        @Deprecated
        public void onConversationResolved(CloseReason reason) {
        }

        /**
         * Like every adapter method, this body is empty, so any callback a subclass does not
         * override is dropped without effect.
         */
        @Override
        public void onConversationStarted(AttachmentInfo conversationData) {
        }

        @Override
        public void onUserActionOnPreventedPermission(AttachmentType permissionType) {
        }

        @Override
        public void onUserDeniedPermission(AttachmentType permissionType, boolean doNotShowAgain) {
        }

        @Override
        public void onAgentDetailsChanged(UserProfile agentData) {
        }

        @Override
        public void onError(FailureReason errorType, String message) {
        }

        @Override
        public void onError(ConnectionEvent taskType, String message) {
        }

        @Override
        public void onStructuredContentLinkClicked(String link) {
        }

        @Override
        public void onCsatSubmitted(String conversationId, int rating) {
        }

        @Override
        public void onAgentTyping(boolean isTyping) {
        }

        @Override
        @Deprecated
        public void onConversationResolved() {
        }

        @Override
        public void onConversationResolved(AttachmentInfo conversationData) {
        }

        @Override
        public void onAgentAvatarTapped(UserProfile agentData) {
        }

        @Override
        @Deprecated
        public void onCsatSubmitted(String conversationId) {
        }

        @Override
        public void onOfflineHoursChanges(boolean isOfflineHoursOn) {
        }

        @Override
        public void onConversationFragmentClosed() {
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
        }

        @Override
        public void onConversationMarkedAsUrgent() {
        }

        @Override
        public void onConversationMarkedAsNormal() {
        }

        @Override
        public void onCsatLaunched() {
        }

        @Override
        public void onCsatDismissed() {
        }

        @Override
        public void onCsatSkipped() {
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onUnauthenticatedUserExpired() {
        }
    }
}
