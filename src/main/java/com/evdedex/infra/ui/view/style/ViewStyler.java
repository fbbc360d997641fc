/*
 * Static helpers that apply colour, stroke and background resources to views, each returning
 * without effect when the view is null. The stroke and fill helpers only change the view's
 * existing background, and only when it is a GradientDrawable or ColorDrawable; otherwise they do
 * nothing, so a matching background must already be set.
 */
package com.evdedex.infra.ui.view.style;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.evdedex.infra.utils.DisplayUtils;

public class ViewStyler {

    public static void setTextColorRes(TextView textView, @ColorRes int colorRes) {
        if (textView == null) return;

        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
    }

    public static void setLinkTextColorRes(TextView textView, @ColorRes int colorRes) {
        if (textView == null) return;

        textView.setLinkTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
    }

    public static void setStroke(View view, @ColorRes int colorRes, int thicknessDp) {
        if (view == null) return;
        Drawable background = view.getBackground();
        // The thickness is given in dp, converted to pixels and truncated to int; a background of
        // any other type is left unchanged.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke((int) DisplayUtils.dpToPx(thicknessDp), ContextCompat.getColor(view.getContext(), colorRes));
        }
    }

    public static void setBackgroundRes(View view, int resourceId) {
        if (view == null) return;
        // Replaces the whole background; with a null theme, theme attributes inside the drawable
        // are not resolved.
        view.setBackground(ResourcesCompat.getDrawable(view.getResources(), resourceId, null));
    }

    public static void setGradientColor(View view, int resourceId) {
        if (view == null) return;
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable instanceof GradientDrawable) {
            ((GradientDrawable) backgroundDrawable).setColor(ContextCompat.getColor(view.getContext(), resourceId));
        }
    }

    public static void setBackgroundColor(View view, @ColorRes int colorRes) {
        if (view == null) return;

        Drawable backgroundDrawable = view.getBackground();
        // Only a plain colour background is recoloured; shape backgrounds are GradientDrawables
        // and need setGradientColor instead.
        if (backgroundDrawable instanceof ColorDrawable) {
            ((ColorDrawable) backgroundDrawable).setColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }
}
