/*
 * Robolectric tests of DatePickerActivity. Each test starts the activity from a JSON action in
 * EXTRA_ACTION whose minDate is the start of day 10 and whose maxDate is one hour into day 20. It
 * then taps day cells through the view binding and checks the shown text, whether confirm is
 * enabled, and the result intent. The helpers open, binding, tap and confirm are shared by all
 * tests, and confirm also asserts that the activity finishes with RESULT_OK. Expected dates come
 * from may as epoch seconds, the unit the result extras are read in.
 */
package com.evdedex.lpdatepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evdedex.lpdatepicker.calendar.views.DayView;
import com.evdedex.lpdatepicker.databinding.ActivityDatePickerBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DatePickerActivityTest {

    /** Epoch seconds of the start of a day of May 2030, in the default time zone. */
    private static long may(int day) {
        Calendar date = Calendar.getInstance();
        // clear() resets every field, including the time of day, so set() leaves the calendar at
        // midnight rather than at the current clock time; may(10) is therefore the very start of
        // day 10.
        date.clear();
        date.set(2030, Calendar.MAY, day);
        return date.getTimeInMillis() / 1000L;
    }

    private static DatePickerActivity open(String mode, String more) {
        // mode and more are pasted into the JSON text unquoted and unescaped, so more must be
        // empty or start with a comma, as in ",\"rangeDays\":3". maxDate sits 3600 s into day 20,
        // and the bounds test expects day 20 to be pickable while day 21 is not.
        String json = "{\"type\":\"datePicker\",\"mode\":\"" + mode + "\",\"minDate\":" + may(10)
                + ",\"maxDate\":" + (may(20) + 3600) + more + "}";
        Intent intent = new Intent().putExtra(DatePickerActivity.EXTRA_ACTION, json);
        // setup() takes the activity through create, start and resume, so the calendar's rows and
        // cells exist before any tap.
        return Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
    }

    private static ActivityDatePickerBinding binding(Activity activity) {
        // The content frame's first child is the activity's inflated root, and bind wraps that
        // existing view tree without inflating a new one.
        return ActivityDatePickerBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Taps the shown month's cell of the given day of month. */
    private static void tap(ActivityDatePickerBinding binding, int dayOfMonth) {
        // Child 0 of the calendar is skipped. Each later child is cast to a row whose children are
        // DayView cells. The first visible cell with the day number is clicked, and cells in state
        // HIDDEN are passed over.
        for (int i = 1; i < binding.calendar.getChildCount(); i++) {
            ViewGroup week = (ViewGroup) binding.calendar.getChildAt(i);
            for (int j = 0; j < week.getChildCount(); j++) {
                DayView day = (DayView) week.getChildAt(j);
                if (day.getDayState() != DayView.DayState.HIDDEN && day.getDate().get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                    day.performClick();
                    return;
                }
            }
        }
        // Reached only when no visible cell shows that day, which fails the test instead of
        // tapping nothing.
        throw new AssertionError("no day " + dayOfMonth);
    }

    private static Intent confirm(DatePickerActivity activity, ActivityDatePickerBinding binding) {
        // Checked before the click so a test fails on the enabled state instead of on a missing or
        // wrong result.
        assertTrue(binding.btnConfirm.isEnabled());
        binding.btnConfirm.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void singleModeReturnsTheTappedDay() {
        DatePickerActivity activity = open("single", "");
        ActivityDatePickerBinding binding = binding(activity);
        tap(binding, 12);
        assertEquals("12 May 2030", binding.tvStartDate.getText().toString());
        Intent result = confirm(activity, binding);
        assertEquals(may(12), result.getLongExtra(DatePickerActivity.EXTRA_DATE, 0));
        // Single mode returns only EXTRA_DATE, so the range extras must be absent.
        assertFalse(result.hasExtra(DatePickerActivity.EXTRA_START_DATE));
    }

    @Test
    public void rangeModeReturnsStartAndEndAndATapBeforeTheStartRestarts() {
        DatePickerActivity activity = open("range", "");
        ActivityDatePickerBinding binding = binding(activity);
        tap(binding, 15);
        // One tap gives a start with no end, so a range can't be confirmed yet.
        assertFalse(binding.btnConfirm.isEnabled());
        // Day 11 lies before the start on 15, so it becomes the new start instead of an end, and
        // confirm stays disabled until 18 ends the range 11..18.
        tap(binding, 11);
        assertFalse(binding.btnConfirm.isEnabled());
        tap(binding, 18);
        assertEquals("18 May 2030", binding.tvEndDate.getText().toString());
        Intent result = confirm(activity, binding);
        assertEquals(may(11), result.getLongExtra(DatePickerActivity.EXTRA_START_DATE, 0));
        assertEquals(may(18), result.getLongExtra(DatePickerActivity.EXTRA_END_DATE, 0));
    }

    @Test
    public void fixedRangeModeReturnsTheDaysFromTheTappedOne() {
        DatePickerActivity activity = open("range", ",\"rangeDays\":3");
        ActivityDatePickerBinding binding = binding(activity);
        // With rangeDays 3 the tapped day counts as the first of three days, so day 14 gives 14,
        // 15, 16 and returns 16 as the end.
        tap(binding, 19); // would end on the 21st, past the bound
        assertFalse(binding.btnConfirm.isEnabled());
        tap(binding, 14);
        Intent result = confirm(activity, binding);
        assertEquals(may(14), result.getLongExtra(DatePickerActivity.EXTRA_START_DATE, 0));
        assertEquals(may(16), result.getLongExtra(DatePickerActivity.EXTRA_END_DATE, 0));
    }

    @Test
    public void daysOutsideTheBoundsCannotBePicked() {
        DatePickerActivity activity = open("single", "");
        ActivityDatePickerBinding binding = binding(activity);
        // Days 9 and 21 lie just outside the bounds, so both taps leave no start date and confirm
        // stays disabled.
        tap(binding, 9);
        tap(binding, 21);
        assertNull(binding.calendar.getStartDate());
        assertFalse(binding.btnConfirm.isEnabled());
        tap(binding, 20);
        assertEquals(may(20), confirm(activity, binding).getLongExtra(DatePickerActivity.EXTRA_DATE, 0));
    }

    @Test
    public void closeReturnsNothing() {
        DatePickerActivity activity = open("single", "");
        ActivityDatePickerBinding binding = binding(activity);
        tap(binding, 12);
        // Closing after a day was picked still finishes with RESULT_CANCELED and no result intent,
        // so the selection is dropped.
        binding.imgClose.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
