package com.evdedex.lpdatepicker.calendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedex.lpdatepicker.R;
import com.evdedex.lpdatepicker.calendar.model.CalendarConfig;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar of day cells. A tap picks a single day, a range of a fixed length from the
 * tapped day, or, with two taps, a free range, as the CalendarConfig's selection type says.
 */
public class LPDateRangeCalendarView extends LinearLayout {

    /** Told each time the picked days change. */
    public interface CalendarListener {
        void onSelectionChanged(Calendar startDate, Calendar endDate);
    }

    /**
     * Six weeks of seven days hold any month: at most 6 leading days plus 31 make 37 of the 42
     * cells.
     */
    private static final int WEEKS = 6;
    private static final int DAYS_IN_WEEK = 7;

    private final List<DayView> dayViews = new ArrayList<>();
    private CalendarConfig config = new CalendarConfig();
    private CalendarListener listener;
    /** The first day of the shown month. */
    private Calendar month;
    private Calendar startDate;
    private Calendar endDate;

    public LPDateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout header = addRow();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            TextView weekday = new TextView(context);
            weekday.setGravity(Gravity.CENTER);
            // getShortWeekdays is 1-based, with Calendar.SUNDAY = 1. With Monday first, i = 0
            // gives 2 (Mon) and i = 6 wraps to 1 (Sun).
            weekday.setText(weekdays[(firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1]);
            header.addView(weekday, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        int dayHeight = getResources().getDimensionPixelSize(R.dimen.lpdatepicker_day_height);
        for (int i = 0; i < WEEKS; i++) {
            LinearLayout week = addRow();
            for (int j = 0; j < DAYS_IN_WEEK; j++) {
                DayView day = new DayView(context);
                day.setOnClickListener(v -> onDayClicked((DayView) v));
                week.addView(day, new LayoutParams(0, dayHeight, 1f));
                dayViews.add(day);
            }
        }
        // Sets month, which showDays reads, so setConfig works only after this.
        setCurrentMonth(Calendar.getInstance());
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Sets how days are picked and which can be; the bounds are days at midnight. Clears the picked days.
     */
    public void setConfig(CalendarConfig config) {
        this.config = config;
        startDate = null;
        endDate = null;
        showDays();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the month of the given date.
     */
    public void setCurrentMonth(Calendar date) {
        // Cloned so that the caller's calendar, possibly a config bound, stays unchanged.
        month = (Calendar) date.clone();
        month.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        showDays();
    }

    /** The picked day, or the first day of the picked range; null before a pick. */
    public Calendar getStartDate() {
        return startDate;
    }

    /** The last day of the picked range; null in single selection and until the range is whole. */
    public Calendar getEndDate() {
        return endDate;
    }

    /**
     * Whether the picked days make a whole selection for the selection type.
     */
    public boolean hasSelection() {
        switch (SelectionTypeOrdinalSwitchMap.$SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[config.getSelectionType().ordinal()]) {
            case 1: // FREE_RANGE: whole once its end is picked
                return startDate != null && endDate != null;
            case 2: // SINGLE
                return startDate != null;
            case 3: // FIXED_RANGE: its first tap sets both ends
                return endDate != null;
            default:
                return false;
        }
    }

    private void onDayClicked(DayView day) {
        // Hidden days of other months and out-of-bounds days ignore taps, and the listener is not
        // called.
        if (day.getDayState() == DayView.DayState.HIDDEN || day.getDayState() == DayView.DayState.DISABLE) {
            return;
        }
        Calendar date = day.getDate();
        switch (SelectionTypeSwitchMap.$SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[config.getSelectionType().ordinal()]) {
            case 1: // SINGLE
                startDate = date;
                endDate = null;
                break;
            case 2: // FIXED_RANGE: the range starts on the tapped day, and must end within the bounds
                Calendar end = (Calendar) date.clone();
                // E.g. with fixedDaysSelection 3, a tap on the 10th gives the 10th to the 12th. An
                // end out of bounds ignores the tap.
                end.add(Calendar.DAY_OF_MONTH, config.getFixedDaysSelection() - 1);
                if (!isInBounds(end)) {
                    return;
                }
                startDate = date;
                endDate = end;
                break;
            case 3: // FREE_RANGE: a tap before the start, or after a whole range, starts a new range
                // A tap on the start day itself ends the range there, making a one-day range.
                if (startDate == null || endDate != null || date.before(startDate)) {
                    startDate = date;
                    endDate = null;
                } else {
                    endDate = date;
                }
                break;
        }
        showDays();
        if (listener != null) {
            listener.onSelectionChanged(startDate, endDate);
        }
    }

    private void showDays() {
        Calendar day = (Calendar) month.clone();
        // Back to the first day of the week; e.g. a Thursday 1st with Sunday first gives (5 - 1 +
        // 7) % 7 = 4 days back.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK));
        for (DayView dayView : dayViews) {
            // Each cell gets its own clone because day keeps advancing; the picked dates are these
            // clones, so they stay fixed.
            dayView.setDay((Calendar) day.clone(), stateOf(day));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private DayView.DayState stateOf(Calendar day) {
        // Checked first, so a picked day that falls in another month stays hidden.
        if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
            return DayView.DayState.HIDDEN;
        }
        if (!isInBounds(day)) {
            return DayView.DayState.DISABLE;
        }
        RangePosition position = positionOf(day);
        if (position == null) {
            return DayView.DayState.SELECTABLE;
        }
        // A start without an end, or a one-day range, draws as a lone mark.
        if (endDate == null || endDate.compareTo(startDate) == 0) {
            return DayView.DayState.START_END_SAME;
        }
        switch (RangeEndSwitchMap.$SwitchMap$com$evdedex$lpdatepicker$calendar$views$RangePosition[position.ordinal()]) {
            case 1:
                return DayView.DayState.START;
            case 2:
                return DayView.DayState.END;
            default:
                return DayView.DayState.MIDDLE;
        }
    }

    /** Where the day stands in the picked days; null if it is not one of them. */
    private RangePosition positionOf(Calendar day) {
        if (startDate == null) {
            return null;
        }
        // Exact comparisons rely on every cell, pick and bound being at midnight.
        if (day.compareTo(startDate) == 0) {
            return RangePosition.START;
        }
        if (endDate == null) {
            return null;
        }
        if (day.compareTo(endDate) == 0) {
            return RangePosition.END;
        }
        return day.after(startDate) && day.before(endDate) ? RangePosition.MIDDLE : null;
    }

    private boolean isInBounds(Calendar day) {
        // Both bounds are inclusive.
        return (config.getMinSelectableDate() == null || !day.before(config.getMinSelectableDate()))
                && (config.getMaxSelectableDate() == null || !day.after(config.getMaxSelectableDate()));
    }
}
