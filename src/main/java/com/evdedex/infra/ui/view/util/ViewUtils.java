/*
 * Static helpers for text and image views. applyCustomFont reads a font name from XML attributes
 * and applies it to a TextView. startRotation sets an image and spins it endlessly. countEmoji and
 * containsHtmlTag inspect a message string, and countEmoji uses the private isEmoji pattern match
 * on the whole message and on single characters.
 */
package com.evdedex.infra.ui.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdedex.infra.log.AppLogger;

public class ViewUtils {

    public static final String TAG = "ViewUtils";

    public static void applyCustomFont(TextView textView, Context context, AttributeSet attrs, int[] set, int fontAttributeId) {
        // The attributes are resolved against the theme with no default style. The array is
        // recycled in finally, so it is released even if reading the string throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, set, 0, 0);
        String customFont = null;
        try {
            customFont = typedArray.getString(fontAttributeId);
        } finally {
            typedArray.recycle();
        }

        // In edit mode, which layout previews use, no font is loaded. An empty or missing
        // attribute also leaves the font unchanged.
        if (!textView.isInEditMode()) {

            if (!TextUtils.isEmpty(customFont)) {
                try {
                    // Names with a file extension are loaded from the assets, others as a font family
                    final Typeface customTypeface;
                    if (customFont.toLowerCase().contains(".")) {
                        customTypeface = Typeface.createFromAsset(context.getAssets(), customFont);
                    } else {
                        customTypeface = Typeface.create(customFont, textView.getTypeface().getStyle());
                    }
                    
                    // The new typeface is applied with the view's current style, so bold or italic
                    // set elsewhere is kept.
                    textView.setTypeface(customTypeface, textView.getTypeface().getStyle());
                } catch (final Exception e) {
                    // Any failure, such as a missing asset file, is only logged, and the view
                    // keeps its previous typeface.
                    AppLogger.INSTANCE.warningThrowable(TAG, "applyCustomFont: Error setting custom font: " + customFont, e);
                }
            }
        }
    }

    public static void startRotation(ImageView imageView, int imageResId){
        // The pivot is at half the view's own width and height, so the image turns about its
        // centre. With a linear interpolator and 1000 ms per turn, it spins at a steady speed
        // until the animation is cleared.
        Animation rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);

        imageView.setImageResource(imageResId);
        imageView.startAnimation(rotate);
    }

    private final static String[] HTML_TAGS = { "<b>", "</b>", "<i>", "</i>" };

    /**
     * True only when the entire message matches one or more of the listed sequences; one foreign
     * character anywhere makes it false.
     */
    private static boolean isEmoji(String message){
        return message.matches("(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|" +
                "[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|" +
                "[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|" +
                "[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|" +
                "[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|" +
                "[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|" +
                "[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|" +
                "[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|" +
                "[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|" +
                "\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)+");
    }

    public static int countEmoji(String message) {
        int emojisLength = 0;
        int length = message.length();

        // Counting only runs for messages made wholly of such sequences and shorter than five
        // UTF-16 chars; anything else returns 0.
        if(isEmoji(message) && length < 5){
            for (int i = 0; i < length; i++) {
                String singleLetter = "" + message.charAt(i);
                if (isEmoji(singleLetter)) {
                    emojisLength++;
                } else {
                    if (i < length - 1) {
                        // A char that does not match on its own is checked as the first half of a
                        // surrogate pair, which is counted once and skipped past. Example: two
                        // emoji each stored as a pair give length 4; i=0 and i=2 each start a
                        // pair, so the result is 2.
                        if(Character.isSurrogatePair(message.charAt(i), message.charAt(i+1))){
                            emojisLength++;
                            i++;
                        }
                    }
                }
            }
        }

        return emojisLength;
    }

    /**
     * A case-sensitive substring search for the four tags in HTML_TAGS, so "<B>" or "<b class=x>"
     * is not found.
     */
    public static boolean containsHtmlTag(String message) {
        for (String html : HTML_TAGS) {
            if (message.contains(html)) {
                return true;
            }
        }
        return false;
    }

}
