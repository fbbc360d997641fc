/*
 * Layout that clips its children to a rectangle with quadratic-curve corners and can stroke a
 * border along the same shape. setCorners picks which sides are rounded and setCornerRadii sets
 * the four radii; both only store values, which take effect when onSizeChanged rebuilds the clip
 * and border paths. A side that is not rounded is pushed out of the view by maxRadius, so the
 * corners touching it fall outside. Drawing clips the children, then strokes the border on top,
 * unclipped.
 */
package com.evdedex.lp_structured_content.ui.customlayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class RoundedCornersLayout extends LinearLayout {

    /**
     * Replaced in the constructor by the density of this view's own resources.
     */
    private float density = Resources.getSystem().getDisplayMetrics().density;

    private Paint borderPaint = new Paint();

    private Path clipPath = new Path();
    private Path borderPath = new Path();

    private RectF clipRect = new RectF(0, 0, 0, 0);
    private RectF borderRect = new RectF(0, 0, 0, 0);

    private boolean hasBorder = false;

    private float borderWidth;

    private int borderColor = Color.parseColor("#000000");
    private float halfBorderWidth;
    /**
     * Starts at 50 and can only grow, since computeMaxRadius compares against its current value.
     */
    private float maxRadius = 50;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private int saveCount;
    /**
     * All false until setCorners is called, so by default every edge is pushed out and nothing
     * looks rounded.
     */
    private boolean roundBottom;
    private boolean roundLeft;
    private boolean roundTop;
    private boolean roundRight;

    public RoundedCornersLayout(Context context) {
        this(context, null);
    }

    public RoundedCornersLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornersLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        density = getResources().getDisplayMetrics().density;

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        // A width of zero or less turns off border drawing.
        if (borderWidth > 0) {
            hasBorder = true;
        } else {
            hasBorder = false;
        }

        // Rounded edges are inset by half the width because a stroke is centred on its path,
        // keeping the outer half inside the view.
        halfBorderWidth = borderWidth / 2;
        borderPaint.setStrokeWidth(borderWidth);
        // Uses the current clipRect, so a new width moves the clip inset only at the next size
        // change.
        updateBorderPath();
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setCornerRadii(float bottomLeft, float topLeft, float topRight, float bottomRight) {
        // Since dpToPx multiplies by the system density, the result is about dp times 2.2 when the
        // densities match: at density 3, 10dp gives 30px, divided by 3/2.2 gives 22.
        float scale = density / 2.2f;
        bottomLeftRadius = dpToPx(bottomLeft) / scale;
        topLeftRadius = dpToPx(topLeft) / scale;
        topRightRadius = dpToPx(topRight) / scale;
        bottomRightRadius = dpToPx(bottomRight) / scale;
        // Keeping maxRadius at least the largest radius makes the push on an unrounded side hide
        // that side's corner curves.
        maxRadius = computeMaxRadius(topLeftRadius,topRightRadius,bottomLeftRadius,bottomRightRadius);
    }

    private int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public void setCorners(boolean roundBottom, boolean roundLeft, boolean roundTop, boolean roundRight){
        this.roundBottom = roundBottom;
        this.roundLeft = roundLeft;
        this.roundTop = roundTop;
        this.roundRight = roundRight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For h = 100, a 2px border and maxRadius 50, a rounded bottom sits at 99 and an unrounded
        // one at 150.
        clipRect.bottom = roundBottom ? (h - halfBorderWidth) : h + maxRadius;
        clipRect.left = roundLeft ? (0 + halfBorderWidth) : -maxRadius;
        clipRect.top = roundTop ? (0 + halfBorderWidth) : -maxRadius;
        clipRect.right = roundRight ? (w - halfBorderWidth) : w + maxRadius;

        clipPath.reset();
        // The radii go in clockwise order from the top left, unlike the order taken by
        // setCornerRadii.
        clipPath = buildRoundedRectPath(clipRect,topLeftRadius,topRightRadius,bottomRightRadius,bottomLeftRadius);
        clipPath.close();

        // Must follow the clipRect update, since the border rectangle is derived from it.
        updateBorderPath();
    }

    private void updateBorderPath() {
        // Unrounded sides move a further maxRadius out, so their border stroke falls outside the
        // view.
        borderRect.bottom = roundBottom ? clipRect.bottom : (clipRect.bottom + maxRadius);
        borderRect.left = roundLeft ? clipRect.left : (clipRect.left - maxRadius);
        borderRect.top = roundTop ? clipRect.top : (clipRect.top - maxRadius);
        borderRect.right = roundRight ? clipRect.right : (clipRect.right + maxRadius);

        borderPath.reset();
        borderPath = buildRoundedRectPath(borderRect, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
        borderPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Saving and restoring limits the clip to the children, so the border drawn next is not
        // clipped.
        saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (hasBorder) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    // Builds a rectangle path whose corners are rounded with quadratic curves
    private Path buildRoundedRectPath(RectF rect, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        Path path = new Path();
        // Each corner spans half its radius along both edges: with left 0 and topLeft 40, the top
        // edge starts at x 20 and the curve runs to (0, 20) with control point (0, 0).
        path.moveTo(rect.left+topLeft/2, rect.top);
        path.lineTo(rect.right-topRight/2, rect.top);
        path.quadTo(rect.right, rect.top, rect.right, rect.top + topRight/2);
        path.lineTo(rect.right, rect.bottom - bottomRight/2);
        path.quadTo(rect.right, rect.bottom, rect.right - bottomRight/2, rect.bottom);
        path.lineTo(rect.left+bottomLeft/2, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - bottomLeft/2);
        path.lineTo(rect.left, rect.top + topLeft/2);
        path.quadTo(rect.left, rect.top, rect.left + topLeft/2, rect.top);
        path.close();
        return path;
    }

    /**
     * Returns the largest of the current maxRadius and the four radii; it never returns less than
     * the current value.
     */
    private float computeMaxRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        float value = maxRadius;
        if(topLeft > value) value = topLeft;
        if(topRight > value) value = topRight;
        if(bottomLeft > value) value = bottomLeft;
        if(bottomRight > value) value = bottomRight;
        return value;
    }

}
