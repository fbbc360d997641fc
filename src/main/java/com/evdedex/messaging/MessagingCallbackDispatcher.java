package com.evdedex.messaging;

import com.evdedex.callbacks.EvdeDexListener;
import com.evdedex.callbacks.LocalBroadcaster;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.api.sdk.AttachmentType;
import com.evdedex.infra.InfraCore;
import com.evdedex.messaging.model.UserProfile;

/**
 * Forwards every listener event to the delegate and also sends it as a local broadcast. Most
 * events are posted before delivery instead of being handled on the caller's stack.
 */
public class MessagingCallbackDispatcher implements EvdeDexListener {
    /**
     * Starts as the no-op adapter, so every forward has a non-null target.
     */
    private EvdeDexListener delegate;

    MessagingCallbackDispatcher() {
        delegate = new EvdeDexListener.EvdeDexListenerAdapter();
    }

    /** The host app's listener, which gets every event before its broadcast. */
    public void setDelegate(EvdeDexListener delegate) {
        this.delegate = delegate;
    }

    @Override
    @Deprecated
    public void onError(ConnectionEvent arg1, String arg2) {
        // This overload posts through the application handler rather than postOnMainThread; the
        // handling is otherwise the same.
        InfraCore.instance.getApplicationHandler().post(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleError(arg1, arg2);
            }
        });
    }

    private void handleError(ConnectionEvent arg2, String arg3) {
        // The delegate is called before the broadcast is sent.
        this.delegate.onError(arg2, arg3);
        LocalBroadcaster.sendOnError(InfraCore.instance.getApplicationContext(), arg2, arg3);
    }

    @Override
    public void onError(FailureReason arg1, String arg2) {
        InfraCore.instance.getApplicationHandler().post(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleError(arg1, arg2);
            }
        });
    }

    /**
     * Same order as the ConnectionEvent variant: delegate first, then the broadcast.
     */
    private void handleError(FailureReason arg2, String arg3) {
        this.delegate.onError(arg2, arg3);
        LocalBroadcaster.sendOnError(InfraCore.instance.getApplicationContext(), arg2, arg3);
    }

    @Override
    public void onTokenExpired() {
        // From here on, most events are posted with postOnMainThread.
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleTokenExpired();
            }
        });
    }

    /**
     * Every handler below follows the same pattern: the delegate first, then a broadcast with the
     * application context.
     */
    private void handleTokenExpired() {
        this.delegate.onTokenExpired();
        LocalBroadcaster.sendOnTokenExpired(InfraCore.instance.getApplicationContext());
    }

    @Override
    public void onUnauthenticatedUserExpired() {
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
    public void onConversationStarted(AttachmentInfo arg1) {
        // Posted through the application handler, like onError, not through postOnMainThread.
        InfraCore.instance.getApplicationHandler().post(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConversationStarted(arg1);
            }
        });
    }

    private void handleConversationStarted(AttachmentInfo arg2) {
        // Both the deprecated no-argument overload and the new one are called, so a listener that
        // overrides either is notified.
        this.delegate.onConversationStarted();
        this.delegate.onConversationStarted(arg2);
        LocalBroadcaster.sendOnConversationStarted(InfraCore.instance.getApplicationContext(), arg2);
    }

    @Override
    @Deprecated
    public void onConversationStarted() {
        // Deprecated entry point. It forwards at once on the calling thread, with no posting and
        // no broadcast. The broadcast comes only from the AttachmentInfo path.
        this.delegate.onConversationStarted();
    }

    @Override
    public void onConversationResolved(AttachmentInfo arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConversationResolved(arg1);
            }
        });
    }

    private void handleConversationResolved(AttachmentInfo arg3) {
        // All three overloads are called in turn. arg3 must not be null, because its close reason
        // is read for the second call.
        this.delegate.onConversationResolved();
        this.delegate.onConversationResolved(arg3.getType());
        this.delegate.onConversationResolved(arg3);
        LocalBroadcaster.sendOnConversationResolved(InfraCore.instance.getApplicationContext(), arg3);
    }

    @Override
    @Deprecated
    public void onConversationResolved() {
        // Forwards directly, with no posting and no broadcast, like the other deprecated
        // overloads.
        this.delegate.onConversationResolved();
    }

    @Override
    @Deprecated
    public void onConversationResolved(CloseReason arg1) {
        // Forwards directly, with no posting and no broadcast.
        this.delegate.onConversationResolved(arg1);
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
    public void onConnectionChanged(boolean arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleConnectionChanged(arg1);
            }
        });
    }

    private void handleConnectionChanged(boolean arg3) {
        this.delegate.onConnectionChanged(arg3);
        LocalBroadcaster.sendOnConnectionChanged(InfraCore.instance.getApplicationContext(), arg3);
    }

    @Override
    public void onAgentTyping(boolean arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleAgentTyping(arg1);
            }
        });
    }

    private void handleAgentTyping(boolean arg3) {
        this.delegate.onAgentTyping(arg3);
        LocalBroadcaster.sendOnAgentTyping(InfraCore.instance.getApplicationContext(), arg3);
    }

    @Override
    public void onAgentDetailsChanged(UserProfile arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleAgentDetailsChanged(arg1);
            }
        });
    }

    private void handleAgentDetailsChanged(UserProfile arg3) {
        this.delegate.onAgentDetailsChanged(arg3);
        LocalBroadcaster.sendOnAgentDetailsChanged(InfraCore.instance.getApplicationContext(), arg3);
    }

    @Override
    public void onCsatLaunched() {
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
    public void onCsatSubmitted(String arg1) {
        // Forwards directly on the calling thread. Only the two-argument overload posts and
        // broadcasts.
        this.delegate.onCsatSubmitted(arg1);
    }

    @Override
    public void onCsatSubmitted(String arg1, int arg2) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleCsatSubmitted(arg1, arg2);
            }
        });
    }

    private void handleCsatSubmitted(String arg2, int arg3) {
        // The deprecated overload is called first with the same text, then the overload that takes
        // the rating.
        this.delegate.onCsatSubmitted(arg2);
        this.delegate.onCsatSubmitted(arg2, arg3);
        // The broadcaster takes the rating boxed as an Integer.
        LocalBroadcaster.sendOnCsatSubmitted(InfraCore.instance.getApplicationContext(), arg2, Integer.valueOf(arg3));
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
    public void onOfflineHoursChanges(boolean arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleOfflineHoursChanges(arg1);
            }
        });
    }

    private void handleOfflineHoursChanges(boolean arg3) {
        this.delegate.onOfflineHoursChanges(arg3);
        LocalBroadcaster.sendOnOfflineHoursChanges(InfraCore.instance.getApplicationContext(), arg3);
    }

    @Override
    public void onAgentAvatarTapped(UserProfile arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleAgentAvatarTapped(arg1);
            }
        });
    }

    private void handleAgentAvatarTapped(UserProfile arg3) {
        this.delegate.onAgentAvatarTapped(arg3);
        LocalBroadcaster.sendOnAgentAvatarTapped(InfraCore.instance.getApplicationContext(), arg3);
    }

    @Override
    public void onUserDeniedPermission(AttachmentType arg1, boolean arg2) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleUserDeniedPermission(arg1, arg2);
            }
        });
    }

    private void handleUserDeniedPermission(AttachmentType arg2, boolean arg3) {
        this.delegate.onUserDeniedPermission(arg2, arg3);
        LocalBroadcaster.sendOnUserDeniedPermission(InfraCore.instance.getApplicationContext(), arg2, arg3);
    }

    @Override
    public void onUserActionOnPreventedPermission(AttachmentType arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleUserActionOnPreventedPermission(arg1);
            }
        });
    }

    private void handleUserActionOnPreventedPermission(AttachmentType arg2) {
        this.delegate.onUserActionOnPreventedPermission(arg2);
        LocalBroadcaster.sendOnUserActionOnPreventedPermission(InfraCore.instance.getApplicationContext(), arg2);
    }

    @Override
    public void onStructuredContentLinkClicked(String arg1) {
        InfraCore.instance.postOnMainThread(new Runnable() {
            public void run() {
                MessagingCallbackDispatcher.this.handleStructuredContentLinkClicked(arg1);
            }
        });
    }

    private void handleStructuredContentLinkClicked(String arg2) {
        this.delegate.onStructuredContentLinkClicked(arg2);
        LocalBroadcaster.sendOnStructuredContentLinkClicked(InfraCore.instance.getApplicationContext(), arg2);
    }
}
