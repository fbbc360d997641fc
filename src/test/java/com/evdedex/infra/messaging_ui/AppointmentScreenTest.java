/*
 * Robolectric tests of the appointment scheduler inside the conversation screen, run over an
 * OfflineConversation. Agent structured-content messages are stored and the screen is settled. The
 * scheduler fragment is then looked up by its tag. Helpers click a view and settle after each
 * click, find a TextView by exact text anywhere under a view, and build a one-slot
 * scheduleSlotList message. One test follows a slot from the week view through the slot list to
 * confirm. The other closes the scheduler and reopens it from its row.
 */
package com.evdedex.infra.messaging_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.lpappointmentscheduler.databinding.AppointmentSchedulerFragmentBinding;
import com.evdedex.messaging.model.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.UUID;

/** The conversation screen opens the scheduler of a scheduleSlotList message and sends the confirmed slot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w411dp-h891dp")
public class AppointmentScreenTest {

    /**
     * Each test instance gets a new random brand, so one test's messages never show in another.
     */
    private final OfflineConversation chat = new OfflineConversation();

    private void storeAgent(String text) {
        chat.store(new ChatMessage("agent", text, System.currentTimeMillis(), chat.dialog, UUID.randomUUID().toString(),
                ChatMessage.MessageSource.AGENT_STRUCTURED_CONTENT, ChatMessage.MessageState.RECEIVED, CryptoVersion.NONE));
        // Settling lets the stored message reach the screen before the test inspects it.
        chat.settle();
    }

    /** "Consultation" on 29 March 2024 at 10:00. */
    private static String slotList() throws Exception {
        Calendar start = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so start is exactly 10:00
        // in the default time zone.
        start.clear();
        start.set(2024, Calendar.MARCH, 29, 10, 0);
        // The slot's start is written in epoch milliseconds.
        return new JSONObject().put("type", "scheduleSlotList").put("slots", new JSONArray()
                .put(new JSONObject().put("id", "a").put("start", start.getTimeInMillis()).put("title", "Consultation"))).toString();
    }

    private Fragment scheduler() {
        // This returns null while no scheduler is shown, which the tests use to tell open from
        // closed.
        return chat.screen.getSupportFragmentManager().findFragmentByTag(AppointmentSchedulerHost.TAG);
    }

    private void click(View view) {
        view.performClick();
        chat.settle();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The search is depth-first, so the first match in child order wins; for a view that is
        // not a ViewGroup, the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void slotListMessageOpensTheSchedulerAndTheConfirmedSlotIsSent() throws Exception {
        chat.open();
        // A structured-content message of another type opens no scheduler.
        storeAgent("{\"type\":\"text\"}");
        assertNull(scheduler());

        storeAgent(slotList());
        AppointmentSchedulerFragmentBinding binding = AppointmentSchedulerFragmentBinding.bind(scheduler().requireView());
        // Day 29 is picked in the week view, then the slot's row, then confirm.
        click(findText(binding.appointmentWeekView, "29"));
        // The click goes to the row that holds the title text, not to the text view itself.
        click((View) findText(binding.appointmentList, "Consultation").getParent());
        click(binding.buttonConfirm);

        assertNull(scheduler());
        // Index 2 comes after the two agent messages, so the confirmation is stored as the
        // consumer's message.
        ChatMessage sent = chat.messages().get(2);
        assertEquals(ChatMessage.MessageSource.CONSUMER, sent.getMessageType());
        // The text starts with the slot's title, then the date and time in the US short form that
        // the @Config qualifiers select.
        assertTrue(sent.getText(), sent.getText().startsWith("Consultation, 3/29/24 10:00"));
        // Answered: opening the conversation again does not show it again.
        chat.open();
        assertNull(scheduler());
    }

    @Test
    public void closeSendsNothingAndTheSchedulerStaysClosedUntilItsRowIsTapped() throws Exception {
        storeAgent(slotList());
        chat.open();
        AppointmentSchedulerFragmentBinding binding = AppointmentSchedulerFragmentBinding.bind(scheduler().requireView());

        // Closing dismisses the scheduler, and the agent message that follows must not reopen it.
        click(binding.closeButton);
        storeAgent("Anything else?");

        assertNull(scheduler());
        // Only the two agent messages are stored, so nothing was sent.
        assertEquals(2, chat.messages().size());
        // Tapping the row that shows the scheduler title reopens it.
        click(findText(chat.list, chat.screen.getString(R.string.lp_appointment_scheduler_title)));
        // The scheduler of that message, at its slot's week.
        assertNotNull(findText(AppointmentSchedulerFragmentBinding.bind(scheduler().requireView()).appointmentWeekView, "29"));
    }
}
