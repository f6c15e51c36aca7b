/*
 * A single static factory that returns a PopupWindow sized to its content view; callers position
 * and show it themselves.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Builds the small tooltip windows that the list and detail screens show beside a button.
 */
public class PopupUtil {

    /** A window that wraps its content, has a see-through background and closes on an outside touch. */
    public static PopupWindow createPopup(Context context, View content) {
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background is transparent, so only the content's own drawing shows around it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        return popup;
    }
}
