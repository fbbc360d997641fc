/*
 * Fans each messaging event out to two places: the host's listener and a local broadcast. Each
 * current event method posts its work, either to the application handler or through
 * postOnMainThread, and the private handle method then calls the delegate first and broadcasts
 * second. Because of this, the delegate field is read when the posted task runs, not when the
 * event fires. Most deprecated overloads instead call the delegate directly on the caller's thread
 * and broadcast nothing. Where an event has older overloads, its handler calls those on the
 * delegate too, oldest form first.
 */
package com.evdedex.messaging;

import com.evdedex.callbacks.EvdeDexListener;
import com.evdedex.callbacks.LocalBroadcaster;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.api.sdk.AttachmentType;
import com.evdedex.infra.InfraCore;
import com.evdedex.messaging.model.UserProfile;

public class MessagingCallbackDispatcher implements EvdeDexListener {
    /**
     * Every handler dereferences this without a check, so passing null to setDelegate makes the
     * next event fail inside its posted task.
     */
    private EvdeDexListener delegate;

    MessagingCallbackDispatcher() {
        // Starts as the listener's adapter, so events fired before setDelegate is called still
        // have a target.
        delegate = new EvdeDexListener.EvdeDexListenerAdapter();
    }

    /** The host app's listener, which gets every event before its broadcast. */
    public void setDelegate(EvdeDexListener delegate) {
        // Not synchronized: tasks already posted but not yet run use whichever delegate is set at
        // the moment they run.
        this.delegate = delegate;
    }

    @Override
    @Deprecated
    public void onError(ConnectionEvent taskType, String message) {
        // This overload is deprecated, yet it is still posted and broadcast like the current
        // events, unlike the other deprecated overloads here.
        InfraCore.instance.getApplicationHandler().post(new Runnable() {
            public void run() {
                // Qualified with the outer class because the anonymous Runnable has no handleError
                // of its own.
                MessagingCallbackDispatcher.this.handleError(taskType, message);
            }
        });
    }

    private void handleError(ConnectionEvent taskType, String message) {
        // The delegate is called first, then the broadcast goes out under the application context;
        // every handler below keeps this order.
        this.delegate.onError(taskType, message);
        LocalBroadcaster.sendOnError(InfraCore.instance.getApplicationContext(), taskType, message);
    }

