package com.evdedex.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.a.EvdeDexListener;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.infra.InfraCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingCallbackDispatcherTest {

    @Test
    public void eventsReachTheHostListenerAndTheBroadcasts() {
        InfraCore.instance.init(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter("LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION");
        filter.addAction("LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        MessagingCallbackDispatcher dispatcher = new MessagingCallbackDispatcher();
        dispatcher.setDelegate(new EvdeDexListener.EvdeDexListenerAdapter() {
            @Override
            public void onConversationMarkedAsUrgent() {
                heard.add("urgent");
            }

            @Override
            public void onConversationResolved(CloseReason reason) {
                heard.add("resolved " + reason);
            }
        });
        AttachmentInfo conversation = new AttachmentInfo("conversation-1");
        conversation.setType(CloseReason.CONSUMER);

        dispatcher.onConversationMarkedAsUrgent();
        dispatcher.onConversationResolved(conversation);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("urgent", "resolved CONSUMER"), heard);
        assertEquals("LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION", broadcasts.get(0).getAction());
        assertSame(conversation, broadcasts.get(1).getParcelableExtra("LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA"));
    }
}
