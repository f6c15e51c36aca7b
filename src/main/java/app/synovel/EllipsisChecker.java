/*
 * Reports once whether a TextView's text ends in an ellipsis, after its next global layout. The
 * listener reads the layout, checks the ellipsis count of the last line, calls the callback, and
 * removes itself in a finally block so it runs for one layout pass only.
 */
package app.synovel;

import android.text.Layout;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class EllipsisChecker {

    public interface EllipsisCallback {
        void onEllipsisChecked(boolean isEllipsized);

        void onLayoutFailed();
    }

    public static void addEllipsisListener(final TextView textView, final EllipsisCallback callback) {
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Layout layout = textView.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        // With zero lines neither callback method is called.
                        if (lines > 0) {
                            boolean isEllipsized = layout.getEllipsisCount(lines - 1) > 0;
                            callback.onEllipsisChecked(isEllipsized);
                        }
                    } else {
                        // No layout yet, or any exception below, counts as a failed check.
                        callback.onLayoutFailed();
                    }
                } catch (Exception ex) {
                    callback.onLayoutFailed();
                } finally {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };

        textView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
