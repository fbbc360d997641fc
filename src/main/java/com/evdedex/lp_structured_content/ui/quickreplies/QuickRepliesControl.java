/*
 * Builds a vertical stack of quick-reply button rows inside a horizontally scrollable area and
 * keeps accessibility navigation in step with that scrolling. setQuickReplies splits the element
 * list into at most three rows and turns each element into a button view through a
 * QuickReplyButton visitor. It also installs a RowAccessibilityDelegate on every row. As
 * accessibility events bubble up from buttons, the delegate records in the shared focus fields
 * where focus last left a row and whether the user is exploring by touch. It then scrolls
 * horizontalScrollView so the newly focused button is on screen, which needs setQuickReplies to
 * have run first and assigned that field.
 */
package com.evdedex.lp_structured_content.ui.quickreplies;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.model.tree.node.content.ButtonElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.QuickRepliesElement;
import com.evdedex.lp_structured_content.model.tree.node.ContentElement;
import com.evdedex.lp_structured_content.logger.Logger;
import com.evdedex.lp_structured_content.ui.BubbleContext;
import com.evdedex.lp_structured_content.ui.ElementActionHandler;
import com.evdedex.lp_structured_content.ui.bubble.DefaultImageLoader;
import com.evdedex.lp_structured_content.ui.bubble.DimensionListener;
import com.evdedex.lp_structured_content.ui.bubble.QuickReplyButton;

public class QuickRepliesControl extends ScrollView {

    /**
     * Row that last received hover or accessibility focus; a change of this row is what triggers
     * the jump to the start or end of the new row.
     */
    private ViewGroup currentRow; //For accessibility
    /**
     * Button under touch exploration; it is non-null between hover enter and hover exit, and while
     * set it suppresses the automatic scrolling below.
     */
    private View focusedView; //For accessibility
    /**
     * True when focus was last cleared from the first of several buttons in a row.
     */
    private boolean focusedFirst; //For accessibility
    /**
     * True when focus was last cleared from the last of several buttons in a row.
     */
    private boolean focusedLast; //For accessibility

    /**
     * Looked up in setQuickReplies among the control's own children; it stays null until then.
     */
    private HorizontalScrollView horizontalScrollView;

    private DimensionListener imageLoader = new DefaultImageLoader();

    public QuickRepliesControl(Context context) {
        super(context);
    }

    public QuickRepliesControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects the control's content to already contain buttons_horizontal_scroll_view and
     * buttons_row_layout. startPadding insets the first column of buttons. An empty element list
     * gives zero rows, so only the description and padding change.
     */
    public void setQuickReplies(QuickRepliesElement quickRepliesElement, int startPadding, BubbleContext clickListener, ElementActionHandler elementActionHandler) {
        String defaultSectionAccessLabel = getContext().getResources().getString(R.string.lpmessaging_ui_quick_replies_section);
        setContentDescription(defaultSectionAccessLabel);

        final Context context = getContext();

        // Worked example: 8 elements at 3 per row give ceil(2.67) = 3 rows, while 10 elements give
        // 4, which is cut to 3 below.
        int numberOfRows = (int)Math.ceil((double)quickRepliesElement.getElements().size() / (double)quickRepliesElement.getButtonsPerRow()); // number of preferred buttons per row

        int rowMargin = (int)getResources().getDimension(R.dimen.lpui_quick_reply_button_vertical_margin);

        // show 3 rows max, otherwise show a horizontal scroll
        numberOfRows = Math.min(numberOfRows, 3);

        Logger.INSTANCE.debug("QuickRepliesControl: QUICK_REPLIES", "numberOfRows = " + numberOfRows);

        horizontalScrollView = findViewById(R.id.buttons_horizontal_scroll_view);
        LinearLayout buttonsLayout = findViewById(R.id.buttons_row_layout);

        buttonsLayout.setPadding(startPadding, 0, 0, 0);

        int buttonNumber = 1;
        for (int i = 0, buttonIndex = 0; i < numberOfRows; i++) {
            LinearLayout buttonsRow = new LinearLayout(context);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rowLayoutParams.setMargins(0, 0, 0, rowMargin);
            buttonsRow.setLayoutParams(rowLayoutParams);
            buttonsRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonsRow.setAccessibilityDelegate(new RowAccessibilityDelegate());

            // Every row but the last takes buttonsPerRow buttons. The last row is given the whole
            // list size as its bound, so it absorbs all remaining buttons and the early return
            // below ends it. With 10 elements at 3 per row, the rows hold 3, 3 and 4, and the long
            // last row is reached by horizontal scrolling.
            int numberOfButtonsInCurrentRow = (i == numberOfRows - 1) ?  quickRepliesElement.getElements().size() : quickRepliesElement.getButtonsPerRow();
            Logger.INSTANCE.debug("QuickRepliesControl: QUICK_REPLIES", "Adding buttons to row " + (i + 1));
            for (int j = 0; j < numberOfButtonsInCurrentRow; j++, buttonNumber++, buttonIndex++) {
                // buttonNumber is the 1-based position of the button and is passed together with
                // the total element count.
                QuickReplyButton quickReplyButton = new QuickReplyButton(context, buttonsRow,
                        clickListener, elementActionHandler, buttonNumber, quickRepliesElement.getElements().size(),
                        imageLoader, null);

                ContentElement quickReplyElement = quickRepliesElement.getElements().get(buttonIndex);
                // accept must run before getLastButton, because the visitor is what produces the
                // button view read below.
                quickReplyElement.accept(quickReplyButton);

                // The title is used only for logging; a non-button element makes the cast throw,
                // and the error is logged instead of aborting the build.
                try {
                    Logger.INSTANCE.debug("QuickRepliesControl: QUICK_REPLIES", "Adding button: '" + ((ButtonElement)quickReplyElement).getTitle() + "'");
                } catch(Exception e) {
                    Logger.INSTANCE.error("QuickRepliesControl: QUICK_REPLIES", "setQuickRepliesElement: element is not ButtonElement. Cannot log: " + e);
                }

                View buttonView = quickReplyButton.getLastButton();
                buttonsRow.addView(buttonView);

                //All buttons were added
                if (buttonIndex + 1 == quickRepliesElement.getElements().size()) {
                    buttonsLayout.addView(buttonsRow);
                    return;
                }
            }
            // Reached only for full rows that did not hold the final element.
            buttonsLayout.addView(buttonsRow);
        }
    }

