/*
 * Wraps the week layout, whose root is itself the LinearLayout exposed as weekLayout, so binding
 * needs no child lookups. Both inflate variants end in bind, which only checks for null and casts.
 */
package com.evdedex.lpappointmentscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdedex.lpappointmentscheduler.R;

/**
 * Class used for caching the view for sets of day.
 */
public final class LpAppointmentCalendarWeekLayoutBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout weekLayout;

    private LpAppointmentCalendarWeekLayoutBinding(@NonNull LinearLayout rootView,
                                                   @NonNull LinearLayout weekLayout) {
        this.rootView = rootView;
        this.weekLayout = weekLayout;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LpAppointmentCalendarWeekLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the layout is inflated unattached and without layout parameters
        // derived from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LpAppointmentCalendarWeekLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.lp_appointment_calendar_week_layout, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, which then requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LpAppointmentCalendarWeekLayoutBinding bind(@NonNull View rootView) {
        // The explicit check is kept because the @NonNull annotation does not stop a null from
        // arriving at run time.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Same object as rootView; the cast throws if the layout root is not a LinearLayout.
        LinearLayout weekLayout = (LinearLayout) rootView;

        return new LpAppointmentCalendarWeekLayoutBinding((LinearLayout) rootView, weekLayout);
    }
}
