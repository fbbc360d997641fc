/*
 * Looks up and holds the views of the appointment scheduler screen: the list, the header with its
 * title, date and close button, the week views, a divider and the confirm button. inflate builds
 * the layout and passes it to bind. bind checks ten child ids in a fixed order and throws on the
 * first one not found, naming it. The root ConstraintLayout is exposed through getRoot and again
 * as contentLayout.
 */
package com.evdedex.lpappointmentscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.lpappointmentscheduler.R;
import com.evdedex.lpappointmentscheduler.views.CustomButton;
import com.evdedex.lpappointmentscheduler.views.CustomTextView;
import com.evdedex.lpappointmentscheduler.views.LPAppointmentWeekDayView;
import com.evdedex.lpappointmentscheduler.views.LPAppointmentWeekView;

/**
 * Class used to cache the views needed for usage in the view lookups inside the
 * AppointmentScheduler.
 */
public final class AppointmentSchedulerFragmentBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView appointmentList;

    @NonNull
    public final ConstraintLayout appointmentSchedulerHeader;

    /**
     * Same object as rootView, because bind assigns the layout root to both.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LPAppointmentWeekView appointmentWeekView;

    @NonNull
    public final CustomButton buttonConfirm;

    @NonNull
    public final ImageView closeButton;

    /**
     * Found as a plain View, so any view type under that id is accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final CustomTextView headerDate;

    @NonNull
    public final CustomTextView headerTitle;

    @NonNull
    public final CustomTextView weekDateView;

    @NonNull
    public final LPAppointmentWeekDayView weekView;

    /**
     * Private; bind is the only caller, and it passes only views it has already checked for null.
     */
    private AppointmentSchedulerFragmentBinding(@NonNull ConstraintLayout rootView,
                                                @NonNull RecyclerView appointmentList,
                                                @NonNull ConstraintLayout appointmentSchedulerHeader,
                                                @NonNull ConstraintLayout contentLayout,
                                                @NonNull LPAppointmentWeekView appointmentWeekView,
                                                @NonNull CustomButton buttonConfirm,
                                                @NonNull ImageView closeButton, @NonNull View divider,
                                                @NonNull CustomTextView headerDate,
                                                @NonNull CustomTextView headerTitle,
                                                @NonNull CustomTextView weekDateView,
                                                @NonNull LPAppointmentWeekDayView weekView) {
        this.rootView = rootView;
        this.appointmentList = appointmentList;
        this.appointmentSchedulerHeader = appointmentSchedulerHeader;
        this.contentLayout = contentLayout;
        this.appointmentWeekView = appointmentWeekView;
        this.buttonConfirm = buttonConfirm;
        this.closeButton = closeButton;
        this.divider = divider;
        this.headerDate = headerDate;
        this.headerTitle = headerTitle;
        this.weekDateView = weekDateView;
        this.weekView = weekView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppointmentSchedulerFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflate call passes attachToParent false so the parent only supplies layout
        // parameters; adding the view happens below and then needs a non-null parent.
        View root = inflater.inflate(R.layout.appointment_scheduler_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppointmentSchedulerFragmentBinding bind(@NonNull View rootView) {
        // Holds the id currently being searched, so the exception can still report it after a
        // break.
        int id;
        // Labeled block: any failed lookup breaks out to the throw below, and only the return at
        // its end avoids that throw.
        missingId: {
            id = R.id.appointment_list;
            RecyclerView appointmentList = (RecyclerView) rootView.findViewById(id);
            if (appointmentList == null) {
                break missingId;
            }

            id = R.id.appointmentSchedulerHeader;
            ConstraintLayout appointmentSchedulerHeader = (ConstraintLayout) rootView.findViewById(id);
            if (appointmentSchedulerHeader == null) {
                break missingId;
            }

            // Taken from the root rather than searched for, so it needs no null check and leaves
            // id unchanged between the two lookups around it.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.appointmentWeekView;
            LPAppointmentWeekView appointmentWeekView = (LPAppointmentWeekView) rootView.findViewById(id);
            if (appointmentWeekView == null) {
                break missingId;
            }

            id = R.id.buttonConfirm;
            CustomButton buttonConfirm = (CustomButton) rootView.findViewById(id);
            if (buttonConfirm == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageView closeButton = (ImageView) rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.divider;
            // No cast here, unlike the other lookups.
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.headerDate;
            CustomTextView headerDate = (CustomTextView) rootView.findViewById(id);
            if (headerDate == null) {
                break missingId;
            }

            id = R.id.headerTitle;
            CustomTextView headerTitle = (CustomTextView) rootView.findViewById(id);
            if (headerTitle == null) {
                break missingId;
            }

            id = R.id.weekDateView;
            CustomTextView weekDateView = (CustomTextView) rootView.findViewById(id);
            if (weekDateView == null) {
                break missingId;
            }

            id = R.id.weekView;
            LPAppointmentWeekDayView weekView = (LPAppointmentWeekDayView) rootView.findViewById(id);
            if (weekView == null) {
                break missingId;
            }

            // Reached only after all ten lookups succeed; the root cast throws ClassCastException
            // if the layout root is not a ConstraintLayout.
            return new AppointmentSchedulerFragmentBinding((ConstraintLayout) rootView, appointmentList,
                    appointmentSchedulerHeader, contentLayout, appointmentWeekView, buttonConfirm,
                    closeButton, divider, headerDate, headerTitle, weekDateView, weekView);
        }
        // The first missing id in lookup order is the one reported, even if later views are also
        // absent.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
