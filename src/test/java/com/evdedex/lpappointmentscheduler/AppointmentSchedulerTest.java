/*
 * Tests LPAppointmentScheduler. initialize turns a JSON slot list into AppointmentInfo whose weeks
 * hold days and their slots, sorted by start time. The fragment built from it shows weeks in a
 * ViewPager and the chosen day's slots in a RecyclerView, and reports back through HostOperations.
 * Config fixes the en-US locale and screen size so that header texts and month names are
 * predictable. UI tests add the fragment with commitNow, idle the main looper after every click,
 * and locate views by their text.
 */
package com.evdedex.lpappointmentscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdedex.lpappointmentscheduler.databinding.AppointmentSchedulerFragmentBinding;
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLog;
import com.evdedex.lpappointmentscheduler.views.LPAppointmentWeekView;
import com.evdedex.lpappointmentscheduler.models.Day;
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo;
import com.evdedex.lpappointmentscheduler.models.Week;
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentInfo;
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSchedulerViewModel;
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSlot;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w411dp-h891dp")
public class AppointmentSchedulerTest {

    /** Records what the screen asks of its host. */
    static class HostOperations implements AppointmentSchedulerOperations {
        /**
         * Image URLs in the order the screen asked for them. The other fields hold the last
         * confirmed slot and the number of close calls.
         */
        final List<String> imageUrls = new ArrayList<>();
        AppointmentSlot confirmed;
        int closed;

        @Override public void startImageLoading(ImageView imageView, String imageUrl) { imageUrls.add(imageUrl); }
        @Override public void onAppointmentSchedulerClosed() { closed++; }
        @Override public void onAppointmentConfirmed(AppointmentSlot appointment) { confirmed = appointment; }
    }

    private final HostOperations operations = new HostOperations();
    private AppCompatActivity activity;

    /**
     * clear() zeroes minutes, seconds and milliseconds so that each start is an exact hour in the
     * default time zone. month is a zero-based Calendar constant.
     */
    private static long time(int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Description and image URL are derived from the title and id, so tests can find them on
     * screen and in imageUrls.
     */
    private static JSONObject slot(String id, long start, String title) throws Exception {
        return new JSONObject().put("id", id).put("start", start).put("title", title)
                .put("description", title + " details").put("imageUrl", "https://images/" + id);
    }

    /** Two slots on Friday 29 March 2024 (given out of order) and one on Tuesday 9 April. */
    private static JSONObject slotList(String type) throws Exception {
        // Slot c starts an hour before a on the same day but is listed last, so the expected order
        // shows that slots are sorted by start time.
        return new JSONObject().put("type", type).put("slots", new JSONArray()
                .put(slot("a", time(Calendar.MARCH, 29, 10), "Consultation"))
                .put(slot("b", time(Calendar.APRIL, 9, 14), "Review"))
                .put(slot("c", time(Calendar.MARCH, 29, 9), "Follow-up")));
    }

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme must be set before setup() creates the activity's views.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
    }

    private AppointmentInfo initialize(JSONObject json) {
        return LPAppointmentScheduler.Companion.initialize(activity, json, operations);
    }

    private AppointmentSchedulerFragmentBinding showScreen() throws Exception {
        AppointmentSchedulerFragment fragment =
                AppointmentSchedulerFragment.newInstance(initialize(slotList("scheduleSlotList")));
        // commitNow attaches the fragment synchronously; idling then runs work that it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return AppointmentSchedulerFragmentBinding.bind(fragment.requireView());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSlotListGivesItsWeeksAndSlots() throws Exception {
        AppointmentInfo info = initialize(slotList("scheduleSlotList"));

        // Sunday 24 March to Saturday 13 April: the week between has no slot but is shown.
        List<Week> weeks = info.getLpAppointmentInfo().getVisibleWeeks();
        assertEquals(3, weeks.size());
        Day first = weeks.get(0).getDays().get(0);
        assertEquals(24, first.getCalendar().get(Calendar.DATE));
        assertEquals(Calendar.SUNDAY, first.getCalendar().get(Calendar.DAY_OF_WEEK));
        assertEquals(7, weeks.get(2).getDays().size());
        // Weeks start on Sunday, so day index 5 is the Friday that holds slots c and a.
        Day friday = weeks.get(0).getDays().get(5);
        assertEquals(29, friday.getCalendar().get(Calendar.DATE));
        // c (9:00) precedes a (10:00) although a came first in the JSON.
        assertEquals("c", friday.getSlots().get(0).getId());
        assertEquals("https://images/c", friday.getSlots().get(0).getImageUrl());
        assertEquals("a", friday.getSlots().get(1).getId());
        // In the third week, day index 2 is the Tuesday holding slot b.
        assertEquals("b", weeks.get(2).getDays().get(2).getSlots().get(0).getId());
        assertTrue(weeks.get(1).getDays().get(3).getSlots().isEmpty());
    }

