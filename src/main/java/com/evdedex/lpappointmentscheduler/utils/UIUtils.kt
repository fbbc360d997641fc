package com.evdedex.lpappointmentscheduler.utils

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

object UIUtils {

    fun changeCustomTextViewFont(textView: TextView, context: Context, attrs: AttributeSet?, customViewResId: IntArray, customViewFontAttributeResId: Int) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, customViewResId, 0, 0)
        var fontName: String? = null
        try {
            // get font from attribute
            fontName = typedArray.getString(customViewFontAttributeResId)
        } finally {
            // The typed array must be recycled before any early exit, so the font name is read
            // inside try and recycled in finally even if reading throws.
            typedArray.recycle()
        }

        // Skipped in the layout editor preview, where asset loading is unavailable, and when no
        // font attribute was set.
        if (!textView.isInEditMode && !TextUtils.isEmpty(fontName)) {
            try {
                val locale = AppointmentUtils.getLocale(context)
                // The lowercased copy is used only for the "." test; the original name is what
                // gets passed to the loaders, since asset paths are case-sensitive.
                val fontLowerCase = fontName!!.lowercase(locale)
                val customTypeface: Typeface = if (fontLowerCase.contains(".")) {
                    // if the font name contains "." then it's a file and needs to be loaded as an asset
                    Typeface.createFromAsset(context.assets, fontName)
                } else {
                    // otherwise it's a font family name
                    Typeface.create(fontName, textView.typeface.style)
                }
                // The existing style is reapplied so bold or italic set in XML survives the font
                // swap.
                textView.setTypeface(customTypeface, textView.typeface.style)
            } catch (e: Exception) {
                // the font could not be loaded, keep the current typeface
            }
        }
    }
}
