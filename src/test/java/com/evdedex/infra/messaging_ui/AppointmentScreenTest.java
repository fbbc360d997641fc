package com.evdedex.infra.messaging_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.lpappointmentscheduler.databinding.AppointmentSchedulerFragmentBinding;
import com.evdedex.messaging.ConversationInfo;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.DialogEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** The conversation screen opens the scheduler of a scheduleSlotList message and sends the confirmed slot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w411dp-h891dp")
public class AppointmentScreenTest {

    private final String brand = "brand-" + UUID.randomUUID();
    private final String dialog = "dialog-" + brand;
    private MessagingComponents components;
    private ConversationActivity screen;

    @Before
    public void setUp() {
        InfraCore.instance.init(RuntimeEnvironment.getApplication());
        MessagingEngine.getInstance().start(RuntimeEnvironment.getApplication(), new ConversationInfo("app-1", null, brand, null), new InitCallback() {
            @Override
            public void a() {
            }

            @Override
            public void a(Exception e) {
            }
        });
        components = MessagingEngine.getInstance().getSession();
        components.dialogs.addDialog(new DialogEntity(brand, brand, "conversation-" + brand, dialog, LegacyConversationStatus.OPEN));
    }

    private void storeAgent(String text) {
        components.messages.addMessage(new ChatMessage("agent", text, System.currentTimeMillis(), dialog, UUID.randomUUID().toString(),
                ChatMessage.MessageSource.AGENT_STRUCTURED_CONTENT, ChatMessage.MessageState.RECEIVED, CryptoVersion.NONE), true).executeSync();
        settle();
    }

    /** "Consultation" on 29 March 2024 at 10:00. */
    private static String slotList() throws Exception {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2024, Calendar.MARCH, 29, 10, 0);
        return new JSONObject().put("type", "scheduleSlotList").put("slots", new JSONArray()
                .put(new JSONObject().put("id", "a").put("start", start.getTimeInMillis()).put("title", "Consultation"))).toString();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra(ConversationActivity.EXTRA_BRAND_ID, brand);
        screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        settle();
    }

    private void settle() {
        components.messages.getMessages(brand).executeSync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment scheduler() {
        return screen.getSupportFragmentManager().findFragmentByTag(AppointmentSchedulerHost.TAG);
    }

    private List<ChatMessage> messages() {
        return new ArrayList<>(components.messages.getMessages(brand).executeSync().values());
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void slotListMessageOpensTheSchedulerAndTheConfirmedSlotIsSent() throws Exception {
        open();
        storeAgent("{\"type\":\"text\"}");
        assertNull(scheduler());

        storeAgent(slotList());
        AppointmentSchedulerFragmentBinding binding = AppointmentSchedulerFragmentBinding.bind(scheduler().requireView());
        click(findText(binding.appointmentWeekView, "29"));
        click((View) findText(binding.appointmentList, "Consultation").getParent());
        click(binding.buttonConfirm);

        assertNull(scheduler());
        ChatMessage sent = messages().get(2);
        assertEquals(ChatMessage.MessageSource.CONSUMER, sent.getMessageType());
        assertTrue(sent.getText(), sent.getText().startsWith("Consultation, 3/29/24 10:00"));
        // Answered: opening the conversation again does not show it again.
        open();
        assertNull(scheduler());
    }

    @Test
    public void closeSendsNothingAndTheSchedulerStaysClosed() throws Exception {
        storeAgent(slotList());
        open();
        AppointmentSchedulerFragmentBinding binding = AppointmentSchedulerFragmentBinding.bind(scheduler().requireView());

        click(binding.closeButton);
        storeAgent("Anything else?");

        assertNull(scheduler());
        assertEquals(2, messages().size());
    }
}
