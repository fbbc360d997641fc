package com.evdedex.infra.messaging_ui;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerFragment;
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerOperations;
import com.evdedex.lpappointmentscheduler.LPAppointmentScheduler;
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSlot;
import com.evdedex.messaging.model.ChatMessage;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The conversation screen's side of the appointment scheduler: it opens the scheduler for the
 * agent's scheduleSlotList message, loads the slots' images, closes the scheduler, and sends the
 * confirmed slot back in the conversation as the consumer's message.
 */
class AppointmentSchedulerHost implements AppointmentSchedulerOperations {

    static final String TAG = "AppointmentScheduler";

    private final ConversationActivity screen;
    private final Set<String> openedEventIds = new HashSet<>();

    AppointmentSchedulerHost(ConversationActivity screen) {
        this.screen = screen;
    }

    /**
     * Opens the scheduler for the newest scheduleSlotList message that the screen has not opened
     * yet and that the consumer has not answered (no consumer message after it).
     */
    void onMessagesChanged(Collection<ChatMessage> messages) {
        // Showing a dialog fragment after the state is saved throws. Returning before the loop
        // leaves the event ids unmarked, so the same message can still open on a later change.
        if (screen.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        String json = null;
        for (ChatMessage message : messages) {
            // A consumer message after a slot list clears the pick. Only a slot list with no
            // consumer message after it, in iteration order, opens.
            if (message.getMessageType().name().startsWith("CONSUMER")) {
                json = null;
            } else if (isScheduleSlotList(message) && openedEventIds.add(message.getEventId())) {
                json = message.getText();
            }
        }
        if (json != null) {
            open(json);
        }
    }

    private static boolean isScheduleSlotList(ChatMessage message) {
        if (!StructuredContentHost.isStructuredContent(message)) {
            return false;
        }
        try {
            return "scheduleSlotList".equals(new JSONObject(message.getText()).optString("type"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Shows the scheduler of a scheduleSlotList JSON; a JSON that it refuses is logged. */
    void open(String json) {
        try {
            // JSONException comes from a malformed text, and IllegalArgumentException from the
            // scheduler refusing the JSON; both are only logged.
            AppointmentSchedulerFragment.newInstance(LPAppointmentScheduler.Companion.initialize(screen, new JSONObject(json), this))
                    .show(screen.getSupportFragmentManager(), TAG);
        } catch (JSONException | IllegalArgumentException e) {
            AppLogger.INSTANCE.warningThrowable("ConversationActivity", "Appointment scheduler not opened", e);
        }
    }

    private void dismiss() {
        Fragment scheduler = screen.getSupportFragmentManager().findFragmentByTag(TAG);
        if (scheduler instanceof DialogFragment) {
            ((DialogFragment) scheduler).dismiss();
        }
    }

    @Override
    public void startImageLoading(ImageView imageView, String imageUrl) {
        // An empty URL is passed as null, which Picasso accepts; an empty string makes it throw.
        Picasso.with(imageView.getContext()).load(TextUtils.isEmpty(imageUrl) ? null : imageUrl).fit().centerInside().into(imageView);
    }

    @Override
    public void onAppointmentSchedulerClosed() {
        dismiss();
    }

    /** Sends the slot as the consumer's message: its title, if any, and its start date and time. */
    @Override
    public void onAppointmentConfirmed(AppointmentSlot appointment) {
        // Formatted in the device's date and time formats, sent as "<title>, <date> <time>", or
        // "<date> <time>" without a title.
        Date start = new Date(appointment.getStart());
        String time = DateFormat.getDateFormat(screen).format(start) + " " + DateFormat.getTimeFormat(screen).format(start);
        screen.send(TextUtils.isEmpty(appointment.getTitle()) ? time : appointment.getTitle() + ", " + time);
        // Closed only after the message is sent.
        dismiss();
    }
}
