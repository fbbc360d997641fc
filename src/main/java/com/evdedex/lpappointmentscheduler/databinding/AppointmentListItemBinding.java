/*
 * Looks up and holds the views of the appointment list item layout, so callers reach them through
 * fields instead of repeated searches. inflate creates the layout and hands it to bind. bind finds
 * each required child by id and fails with the name of the first id not found. The root
 * ConstraintLayout is exposed both through getRoot and as constraintLayout.
 */
package com.evdedex.lpappointmentscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.helper.widget.Flow;

import com.evdedex.lpappointmentscheduler.R;
import com.evdedex.lpappointmentscheduler.views.CustomTextView;

/**
 * Class responsible for caching views needed for the placing the appointment slot on the weeks day.
 */
public final class AppointmentListItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CustomTextView description;

    @NonNull
    public final ImageView image;

    @NonNull
    public final CustomTextView time;

    @NonNull
    public final CustomTextView title;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final Flow flow;

    /**
     * Private so that instances come only from bind, after every view has been found.
     */
    private AppointmentListItemBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull CustomTextView description, @NonNull ImageView image,
                                       @NonNull CustomTextView time, @NonNull CustomTextView title,
                                       @NonNull ConstraintLayout constraintLayout,
                                       @NonNull Flow flow) {
        this.rootView = rootView;
        this.description = description;
        this.image = image;
        this.time = time;
        this.title = title;
        this.constraintLayout = constraintLayout;
        this.flow = flow;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppointmentListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the parent only supplies layout parameters, then
        // adds the view by hand when asked; a null parent combined with attachToParent true
        // throws.
        View root = inflater.inflate(R.layout.appointment_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppointmentListItemBinding bind(@NonNull View rootView) {
        int id;
        // Each id is set before its lookup, so a break out of this block leaves id naming the
        // missing view; only the return at the end of the block skips the throw.
        missingId: {
            id = R.id.appointmentDescription;
            CustomTextView description = (CustomTextView) rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.appointmentImage;
            ImageView image = (ImageView) rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = R.id.appointmentTime;
            CustomTextView time = (CustomTextView) rootView.findViewById(id);
            if (time == null) {
                break missingId;
            }

            id = R.id.appointmentTitle;
            CustomTextView title = (CustomTextView) rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // Taken from the root rather than searched for, so it cannot be missing; the cast
            // throws ClassCastException if the layout root is another type.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            id = R.id.constraintFlow;
            Flow flow = (Flow) rootView.findViewById(id);
            if (flow == null) {
                break missingId;
            }

            return new AppointmentListItemBinding((ConstraintLayout) rootView, description, image, time,
                    title, constraintLayout, flow);
        }
        // getResourceName turns the remembered numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
