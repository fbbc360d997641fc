package com.evdedex.lp_structured_content.ui.bubble;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;
import com.evdedex.lp_structured_content.data.model.actions.DatePickerAction;
import com.evdedex.lp_structured_content.data.model.actions.ElementBase;
import com.evdedex.lp_structured_content.data.model.actions.LinkAction;
import com.evdedex.lp_structured_content.data.model.actions.NavigateAction;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;
import com.evdedex.lp_structured_content.logger.Logger;
import com.evdedex.lp_structured_content.model.tree.node.ClickableNode;
import com.evdedex.lp_structured_content.model.tree.node.content.ElementStyle;
import com.evdedex.lp_structured_content.ui.BubbleContext;
import com.evdedex.lp_structured_content.ui.ElementActionHandler;

/**
 * An Abstract class encapsulates a base logic for views builders.
 */
public abstract class BaseViewBuilder implements StructuredContentElementCallback {

    Context context;
    BubbleContext actionListener;
    StringBuilder descriptionBuilder;
    /**
     * Set by subclasses, which call it after a click's actions have been dispatched.
     */
    ElementActionHandler clickListener = null;
    BubbleOptions bubbleOptions;
    DimensionListener listener;

    BaseViewBuilder (Context context, BubbleContext actionListener, DimensionListener listener, BubbleOptions bubbleOptions) {
        this.context = context;
        this.actionListener = actionListener;
        this.listener = listener;
        this.bubbleOptions = bubbleOptions;
        this.descriptionBuilder = new StringBuilder();
    }

    /**
     * Builds the button's content description
     * @param view the view to describe
     * @param label the accessibility label of the element
     * @param type the element type text
     * @param text the button text
     */
    protected String buildContentDescription(View view, String label, String type, String text){
        // A null text becomes empty, so label "Button", type "link" and no text give "Button, ,
        // link, ".
        String descriptionText = label + ", " + (text != null ? text : "") + ", " + type + ", ";
        view.setContentDescription(descriptionText);
        // The builder keeps every description made by this instance, so the returned string also
        // holds earlier calls' text, not only this view's.
        descriptionBuilder.append(descriptionText);
        return descriptionBuilder.toString();
    }


    void setupClickListener(ClickableNode elem, View view) {
        final List<ElementBase> compositeAction = elem.getActions();
        // With a null or empty action list no listener is attached, and the view is also made
        // neither clickable nor long-clickable.
        boolean isClickable = compositeAction != null && !compositeAction.isEmpty();

        if(isClickable) {
            view.setOnClickListener(v -> onViewClicked(compositeAction, elem, v));

        } else {
            view.setClickable(false);
            view.setLongClickable(false);
        }
    }

    /**
     * Handled onClick view action
     * @param compositeAction The list of action elements
     * @param elem The clickable node
     * @param v The clicked view
     */
    private void onViewClicked(List<ElementBase> compositeAction, ClickableNode elem, View v) {
        activateActions(compositeAction, elem);
    }

    /**
     * Activates the element's action
     * @param compositeAction The list of action elements.
     * @param elem The Clickable node
     */
    protected void activateActions(List<ElementBase> compositeAction, ClickableNode elem) {
        // Without a listener the whole action list is dropped, with only a warning logged.
        if (actionListener != null) {
            JSONArray metadata = elem.getMetadata();
            // Actions run in list order and each one fires its own callback, so one click can
            // trigger several.
            for (ElementBase action: compositeAction
            ) {
                if (action instanceof LinkAction) {
                    Logger.instance.debug("BaseViewBuilderVisitor", "Click instance of LinkAction");
                    actionListener.onLink(((LinkAction) action).getUri(), metadata);
                } else if (action instanceof NavigateAction) {
                    Logger.instance.debug("BaseViewBuilderVisitor", "Click instance of NavigateAction");
                    actionListener.onNavigate(((NavigateAction) action).getLatitude(), ((NavigateAction) action).getLongitude(), metadata);
                }
                else if (action instanceof PublishTextAction) {
                    Logger.instance.debug("BaseViewBuilderVisitor", "Click instance of PublishTextAction");
                    // Publish-text passes the click's metadata as its action keeps it.
                    actionListener.onPublishText(((PublishTextAction) action).getText(), ((PublishTextAction) action).getMetadata());
                }
                else if (action instanceof DatePickerAction) {
                    Logger.instance.debug("BaseViewBuilderVisitor", "Click instance of DatePickerAction");
                    actionListener.onDatePicker(((DatePickerAction) action).getJsonObject());
                }
                else
                    Logger.instance.error("BaseViewBuilderVisitor", "Unknown action detected: " + action);
            }
        }
        else
            Logger.instance.warn("BaseViewBuilderVisitor", "Ignore Structured Content Action performed. Null action listener.");
    }

    /**
     * The cast truncates, so 3 dp at density 2.625 (7.875 px) gives 7 px.
     */
    int dpToPx(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Applies the provided style on the text view
     * @param view the text view
     * @param style the style
     */
    protected void applyTextStyle(TextView view, ElementStyle style) {
        if(style.getColor() != null) {
            view.setTextColor(style.getColor());
        }

        Typeface typeface = view.getTypeface();

        // The background must be a GradientDrawable or the cast throws; mutate() keeps color
        // changes from reaching other views that share the drawable's state.
        GradientDrawable background = (GradientDrawable)view.getBackground();
        background.mutate();

        int typefaceStyle = Typeface.NORMAL;
        if(style.isBold() && style.isItalic()) typefaceStyle = Typeface.BOLD_ITALIC;
        else if(style.isBold()) typefaceStyle = Typeface.BOLD;
        else if(style.isItalic()) typefaceStyle = Typeface.ITALIC;
        // Neither bold nor italic resets the style to NORMAL on the current typeface.
        view.setTypeface(typeface, typefaceStyle);

        if(style.getBackgroundColor() != null) {
            background.setColor(style.getBackgroundColor());
        }

        // Small and any size not listed both use the regular dimension.
        int sizeRes = R.dimen.regular_text_size;
        switch (style.getSize()) {
            case small: sizeRes = R.dimen.regular_text_size; break;
            case medium: sizeRes = R.dimen.large_text_size; break;
            case large: sizeRes = R.dimen.xlarge_text_size; break;
        }

        // getDimension already returns pixels, so the unit is PX to avoid scaling twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(sizeRes));
    }

    /**
     * Set the click listener handler
     * @param clickListener on view clicked
     */
    public void setClickListener(ElementActionHandler clickListener) {
        this.clickListener = clickListener;
    }
}