    /**
     * One instance is attached per row, but all instances share the control's focus fields, which
     * is how focus leaving one row is seen when the next row gains it. After any scrolling it
     * always passes the event on to the default handling.
     */
    private class RowAccessibilityDelegate extends AccessibilityDelegate {
        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host,
                                                       View child,
                                                       AccessibilityEvent event) {
            // System display width in pixels, used as the visible width when computing scroll
            // targets.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
                LinearLayout row = (LinearLayout)host;
                //To know if an element is in the beginning or at the end of a row
                if (row.getChildAt(0) == child && row.getChildCount() > 1) {
                    focusedFirst = true;
                    focusedLast = false;
                } else if (row.getChildAt(row.getChildCount() - 1) == child && row.getChildCount() > 1) {
                    focusedFirst = false;
                    focusedLast = true;
                } else {
                    focusedFirst = false;
                    focusedLast = false;
                }
            }

            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
                focusedView = child;
                currentRow = host; //Last row that gained focus
            } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
                focusedView = null;
            } else if(focusedView == null) { //Scroll to next view
                if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    if(currentRow != host) {
                        currentRow = host;
                        if (focusedLast) {
                            // Coming from the end of the previous row, HorizontalScrollView clamps
                            // the negative offset to the start, and the row's first button is then
                            // focused.
                            horizontalScrollView.scrollTo(-currentRow.getWidth(), 0);
                            currentRow.getChildAt(0).sendAccessibilityEvent(
                                    AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        } else if(focusedFirst &&
                                currentRow.getChildAt(currentRow.getChildCount() - 1).getRight() > screenWidth) {
                            horizontalScrollView.scrollTo(currentRow.getWidth() - (screenWidth / 2), 0);
                            currentRow.getChildAt(currentRow.getChildCount() - 1)
                                    .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    } else if(host.getChildAt(0) != child) {
                        //If the child is behind the first one or in the middle of the two lastest children
                        int xCoord = (child.getLeft() - (screenWidth / 3)) + (child.getWidth() / 2);
                        // Centres the child at one third of the screen: left 900, width 200 and
                        // screen 1080 give 900 - 360 + 100 = 640, which puts the child's middle at
                        // 1000 - 640 = 360.
                        horizontalScrollView.scrollTo(xCoord, 0);
                    }
                }
            }

            return super.onRequestSendAccessibilityEvent(host, child, event);
        };
    }
}
