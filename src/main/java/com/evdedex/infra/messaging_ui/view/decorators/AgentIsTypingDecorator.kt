/*
 * Draws a typing indicator that is a standalone inflated view, never attached to the RecyclerView,
 * so the decoration has to measure, lay out and draw it itself. The first onDraw inflates and
 * sizes it. Each later onDraw while typing paints it onto the canvas below the last visible child,
 * steps the ellipsis animation by hand and invalidates the parent to schedule the next frame.
 * setAgentIsTyping switches the state and refreshes the avatar. getItemOffsets reserves room under
 * the last adapter item, and that room uses the indicator's height only after the first onDraw has
 * laid it out.
 */
package com.evdedex.infra.messaging_ui.view.decorators

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evdedex.infra.messaging_ui.R
import com.evdedex.infra.ui.view.util.transformation.AvatarTransformation
import com.squareup.picasso.Picasso

/**
 * Draws an animated "agent is typing" indicator below the last item of the list.
 */

class AgentIsTypingDecorator : RecyclerView.ItemDecoration() {


    /**
     * Stays null until the first onDraw, and its being non-null is what shows the lateinit views
     * below are ready.
     */
    private var typingIndicatorRoot : View? = null
    private lateinit var avatarView : ImageView
    private lateinit var ellipsisView : ImageView
    /**
     * The drawable is never started; its frames are read one at a time in draw.
     */
    private lateinit var ellipsisDrawable : AnimationDrawable

    private var agentIsTyping: Boolean = false
    private var agentAvatarUrl: String = ""
    /**
     * The frame index and the uptime at which the current frame was first shown drive the
     * hand-stepped animation.
     */
    private var currentDrawableIndex: Int = 0
    private var frameStartTime: Long = 0

    fun setAgentIsTyping(agentIsTyping: Boolean, agentAvatarUrl: String){
        this.agentIsTyping = agentIsTyping
        this.agentAvatarUrl = agentAvatarUrl
        // Before inflation the URL is only stored, and onDraw applies it when it creates the view.
        if(typingIndicatorRoot!=null && agentIsTyping){
            setAvatarImage(avatarView,agentAvatarUrl)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
            if (parent.adapter==null) return

            // Inflation happens here, not in the constructor, because it needs the parent's
            // context and size.
            if (typingIndicatorRoot==null){

                val inflater = LayoutInflater.from(parent.context)
                typingIndicatorRoot = inflater.inflate(R.layout.lpmessaging_ui_chat_bubble_agent_is_typing, parent, false)
                avatarView = typingIndicatorRoot!!.findViewById(R.id.lpui_agent_bubbleAvatar)

                // An empty URL at inflation leaves the layout's own avatar image in place.
                if(agentAvatarUrl.isNotEmpty()){
                    setAvatarImage(avatarView,agentAvatarUrl)
                }
                ellipsisView = typingIndicatorRoot!!.findViewById(R.id.lpui_agent_is_typing_animated_indicator)
                ellipsisDrawable = ellipsisView.drawable as AnimationDrawable

                // A detached view is never measured by the framework, so without this call it
                // would have zero size and draw nothing.
                fixLayoutSize(typingIndicatorRoot!!,parent)
            }

        // Returning early also skips parent.invalidate, so the redraw loop stops once typing ends.
        if (!agentIsTyping) {
            ellipsisView.visibility = View.GONE
            return
        } else {
            ellipsisView.visibility = View.VISIBLE
        }

        // This is the last child on screen, which may not be the last adapter item; a list with no
        // children draws nothing.
        parent.getChildAt(parent.childCount -1)?.let {lastChild->
            c.save()
            // Shifts the origin so the indicator's top lines up with the last child's bottom edge.
            c.translate(0f,lastChild.bottom.toFloat())
            draw(c)
            c.restore()
        }

        // Requests another draw pass so the ellipsis keeps moving while typing continues.
        parent.invalidate()

    }

    private fun draw(canvas: Canvas) {

        val currentTime = SystemClock.uptimeMillis()

        // Advance to the next animation frame once the current frame's duration has passed
        if (frameStartTime + ellipsisDrawable.getDuration(currentDrawableIndex) < currentTime) {
            frameStartTime = currentTime
            // The index wraps around, e.g. with 3 frames index 2 goes to (2+1)%3 = 0.
            currentDrawableIndex = (currentDrawableIndex + 1) % ellipsisDrawable.numberOfFrames
            // The field still holds the AnimationDrawable, so its frames stay available after the
            // ImageView's drawable is replaced.
            ellipsisView.setImageDrawable(ellipsisDrawable.getFrame(currentDrawableIndex))
        }

        typingIndicatorRoot!!.draw(canvas)
    }

    private fun setAvatarImage(avatarView: ImageView, uriStr: String) {
        // An empty URL gets the default icon with a tint. Otherwise the untinted default acts as a
        // placeholder until Picasso loads the image into the view.
        if (TextUtils.isEmpty(uriStr)) {
            avatarView.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar)
            avatarView.setColorFilter(ContextCompat.getColor(avatarView.context, R.color.agent_avatar_icon_color), PorterDuff.Mode.MULTIPLY)
        } else {
            avatarView.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar)
            // Clears any tint left from an earlier empty URL so the loaded picture is not tinted.
            avatarView.colorFilter = null
            Picasso.with(avatarView.context)
                .load(uriStr)
                .fit()
                .transform(AvatarTransformation())
                .into(avatarView)
        }
    }


    private fun fixLayoutSize(view: View, parent: RecyclerView) {
        // Specs for parent (RecyclerView)
        var widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        // An unspecified height lets the indicator take its natural wrap-content height.
        var heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        // getChildMeasureSpec below reads width and height from the layout params, so they must
        // exist.
        if(view.layoutParams==null) view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Specs for children
        widthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width)
        heightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height)
        // The view is laid out at the origin; the canvas translate in onDraw supplies its real
        // position.
        view.measure(widthSpec, heightSpec)

        // Layout children
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        if (parent.adapter==null) return
        val position = parent.getChildAdapterPosition(view)
        // Only the last adapter item gets the extra space, e.g. an indicator 120 px tall gives a
        // bottom offset of 122. Before the first onDraw the height is 0, so the offset is 2.
        if (agentIsTyping && position==parent.adapter!!.itemCount-1){
            outRect.bottom = 2 + (typingIndicatorRoot?.height ?: 0)
        }else {
            // Other items, or all items when nobody is typing, get no bottom offset.
            outRect.bottom = 0
        }

    }



}
