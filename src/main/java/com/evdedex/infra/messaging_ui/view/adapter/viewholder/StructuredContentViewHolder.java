/*
 * Draws an agent's structured-content message into a container that each bind empties first. A
 * JSON object of type scheduleSlotList becomes a title that can be tapped, quick replies leave the
 * container empty, and the host draws all other content. updateContentDescription reads the
 * container's first child view, so its text depends on what bind put there.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.messaging_ui.StructuredContentHost;
import com.evdedex.infra.ui.view.adapter.viewholder.BaseViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An agent's structured-content card; content that the parser refuses, and quick replies (which
 * show above the input), leave the row empty. A scheduleSlotList message shows the appointment
 * scheduler's title, which opens its scheduler.
 */
public class StructuredContentViewHolder extends BaseViewHolder {

    private final ConstraintLayout container;

    public StructuredContentViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.lpui_structured_content_container);
    }

    public void bind(String json, StructuredContentHost host) {
        // Cleared first because the holder is reused; without this, an earlier card would stay in
        // the row.
        container.removeAllViews();
        try {
            JSONObject content = new JSONObject(json);
            if ("scheduleSlotList".equals(content.optString("type"))) {
                bindAppointmentScheduler(json, host);
            } else if (!StructuredContentHost.isQuickReplies(content)) {
                host.render(container, content);
            }
        } catch (JSONException e) {
            AppLogger.INSTANCE.warningThrowable("StructuredContentViewHolder", "Structured content without JSON", e);
        }
    }

    private void bindAppointmentScheduler(String json, StructuredContentHost host) {
        TextView title = new TextView(getContext());
        title.setText(R.string.lp_appointment_scheduler_title);
        title.setContentDescription(title.getText());
        // The tap hands the whole JSON text to the host.
        title.setOnClickListener(view -> host.openAppointmentScheduler(json));
        container.addView(title);
    }

    @Override
    public void updateContentDescription() {
        // Null when bind left the container empty, which gives an empty card part.
        View card = container.getChildAt(0);
        setContentDescription(getContext().getString(R.string.lp_accessibility_agent) + ": "
                + (card == null ? "" : card.getContentDescription()) + ", " + timestamp);
    }
}