    @Test
    public void anotherTypeIsRefusedAndLogged() throws Exception {
        List<String> errors = new ArrayList<>();
        AppointmentSchedulerLog log = new AppointmentSchedulerLog() {
            @Override public void debug(String tag, String message) { }
            @Override public void error(String tag, String message) { errors.add(message); }
        };
        // The log is subscribed only for the first failure, so only that failure is recorded.
        LPAppointmentScheduler.Companion.subscribeToLogs(log);
        try {
            initialize(slotList("text"));
            fail();
        } catch (IllegalArgumentException e) {
            // initialize wraps the underlying failure in an IllegalArgumentException whose cause
            // is the original error.
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("Current type: text"));

        // After unsubscribing, the missing-type failure (a JSONException cause) is not logged, so
        // the error count stays at 1.
        LPAppointmentScheduler.Companion.unSubscribeToLogs(log);
        try {
            initialize(new JSONObject().put("slots", new JSONArray()));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getCause() instanceof org.json.JSONException);
        }
        assertEquals(1, errors.size());
    }

    @Test
    public void swipingWeeksUpdatesTheHeader() throws Exception {
        AppointmentSchedulerFragmentBinding binding = showScreen();
        assertEquals("March 2024", binding.weekDateView.getText().toString());

        ViewPager pager = binding.appointmentWeekView.findViewById(R.id.weekDaysViewPager);
        // Jumps to the third week without animation; the header then shows that week's month.
        pager.setCurrentItem(2, false);

        assertEquals("April 2024", binding.weekDateView.getText().toString());
    }

    @Test
    public void aWeekViewGivenNoInfoShowsNoWeeks() {
        LPAppointmentWeekView weekView = new LPAppointmentWeekView(activity);

        // Info with no weeks gives the pager an adapter with zero pages.
        weekView.initViews(activity, new AppointmentSchedulerViewModel(new LPAppointmentInfo(List.of())), null);

        ViewPager pager = weekView.findViewById(R.id.weekDaysViewPager);
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void choosingADayListsItsSlotsAndADayWithoutSlotsIsDisabled() throws Exception {
        AppointmentSchedulerFragmentBinding binding = showScreen();
        ViewPager pager = binding.appointmentWeekView.findViewById(R.id.weekDaysViewPager);

        TextView emptyDay = findText(pager, "28");
        // A day with no slots gets no click listener and is drawn in the inactive text color.
        assertFalse(emptyDay.hasOnClickListeners());
        assertEquals(ContextCompat.getColor(activity, R.color.lp_appointment_week_day_inactive_text_color),
                emptyDay.getCurrentTextColor());

        click(findText(pager, "29"));

        // Choosing the Friday fills the header with its long date and the list with its two slots.
        assertEquals("Friday, March 29", binding.headerDate.getText().toString());
        RecyclerView list = binding.appointmentList;
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(findText(list, "Follow-up") != null);
        assertTrue(findText(list, "Consultation details") != null);
        // Images are requested in list order, c then a, matching the sorted slots.
        assertEquals(List.of("https://images/c", "https://images/a"), operations.imageUrls);
    }

    @Test
    public void confirmingGivesTheChosenSlot() throws Exception {
        AppointmentSchedulerFragmentBinding binding = showScreen();
        click(findText(binding.appointmentWeekView, "29"));
        // Confirm stays disabled until a slot is selected.
        assertFalse(binding.buttonConfirm.isEnabled());

        // The row is selected by clicking the title's parent view.
        click((View) findText(binding.appointmentList, "Consultation").getParent());
        assertTrue(binding.buttonConfirm.isEnabled());
        click(binding.buttonConfirm);

        assertEquals("a", operations.confirmed.getId());
        // Confirming reports the chosen slot without calling the close callback.
        assertEquals(0, operations.closed);
    }

    @Test
    public void closeTellsTheHost() throws Exception {
        AppointmentSchedulerFragmentBinding binding = showScreen();

        click(binding.closeButton);

        assertEquals(1, operations.closed);
        // Closing reports no confirmed slot.
        assertNull(operations.confirmed);
    }
}
