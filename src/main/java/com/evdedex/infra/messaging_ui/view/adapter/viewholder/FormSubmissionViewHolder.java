/*
 * Shows a consumer bubble saying a secure form was submitted, with the form's title. bindText
 * parses the message JSON, looks up the invitation by its id for the title, and falls back to a
 * title carried in the JSON. applyStyles is overridden with no body, so none of the superclass's
 * styling runs for this holder.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder;

import android.view.View;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.Invitation;
import com.evdedex.messaging.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmissionViewHolder extends ConsumerBubbleViewHolder {

    private String formTitle;
    public FormSubmissionViewHolder(View itemView, ChatMessage.MessageSource source) {
        super(itemView, source);
        // This is only initial text; bindText rewrites it with the resolved title.
        messageText.setText(String.format(itemView.getResources().getString(R.string.lpmessaging_ui_secure_form_consumer_submitted_message), formTitle));
    }

    @Override
    public void applyStyles() {
        //empty method
    }

    @Override
    public void bindText(String jsonText, boolean enableLink) {
        // A recycled holder shows no title of the message bound before.
        formTitle = "";
        try {
            JSONObject json = new JSONObject(jsonText);
            // A missing invitationId throws JSONException, which leaves the title empty.
            String invitationId = json.getString("invitationId");
            Invitation invitation = MessagingEngine.getInstance().getController().dataManager.invitationStore.getInvitation(invitationId);

            if (invitation != null) {
                formTitle = invitation.getFormTitle();
            } else {
                // The stored invitation's title is preferred. This fallback also throws when the
                // key is missing, and then the title stays "".
                formTitle = json.getString("formTitle");
            }
        } catch (JSONException jsonException) {
            // The raw text is logged only through AppLogger.mask. Whatever happens, the text below
            // is still set, using an empty title if parsing failed.
            AppLogger.INSTANCE.e("AmsConsumerFormSubmissionViewHolder", ErrorCodes.ERR_0000010D, "Error parsing message JSON. Original text: " + AppLogger.INSTANCE.mask(jsonText), jsonException);
        }
        messageText.setText(String.format(itemView.getResources().getString(R.string.lpmessaging_ui_secure_form_consumer_submitted_message), formTitle));
    }
}
