/*
 * Draws a voice or video call invitation bubble with join and decline buttons. bindInvitation
 * picks the text and button images from the call's pending or active state and its video mode. It
 * tints the icon and buttons unless resource flags ask for the original images, and it binds click
 * handlers to this call. Join broadcasts the call link, the dialog id and join=true, and one
 * second later switches the bubble to the active-call look. Decline reads the latest stored state
 * from CallStates and broadcasts either an end or a decline action. Separately, setExpanded
 * collapses the row or gives it a fixed height.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.evdedex.infra.messaging_ui.R;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.infra.ui.view.adapter.viewholder.BaseViewHolder;
import com.evdedex.infra.ui.view.util.transformation.AvatarTransformation;
import com.evdedex.infra.utils.LocalBroadcast;
import com.evdedex.messaging.background.CallStates;
import com.evdedex.messaging.model.CallInfo;
import com.squareup.picasso.Picasso;

public class CallInviteViewHolder extends BaseViewHolder {

    protected ImageView avatarView;
    protected String avatarUrl;

    private ImageView joinButton;
    private ImageView declineButton;
    private CardView declineContainer;
    private CardView joinContainer;
    private TextView messageText;
    private ImageView iconView;
    private CardView bubbleContainer;

    public CallInviteViewHolder(final View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.lpui_agent_bubbleAvatar);
        // The default agent icon stays in place until applyChanges or loadAvatar supplies a URL.
        avatarView.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);

        joinButton = itemView.findViewById(R.id.btn_join);
        declineButton = itemView.findViewById(R.id.btn_reject);
        declineContainer = itemView.findViewById(R.id.btn_reject_container);
        joinContainer = itemView.findViewById(R.id.btn_join_container);
        messageText = itemView.findViewById(R.id.message_text);
        iconView = itemView.findViewById(R.id.image_icon);
        bubbleContainer = itemView.findViewById(R.id.cardview);

        refreshViews();
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void applyChanges(Bundle extras, ChatMessage message) {
        super.applyChanges(extras, message);
        String url = extras.getString("EXTRA_AGENT_AVATAR", null);
        // The avatar is reloaded only when the extras carry an avatar URL, so a bind without one
        // keeps the current image.
        if (url != null) loadAvatar(url);
    }

    public void refreshViews() {
    }

    @Override
    public void updateStyle() {
        super.updateStyle();
        refreshViews();
    }

    public void loadAvatar(String url) {
        showAvatar(url);
    }

    private void showAvatar(String url) {
        // An empty or null URL shows the default icon, multiplied with the agent avatar colour.
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);
            avatarView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.agent_avatar_icon_color), PorterDuff.Mode.MULTIPLY);
        } else {
            // The tint from the default case is cleared first, so a loaded photo is not coloured
            // by it.
            avatarView.setColorFilter(null);
            avatarView.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);
            // noPlaceholder leaves the default icon set on the line above visible until Picasso
            // delivers the transformed image.
            Picasso.with(avatarView.getContext()).load(url).noPlaceholder().transform(new AvatarTransformation()).into(avatarView);
        }
    }

    private void setMessageText(String messageTextValue) {
        messageText.setText(messageTextValue);
    }

    /**
     * Colours are reapplied on every bind. A call that is neither pending nor active leaves the
     * message text and button images as they were before this call.
     */
    public void bindInvitation(final CallInfo callInfo, final String consumerId) {
        joinContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_accept_button_background_color));
        declineContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_decline_button_background_color));
        bubbleContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_invitation_bubble_background_color));
        messageText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_text_color));
        if (callInfo.isCallPending()) {
            declineButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.lp_voice_video_decline_call_button_image));
            joinButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.lp_voice_video_accept_call_button_image));
            if (callInfo.isVideoMode()) {
                setMessageText(getContext().getResources().getString(R.string.video_cobrowseInvitationHeading));
            } else {
                setMessageText(getContext().getResources().getString(R.string.voice_cobrowseInvitationHeading));
            }
        } else if (callInfo.isCallActive()) {
            if (callInfo.isVideoMode()) {
                setMessageText(getContext().getResources().getString(R.string.video_cobrowseActiveCallTooltip));
            } else {
                setMessageText(getContext().getResources().getString(R.string.voice_cobrowseActiveCallTooltip));
            }
            joinButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.lp_voice_video_join_call_button_image));
            // An integer resource chooses the decline button's picture for an active call: 0 keeps
            // the decline image, and any non-zero value uses the end-call image.
            boolean useEndCallImage = itemView.getResources().getInteger(R.integer.lp_voice_video_end_call_button_type) != 0;
            if (!useEndCallImage) {
                declineButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.lp_voice_video_decline_call_button_image));
            } else {
                declineButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.lp_voice_video_end_call_button_image));
            }
        }

        iconView.setImageDrawable(
                callInfo.isVideoMode() ?
                        itemView.getResources().getDrawable(R.drawable.lp_video_call_image_icon) :
                        itemView.getResources().getDrawable(R.drawable.lp_voice_call_image_icon)
        );

        // Each of the three flags is checked on its own. When a flag is false, that view is tinted
        // with its colour, and when it is true the drawable is shown as it is.
        boolean useOriginalImages = itemView.getResources().getBoolean(R.bool.lp_voice_video_invite_icon_render_original_image);
        if (!useOriginalImages) {
            iconView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_invite_icon_tint));
        }

        useOriginalImages = itemView.getResources().getBoolean(R.bool.lp_voice_video_accept_button_render_original_image);
        if (!useOriginalImages) {
            joinButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_accept_button_tint));
        }

        useOriginalImages = itemView.getResources().getBoolean(R.bool.lp_voice_video_decline_button_render_original_image);
        if (!useOriginalImages) {
            declineButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_decline_button_tint));
        }

        // The lambdas capture this bind's callInfo and consumerId. A later bind replaces both
        // listeners.
        joinButton.setOnClickListener(view -> onJoinClicked(callInfo, view));

        declineButton.setOnClickListener(view -> onDeclineClicked(consumerId, callInfo, view));

    }

    private void onJoinClicked(CallInfo callInfo, View view) {
        // The delayed update runs on the UI thread one second after the click, whatever the
        // broadcast leads to. It uses the callInfo captured at click time.
        joinButton.postDelayed(() -> showActiveCallState(callInfo), 1000);

        Bundle args = new Bundle();
        args.putString("url", callInfo.callLink);
        args.putString("dialogId", callInfo.dialogId);
        args.putBoolean("join", true);

        // The receiver of this local broadcast gets the call link under "url", the dialog id, and
        // join=true.
        LocalBroadcast.sendBroadcast("BROADCAST_COBROWSE_WEBVIEW", args);
    }

    /**
     * This mirrors the active branch of bindInvitation, with one difference: the decline image
     * changes only when the end-call type is non-zero, and is otherwise left as it is.
     */
    private void showActiveCallState(CallInfo callInfo) {
        joinButton.setImageDrawable(itemView.getResources()
                .getDrawable(R.drawable.lp_voice_video_join_call_button_image));
        boolean useOriginalImages = itemView.getResources().getBoolean(R.bool.lp_voice_video_accept_button_render_original_image);
        if (!useOriginalImages) {
            joinButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_accept_button_tint));
        }

        boolean useEndCallImage = itemView.getResources().getInteger(R.integer.lp_voice_video_end_call_button_type) != 0;
        if (useEndCallImage) {
            declineButton.setImageDrawable(itemView.getResources()
                    .getDrawable(R.drawable.lp_voice_video_end_call_button_image));
            useOriginalImages = itemView.getResources().getBoolean(R.bool.lp_voice_video_decline_button_render_original_image);
            if (!useOriginalImages) {
                declineButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_decline_button_tint));
            }
        }

        if (callInfo.isVideoMode()) {
            setMessageText(getContext().getResources().getString(R.string.video_cobrowseActiveCallTooltip));
        } else {
            setMessageText(getContext().getResources().getString(R.string.voice_cobrowseActiveCallTooltip));
        }
    }

    private static void onDeclineClicked(String consumerId, CallInfo callInfo, View view) {
        Bundle args = new Bundle();
        args.putBoolean("join", false);
        // The stored state is read instead of the bound callInfo, so a call that became active
        // after binding sends "endCall" rather than "declineCall".
        CallInfo storedCallInfo = CallStates.INSTANCE.getCallInfo(consumerId, callInfo.dialogId);
        // If no stored call matches the consumer and dialog, nothing is broadcast and the click
        // has no effect.
        if (storedCallInfo != null) {
            args.putString("url", storedCallInfo.callLink);
            if (storedCallInfo.isCallActive()) {
                args.putString("action", "endCall");
            } else {
                args.putString("action", "declineCall");
            }
            args.putString("dialogId", storedCallInfo.dialogId);
            LocalBroadcast.sendBroadcast("BROADCAST_COBROWSE_WEBVIEW", args);
        }
    }

    @Override
    public void updateContentDescription() {

    }

    public void setExpanded(boolean visible) {
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

        if (!visible) {
            // A height of 0 collapses the row while keeping it in the list. Visible rows get
            // 200dp; at density 2.0 that is 400px.
            layoutParams.height = 0;
        } else {
            layoutParams.height = dpToPx(200);
        }

        itemView.setLayoutParams(layoutParams);
    }

    private int dpToPx(float dp) {
        // System display metrics are used, so the result does not depend on the view's context.
        // For example, 200dp at density 2.625 gives 525.0, which rounds to 525.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
        return Math.round(px);
    }
}
