package com.evdedex.lpdatepicker.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.evdedex.lpdatepicker.R;

import java.util.Calendar;

/**
 * One day cell of the calendar: its day of month, drawn by its state.
 */
public class DayView extends AppCompatTextView {

    /** How a day is drawn: as a range's start, end or middle, on its own, hidden or disabled. */
    public enum DayState {
        START, END, START_END_SAME, HIDDEN, SELECTABLE, DISABLE, MIDDLE
    }

    /**
     * One paint is reused for the band and the circle by changing its color.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Calendar date;
    private DayState dayState = DayState.SELECTABLE;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public Calendar getDate() {
        return date;
    }

    public DayState getDayState() {
        return dayState;
    }

    /**
     * Shows the given day in the given state.
     */
    public void setDay(Calendar date, DayState dayState) {
        this.date = date;
        this.dayState = dayState;
        setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
        // Cells are reused across months, so a cell hidden before is shown again here.
        setVisibility(VISIBLE);
        switch (DayStateSwitchMap.$SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[dayState.ordinal()]) {
            case 1: // START
            case 2: // END
            case 3: // START_END_SAME
                setTextColor(ContextCompat.getColor(getContext(), R.color.lpdatepicker_selected_day_text));
                break;
            case 4: // HIDDEN: a day of another month keeps its cell empty
                setVisibility(INVISIBLE);
                break;
            case 5: // SELECTABLE
            case 7: // MIDDLE
                setTextColor(ContextCompat.getColor(getContext(), R.color.lpdatepicker_day_text));
                break;
            case 6: // DISABLE
                setTextColor(ContextCompat.getColor(getContext(), R.color.lpdatepicker_disabled_day_text));
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // The band and circle are as tall as the cell's shorter side and centered; e.g. 40 wide
        // and 60 high gives top 10, bottom 50 and radius 20.
        float top = getHeight() / 2f - Math.min(width, getHeight()) / 2f;
        float bottom = getHeight() - top;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.lpdatepicker_range));
        switch (DayStateSwitchMap.$SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState$[dayState.ordinal()]) {
            case 1: // START_END_SAME: the mark alone
                break;
            case 2: // START: the range runs on to the right
                // Half-cell bands join the neighbouring MIDDLE cells into one strip.
                canvas.drawRect(width / 2f, top, width, bottom, paint);
                break;
            case 3: // END: the range comes from the left
                canvas.drawRect(0, top, width / 2f, bottom, paint);
                break;
            default:
                if (dayState == DayState.MIDDLE) {
                    canvas.drawRect(0, top, width, bottom, paint);
                }
                super.onDraw(canvas);
                return;
        }
        // The circle is drawn over the band, and the text last, over both.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.lpdatepicker_selected_day));
        canvas.drawCircle(width / 2f, getHeight() / 2f, (bottom - top) / 2f, paint);
        super.onDraw(canvas);
    }
}
