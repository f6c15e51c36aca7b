/*
 * Animates its own measured height. move measures the target height, then a ValueAnimator drives
 * animatedHeight from the current height to that target, and each frame requests a layout so
 * onMeasure reports the value. When no animation runs, onMeasure gives the full height if expanded
 * and at most closePosition if collapsed. The listener hears onToggle before a toggle and
 * onExpanded or onCollapsed through finish once settled; a cancelled animation reports neither.
 */
package widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout that, collapsed, shows only its first closePosition pixels and, expanded, all
 * of its content; toggling animates between the two over the set duration.
 */
public class ExpandablePanel extends LinearLayout {
    public int duration;
    public int closePosition;
    /**
     * Set at the start of move, so isExpanded and onMeasure see the new state while the height is
     * still moving.
     */
    public boolean expanded;
    public PanelListener listener;
    /** The height shown while animating; -1 when no animation runs. */
    public int animatedHeight = -1;
    public ValueAnimator animator;

    public ExpandablePanel(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setClosePosition(int closePosition) {
        this.closePosition = closePosition;
        requestLayout();
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (listener != null) {
            // Fires before the state changes, so isExpanded still gives the old state inside
            // onToggle.
            listener.onToggle();
        }
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        move(true);
    }

    public void collapse() {
        move(false);
    }

    public void move(final boolean expand) {
        if (animator != null) {
            // Cancelling a running animator fires its end callback, which resets animatedHeight to
            // -1 before the measure below. Its cancelled flag stops it from calling finish.
            animator.cancel();
        }
        // Starts from the height now on screen, so reversing mid-animation continues from where
        // the panel stands.
        int from = getHeight();
        expanded = expand;
        // A height of 0, as before the first layout, or a duration of 0 or less skips animating:
        // the panel jumps to its new height and reports at once.
        if (from == 0 || duration <= 0) {
            requestLayout();
            finish();
            return;
        }
        // expanded is already updated and animatedHeight is -1, so onMeasure yields the target.
        // Example: content 400 px tall with closePosition 120; collapsing animates 400 to 120, and
        // expanding from there animates 120 to 400.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int to = getMeasuredHeight();
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each animator has its own listener and flag, so a cancel marks only the animation it
            // replaced.
            public boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing animatedHeight hands the height back to the expanded and closePosition
                // rule in onMeasure.
                animatedHeight = -1;
                requestLayout();
                if (!cancelled) {
                    finish();
                }
            }
        });
        animator.start();
    }

    public void finish() {
        if (listener == null) {
            return;
        }
        if (expanded) {
            listener.onExpanded();
        } else {
            listener.onCollapsed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height limit is ignored so the content measures at its natural height,
        // which serves as the expanded height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = getMeasuredHeight();
        if (animatedHeight >= 0) {
            height = animatedHeight;
        } else if (!expanded) {
            height = Math.min(height, closePosition);
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