    @Override
    public void onError(FailureReason errorType, String message) {
        // Uses the application handler, like the ConnectionEvent overload, while most other events
        // go through postOnMainThread.
        InfraCore.instance.getApplicationHandler().post(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleError(errorType, message);
            }
        });
    }

    private void handleError(FailureReason errorType, String message) {
        // Overload resolution picks the FailureReason versions of both the delegate call and the
        // broadcast call.
        this.delegate.onError(errorType, message);
        LocalBroadcaster.sendOnError(InfraCore.instance.getApplicationContext(), errorType, message);
    }

    @Override
    public void onTokenExpired() {
        // Token expiry carries no data, so the posted task captures only the outer instance.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleTokenExpired();
            }
        });
    }

    private void handleTokenExpired() {
        this.delegate.onTokenExpired();
        LocalBroadcaster.sendOnTokenExpired(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onUnauthenticatedUserExpired() {
        // Unauthenticated user expiry is relayed the same way as token expiry, but as a separate
        // event.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleUnauthenticatedUserExpired();
            }
        });
    }

    private void handleUnauthenticatedUserExpired() {
        this.delegate.onUnauthenticatedUserExpired();
        LocalBroadcaster.sendOnUnauthenticatedUserExpired(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onConversationStarted(AttachmentInfo conversation) {
        // Goes through the application handler rather than postOnMainThread, like the two onError
        // overloads.
        InfraCore.instance.getApplicationHandler().post(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConversationStarted(conversation);
            }
        });
    }

    private void handleConversationStarted(AttachmentInfo conversation) {
        // Both overloads reach the delegate, the no-argument one first and then the one with the
        // conversation; only the conversation goes into the broadcast.
        this.delegate.onConversationStarted();
        this.delegate.onConversationStarted(conversation);
        LocalBroadcaster.sendOnConversationStarted(InfraCore.instance.getApplicationContext(), conversation);
    }

    @Override
    @Deprecated
    public void onConversationStarted() {
        // Runs directly on the caller's thread, with no post and no broadcast; the posted path
        // above also calls this on the delegate.
        this.delegate.onConversationStarted();
    }

    @Override
    public void onConversationResolved(AttachmentInfo conversation) {
        // The conversation is captured as given, so a null one fails only later, inside the posted
        // task.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConversationResolved(conversation);
            }
        });
    }

    private void handleConversationResolved(AttachmentInfo conversation) {
        // All three overloads are called in turn. The conversation must not be null, because its
        // close reason is read for the second call.
        this.delegate.onConversationResolved();
        this.delegate.onConversationResolved(conversation.getType());
        this.delegate.onConversationResolved(conversation);
        LocalBroadcaster.sendOnConversationResolved(InfraCore.instance.getApplicationContext(), conversation);
    }

    @Override
    @Deprecated
    public void onConversationResolved() {
        this.delegate.onConversationResolved();
    }

    @Override
    @Deprecated
    public void onConversationResolved(CloseReason reason) {
        // Like the no-argument form, this reaches only the delegate, and it does so synchronously.
        this.delegate.onConversationResolved(reason);
    }

    @Override
    public void onConversationFragmentClosed() {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConversationFragmentClosed();
            }
        });
    }

    private void handleConversationFragmentClosed() {
        this.delegate.onConversationFragmentClosed();
        LocalBroadcaster.sendOnConversationFragmentClosed(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // connected is captured by the anonymous Runnable, so the value it had at call time is
        // what gets delivered.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConnectionChanged(connected);
            }
        });
    }

    private void handleConnectionChanged(boolean connected) {
        // The boolean goes to the broadcaster exactly as the delegate received it.
        this.delegate.onConnectionChanged(connected);
        LocalBroadcaster.sendOnConnectionChanged(InfraCore.instance.getApplicationContext(), connected);
    }

    @Override
    public void onAgentTyping(boolean typing) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleAgentTyping(typing);
            }
        });
    }

    private void handleAgentTyping(boolean typing) {
        this.delegate.onAgentTyping(typing);
        LocalBroadcaster.sendOnAgentTyping(InfraCore.instance.getApplicationContext(), typing);
    }

    @Override
    public void onAgentDetailsChanged(UserProfile agent) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleAgentDetailsChanged(agent);
            }
        });
    }

    private void handleAgentDetailsChanged(UserProfile agent) {
        // The same UserProfile reference reaches the delegate before the broadcaster gets it.
        this.delegate.onAgentDetailsChanged(agent);
        LocalBroadcaster.sendOnAgentDetailsChanged(InfraCore.instance.getApplicationContext(), agent);
    }

    @Override
    public void onCsatLaunched() {
        // The CSAT launch, dismiss and skip events each post a task with no data, in the same
        // shape as the other events.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleCsatLaunched();
            }
        });
    }

    private void handleCsatLaunched() {
        this.delegate.onCsatLaunched();
        LocalBroadcaster.sendOnCsatLaunched(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onCsatDismissed() {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleCsatDismissed();
            }
        });
    }

    private void handleCsatDismissed() {
        this.delegate.onCsatDismissed();
        LocalBroadcaster.sendOnCsatDismissed(InfraCore.instance.getApplicationContext());
    }

    @Override
    @Deprecated
    public void onCsatSubmitted(String conversationId) {
        // The deprecated single-argument form is synchronous and reaches the delegate only; the
        // posted two-argument path calls it too.
        this.delegate.onCsatSubmitted(conversationId);
    }

    @Override
    public void onCsatSubmitted(String conversationId, int rating) {
        // rating is captured as a primitive int and boxed only for the broadcast.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleCsatSubmitted(conversationId, rating);
            }
        });
    }

    private void handleCsatSubmitted(String conversationId, int rating) {
        // Both overloads reach the delegate, the id-only form first, so a listener that overrides
        // either form sees the submission.
        this.delegate.onCsatSubmitted(conversationId);
        this.delegate.onCsatSubmitted(conversationId, rating);
        // Integer.valueOf boxes the rating explicitly, so a rating of 5 is passed as an Integer
        // object.
        LocalBroadcaster.sendOnCsatSubmitted(InfraCore.instance.getApplicationContext(), conversationId, Integer.valueOf(rating));
    }

    @Override
    public void onCsatSkipped() {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleCsatSkipped();
            }
        });
    }

    private void handleCsatSkipped() {
        this.delegate.onCsatSkipped();
        LocalBroadcaster.sendOnCsatSkipped(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onConversationMarkedAsUrgent() {
        // Marking urgent and marking normal are separate callbacks with no argument; the
        // dispatcher does not track the current mark.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConversationMarkedAsUrgent();
            }
        });
    }

    private void handleConversationMarkedAsUrgent() {
        this.delegate.onConversationMarkedAsUrgent();
        LocalBroadcaster.sendOnConversationMarkedAsUrgent(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onConversationMarkedAsNormal() {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConversationMarkedAsNormal();
            }
        });
    }

    private void handleConversationMarkedAsNormal() {
        this.delegate.onConversationMarkedAsNormal();
        LocalBroadcaster.sendOnConversationMarkedAsNormal(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onOfflineHoursChanges(boolean offlineHours) {
        // offlineHours is passed through unchanged, and the dispatcher keeps no state about it.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleOfflineHoursChanges(offlineHours);
            }
        });
    }

    private void handleOfflineHoursChanges(boolean offlineHours) {
        this.delegate.onOfflineHoursChanges(offlineHours);
        LocalBroadcaster.sendOnOfflineHoursChanges(InfraCore.instance.getApplicationContext(), offlineHours);
    }

    @Override
    public void onAgentAvatarTapped(UserProfile agent) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleAgentAvatarTapped(agent);
            }
        });
    }

    private void handleAgentAvatarTapped(UserProfile agent) {
        this.delegate.onAgentAvatarTapped(agent);
        LocalBroadcaster.sendOnAgentAvatarTapped(InfraCore.instance.getApplicationContext(), agent);
    }

    @Override
    public void onUserDeniedPermission(AttachmentType permissionType, boolean doNotShowAgain) {
        // Both arguments are captured together, so the delegate and the broadcast see the same
        // pair of values.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleUserDeniedPermission(permissionType, doNotShowAgain);
            }
        });
    }

    private void handleUserDeniedPermission(AttachmentType permissionType, boolean doNotShowAgain) {
        this.delegate.onUserDeniedPermission(permissionType, doNotShowAgain);
        LocalBroadcaster.sendOnUserDeniedPermission(InfraCore.instance.getApplicationContext(), permissionType, doNotShowAgain);
    }

    @Override
    public void onUserActionOnPreventedPermission(AttachmentType permissionType) {
        // Unlike onUserDeniedPermission, only the permission type is forwarded here, with no
        // doNotShowAgain flag.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleUserActionOnPreventedPermission(permissionType);
            }
        });
    }

    private void handleUserActionOnPreventedPermission(AttachmentType permissionType) {
        this.delegate.onUserActionOnPreventedPermission(permissionType);
        LocalBroadcaster.sendOnUserActionOnPreventedPermission(InfraCore.instance.getApplicationContext(), permissionType);
    }

    @Override
    public void onStructuredContentLinkClicked(String link) {
        // The clicked link is forwarded as given; nothing here checks or parses it.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleStructuredContentLinkClicked(link);
            }
        });
    }

    private void handleStructuredContentLinkClicked(String link) {
        this.delegate.onStructuredContentLinkClicked(link);
        LocalBroadcaster.sendOnStructuredContentLinkClicked(InfraCore.instance.getApplicationContext(), link);
    }
}
