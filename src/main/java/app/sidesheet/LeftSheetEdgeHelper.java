/*
 * Gives the drag and settle geometry for a SideSheetBehavior anchored on the left edge. Every
 * offset comes fresh from the behavior's getters on each call, so the only state kept is the sheet
 * reference. Offsets grow toward the right, from a negative hidden position up to the expanded
 * one. RightSheetEdgeHelper mirrors this for the right edge.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

/** 侧面板在左侧时，处理拖动状态的类 */
public final class LeftSheetEdgeHelper extends EdgeHelper {

    public final SideSheetBehavior<? extends View> sheet;

    public LeftSheetEdgeHelper(SideSheetBehavior<? extends View> sheet) {
        this.sheet = sheet;
    }

    @Override
    public <V extends View> int getOuterEdge(V view) {
        return sheet.n0() + view.getRight();
    }

    @Override
    public float getSlideOffset(int newLeft) {
        float hiddenOffset = getHiddenOffset();
        // Linear between hidden and expanded. With sheet.g0() at 280 and sheet.n0() at 20, hidden
        // is -300; with expanded 0, newLeft -150 gives 0.5.
        return (newLeft - hiddenOffset) / (getExpandedOffset() - hiddenOffset);
    }

    @Override
    public int getSheetMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.leftMargin;
    }

    @Override
    public int getSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.leftMargin;
    }

    @Override
    public void setSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
        marginLayoutParams.leftMargin = margin;
    }

    @Override
    public void updateSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int left, int parentRight) {
        // Assigns parentRight directly as the margin, and only once left is at or below
        // sheet.q0(); otherwise the margin is left unchanged.
        if (left <= sheet.q0()) {
            marginLayoutParams.leftMargin = parentRight;
        }
    }

    @Override
    public int getHiddenOffset() {
        return -sheet.g0() - sheet.n0();
    }

    @Override
    public int getMinOffset() {
        return -sheet.g0();
    }

    @Override
    public int getExpandedOffset() {
        // Clamped so the expanded offset never goes below zero.
        return Math.max(0, sheet.p0() + sheet.n0());
    }

    @Override
    public int getMaxOffset() {
        return sheet.n0();
    }

    @Override
    public int getParentEdge(CoordinatorLayout parent) {
        return parent.getLeft();
    }

    @Override
    public int getEdge() {
        // left edge
        return 1;
    }

    @Override
    public boolean shouldHide(View child, float xVelocity) {
        // The child's left edge plus the velocity scaled by sheet.l0() is compared in absolute
        // value. For example, left -100, factor 0.1 and velocity -2000 give 300, which hides the
        // sheet when sheet.m0() is below 300.
        return Math.abs(child.getLeft() + sheet.l0() * xVelocity) > sheet.m0();
    }

    @Override
    public boolean isSignificantSwipe(float xVelocity, float yVelocity) {
        return FlingUtils.isMostlyHorizontal(xVelocity, yVelocity)
                && Math.abs(xVelocity) > sheet.r0();
    }

    @Override
    public boolean isReleasedNearHidden(View child) {
        // Integer division. Expanded 0 and hidden -300 give 150, so a release with the right edge
        // under 150 counts as near hidden.
        int halfRange = (getExpandedOffset() - getHiddenOffset()) / 2;
        return child.getRight() < halfRange;
    }

    @Override
    public boolean isOpeningVelocity(float velocity) {
        // For a left sheet, movement toward larger x pulls the sheet open.
        return velocity > 0;
    }
}
