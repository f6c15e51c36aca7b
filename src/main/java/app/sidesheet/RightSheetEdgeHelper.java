/*
 * Gives the drag and settle geometry for a SideSheetBehavior anchored on the right edge. Offsets
 * come from the behavior's getters on each call. Here the hidden position is the larger value,
 * sheet.q0(), and the sheet opens toward smaller x, so the formulas subtract in the reverse order
 * from the left-edge helper.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

/** 侧面板在右侧时，处理拖动状态的类 */
public final class RightSheetEdgeHelper extends EdgeHelper {

    public final SideSheetBehavior<? extends View> sheet;

    public RightSheetEdgeHelper(SideSheetBehavior<? extends View> sheet) {
        this.sheet = sheet;
    }

    @Override
    public <V extends View> int getOuterEdge(V view) {
        return view.getLeft() - sheet.n0();
    }

    @Override
    public float getSlideOffset(int newLeft) {
        float hiddenOffset = getHiddenOffset();
        // Reversed because hidden is the larger value. With q0 1080 and expanded 780, newLeft 930
        // gives (1080 - 930) / 300 = 0.5.
        return (hiddenOffset - newLeft) / (hiddenOffset - getExpandedOffset());
    }

    @Override
    public int getSheetMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.rightMargin;
    }

    @Override
    public int getSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.rightMargin;
    }

    @Override
    public void setSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
        marginLayoutParams.rightMargin = margin;
    }

    @Override
    public void updateSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int left, int parentRight) {
        int parentLeft = sheet.q0();
        if (left <= parentLeft) {
            // The margin equals how far left has moved past sheet.q0(). With q0 1080 and left 780,
            // it becomes 300.
            marginLayoutParams.rightMargin = parentLeft - left;
        }
    }

    @Override
    public int getHiddenOffset() {
        return sheet.q0();
    }

    @Override
    public int getMinOffset() {
        // The minimum equals the expanded position, because the sheet cannot open past it.
        return getExpandedOffset();
    }

    @Override
    public int getExpandedOffset() {
        // With q0 1080, g0 280 and n0 20 this is 780. It is clamped at zero so a sheet wider than
        // the space never yields a negative offset.
        return Math.max(0, getHiddenOffset() - sheet.g0() - sheet.n0());
    }

    @Override
    public int getMaxOffset() {
        return sheet.q0();
    }

    @Override
    public int getParentEdge(CoordinatorLayout parent) {
        return parent.getRight();
    }

    @Override
    public int getEdge() {
        // right edge
        return 0;
    }

    @Override
    public boolean shouldHide(View child, float xVelocity) {
        // Same test as the left helper, but it starts from the child's right edge.
        return Math.abs(child.getRight() + sheet.l0() * xVelocity) > sheet.m0();
    }

    @Override
    public boolean isSignificantSwipe(float xVelocity, float yVelocity) {
        return FlingUtils.isMostlyHorizontal(xVelocity, yVelocity)
                && Math.abs(xVelocity) > sheet.r0();
    }

    @Override
    public boolean isReleasedNearHidden(View child) {
        // The midpoint of expanded and hidden. With 780 and 1080 it is 930, so a release with the
        // left edge past 930 counts as near hidden.
        int newLeft = getExpandedOffset() + getHiddenOffset();
        int halfRange = newLeft / 2;
        return child.getLeft() > halfRange;
    }

    @Override
    public boolean isOpeningVelocity(float velocity) {
        // A right sheet opens as it moves toward smaller x, so negative velocity means opening.
        return velocity < 0;
    }
}
