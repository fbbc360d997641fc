/*
 * Wraps the week-day layout, whose root is a single CustomTextView exposed as weekDayText. inflate
 * builds it, and bind only null-checks and casts it; unlike the other bindings, no getRoot
 * accessor is declared.
 */
package com.evdedex.lpappointmentscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdedex.lpappointmentscheduler.R;
import com.evdedex.lpappointmentscheduler.views.CustomTextView;

/**
 * Class used for caching the view for containing the day of the week and number.
 */
public final class LpAppointmentWeekDayLayoutBinding {
    @NonNull
    private final CustomTextView rootView;

    @NonNull
    public final CustomTextView weekDayText;

    private LpAppointmentWeekDayLayoutBinding(@NonNull CustomTextView rootView,
                                              @NonNull CustomTextView weekDayText) {
        this.rootView = rootView;
        this.weekDayText = weekDayText;
    }

    @NonNull
    public static LpAppointmentWeekDayLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added by hand when attachToParent is true, which then requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.lp_appointment_week_day_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LpAppointmentWeekDayLayoutBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Same view as rootView; a root of any other type makes the cast throw.
        CustomTextView weekDayText = (CustomTextView) rootView;

        return new LpAppointmentWeekDayLayoutBinding((CustomTextView) rootView, weekDayText);
    }
}
