/*
 * Reads the action JSON once in onCreate and turns it into a mode, titles and a CalendarConfig for
 * the calendar view. It also fills the month and year spinners, which move the shown month. Each
 * change to the picked days comes back through the calendar's listener into showDates, which
 * redraws the header dates and enables confirm only when the calendar has a whole selection.
 * Confirm then reads the picked days back from the calendar and converts them to epoch seconds.
 */
package com.evdedex.lpdatepicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdedex.lpdatepicker.calendar.model.CalendarConfig;
import com.evdedex.lpdatepicker.databinding.ActivityDatePickerBinding;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The date picker screen of a structured-content date picker action. Started with the action's
 * JSON in {@link #EXTRA_ACTION}: "mode" ("single" or "range"), "minDate" and "maxDate" (the first
 * and last day that can be picked, in epoch seconds), "rangeDays" (a range mode of that fixed
 * number of days; any range without it), and the titles "title", "startTitle" and "endTitle".
 * Confirm returns RESULT_OK with the picked day in {@link #EXTRA_DATE}, or the range in
 * {@link #EXTRA_START_DATE} and {@link #EXTRA_END_DATE}; close returns RESULT_CANCELED.
 */
public class DatePickerActivity extends AppCompatActivity {

    /** The date picker action's JSON, as a string. */
    public static final String EXTRA_ACTION = "com.evdedex.lpdatepicker.ACTION";
    /** The result: the start of each picked day in the device's time zone, in epoch seconds (long). */
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_START_DATE = "startDate";
    public static final String EXTRA_END_DATE = "endDate";

    /**
     * Years listed before and after the shown year when a bound is missing, so an unbounded picker
     * offers 201 years.
     */
    private static final int YEARS_WITHOUT_BOUND = 100;

    private ActivityDatePickerBinding binding;
    /**
     * Set once in onCreate; it chooses the header layout there and which result extras confirm
     * writes.
     */
    private DatePickerMode mode;
    private String startTitle;
    private String endTitle;
    /**
     * The year at spinner position 0; the spinner listener adds the chosen position to it to get
     * the year back.
     */
    private int firstYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDatePickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        JSONObject action;
        try {
            // A missing extra becomes the string "null", which fails to parse, so the picker falls
            // back to an empty action: single mode, no bounds and the default titles.
            action = new JSONObject(String.valueOf(getIntent().getStringExtra(EXTRA_ACTION)));
        } catch (JSONException e) {
            action = new JSONObject();
        }
        mode = "range".equalsIgnoreCase(action.optString("mode")) ? DatePickerMode.RANGE : DatePickerMode.SINGLE;
        CalendarConfig config = new CalendarConfig();
        config.setMinSelectableDate(dayOf(action, "minDate"));
        config.setMaxSelectableDate(dayOf(action, "maxDate"));
        // Only range mode sets a selection type; single mode keeps the config's default SINGLE
        // selection.
        switch (RangeModeSwitchMap.$SwitchMap$com$evdedex$lpdatepicker$DatePickerMode[mode.ordinal()]) {
            case 1: // RANGE
                // optInt gives 0 when rangeDays is absent, which chooses a free range; with 7, a
                // tap on a day picks that day and the six after it.
                config.setFixedDaysSelection(action.optInt("rangeDays"));
                config.setSelectionType(config.getFixedDaysSelection() > 0
                        ? CalendarConfig.SelectionType.FIXED_RANGE : CalendarConfig.SelectionType.FREE_RANGE);
                startTitle = action.optString("startTitle", getString(R.string.lpdatepicker_start_date_title));
                break;
            default: // SINGLE: one date, no end
                startTitle = action.optString("startTitle", getString(R.string.lpdatepicker_date_title));
                binding.imgArrow.setVisibility(View.GONE);
                binding.tvEndDate.setVisibility(View.GONE);
                binding.tvEndDayOfWeek.setVisibility(View.GONE);
        }
        // Read in both modes, but in single mode the end views are hidden, so it is never seen.
        endTitle = action.optString("endTitle", getString(R.string.lpdatepicker_end_date_title));
        binding.tvHeader.setText(action.optString("title", getString(R.string.lpdatepicker_title)));
        // setConfig clears any picked days, so the listener and the empty header below start from
        // no selection.
        binding.calendar.setConfig(config);
        binding.calendar.setCalendarListener((startDate, endDate) -> showDates(startDate, endDate));
        // With no days picked, both fields show their titles and confirm is disabled.
        showDates(null, null);
        setUpMonthAndYear(config);
        binding.imgClose.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        binding.btnConfirm.setOnClickListener(v -> confirm());
    }

    /** The day of an epoch-seconds field, at midnight; null if the field is absent. */
    private static Calendar dayOf(JSONObject action, String name) {
        if (!action.has(name)) {
            return null;
        }
        Calendar day = Calendar.getInstance();
        // optLong gives 0 for a field that is not a number; seconds times 1000 gives the
        // milliseconds Calendar expects.
        day.setTimeInMillis(action.optLong(name) * 1000L);
        // Truncating to 00:00:00.000 in the device's time zone matches the day cells, which the
        // calendar compares with the bounds by before and after.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** The month and year spinners choose the calendar's month; it opens on today, kept within the bounds. */
    private void setUpMonthAndYear(CalendarConfig config) {
        Calendar shown = Calendar.getInstance();
        // The bound Calendar is used as it is; setCurrentMonth works on a clone of it.
        if (config.getMinSelectableDate() != null && shown.before(config.getMinSelectableDate())) {
            shown = config.getMinSelectableDate();
        } else if (config.getMaxSelectableDate() != null && shown.after(config.getMaxSelectableDate())) {
            shown = config.getMaxSelectableDate();
        }
        int thisYear = shown.get(Calendar.YEAR);
        firstYear = config.getMinSelectableDate() != null ? config.getMinSelectableDate().get(Calendar.YEAR) : thisYear - YEARS_WITHOUT_BOUND;
        int lastYear = config.getMaxSelectableDate() != null ? config.getMaxSelectableDate().get(Calendar.YEAR) : thisYear + YEARS_WITHOUT_BOUND;
        List<String> years = new ArrayList<>();
        for (int year = firstYear; year <= lastYear; year++) {
            years.add(String.valueOf(year));
        }
        // getMonths returns 13 names, the last empty in the Gregorian calendar, so the copy keeps
        // the 12 that spinner positions 0 to 11 stand for, matching Calendar.MONTH.
        String[] months = Arrays.copyOf(new DateFormatSymbols().getMonths(), 12);
        binding.spMonth.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, months));
        binding.spYear.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, years));
        binding.spMonth.setSelection(shown.get(Calendar.MONTH));
        // The year position is its offset from firstYear; with no minimum bound it is always 100.
        binding.spYear.setSelection(thisYear - firstYear);
        binding.calendar.setCurrentMonth(shown);
        AdapterView.OnItemSelectedListener onMonthPicked = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Calendar month = Calendar.getInstance();
                // Both spinners share this listener, so either choice rebuilds the first day of
                // the chosen month and year; months outside the bounds are still shown, and the
                // calendar disables their days.
                month.set(firstYear + binding.spYear.getSelectedItemPosition(), binding.spMonth.getSelectedItemPosition(), 1);
                binding.calendar.setCurrentMonth(month);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        binding.spMonth.setOnItemSelectedListener(onMonthPicked);
        binding.spYear.setOnItemSelectedListener(onMonthPicked);
        binding.imgMonthArrow.setOnClickListener(v -> binding.spMonth.performClick());
        binding.imgYearArrow.setOnClickListener(v -> binding.spYear.performClick());
    }

    private void showDates(Calendar startDate, Calendar endDate) {
        showDate(startDate, startTitle, binding.tvStartDate, binding.tvStartDayOfWeek);
        showDate(endDate, endTitle, binding.tvEndDate, binding.tvEndDayOfWeek);
        // The calendar decides whether the selection is whole: for a free range both ends must be
        // picked.
        binding.btnConfirm.setEnabled(binding.calendar.hasSelection());
    }

    private void showDate(Calendar date, String title, TextView dateText, TextView dayOfWeekText) {
        Locale locale = Locale.getDefault();
        // A missing date shows the field's title instead, with an empty day of week.
        dateText.setText(date == null ? title
                : new SimpleDateFormat(getString(R.string.lpdatepicker_date_format), locale).format(date.getTime()));
        dayOfWeekText.setText(date == null ? ""
                : new SimpleDateFormat(getString(R.string.lpdatepicker_day_of_week_format), locale).format(date.getTime()));
    }

    private void confirm() {
        Intent result = new Intent();
        // Reached only with confirm enabled, so the calendar's start day is set here, and in range
        // mode its end too.
        switch (RangeModeSwitchMap.$SwitchMap$com$evdedex$lpdatepicker$DatePickerMode[mode.ordinal()]) {
            case 1: // RANGE
                // The picked days are midnights in the device's time zone, so dividing by 1000
                // gives the start of each day in epoch seconds.
                result.putExtra(EXTRA_START_DATE, binding.calendar.getStartDate().getTimeInMillis() / 1000L);
                result.putExtra(EXTRA_END_DATE, binding.calendar.getEndDate().getTimeInMillis() / 1000L);
                break;
            default:
                result.putExtra(EXTRA_DATE, binding.calendar.getStartDate().getTimeInMillis() / 1000L);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
