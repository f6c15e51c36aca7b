/*
 * Turns HTML into spanned text whose links go first to the view's current onClickATagListener,
 * then lets those links take taps.
 */
package app.html;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * A TextView showing HTML, with its links told to an {@link OnATagClickListener}.
 */
public class HtmlTextView extends TextView {
    public OnATagClickListener onClickATagListener;

    public HtmlTextView(Context context) {
        super(context);
    }

    public void setHtml(String html) {
        // The factory's listener reads onClickATagListener at click time, so a listener set after
        // setHtml still applies; with none set, the link opens its address.
        setText(HtmlUtils.parseHtml(html, null, null, null, new HtmlUtils.SpanFactory() {
            @Override
            public OnATagClickListener createClickListener() {
                return new OnATagClickListener() {
                    @Override
                    public boolean onClick(android.view.View widget, String spannedText, String href) {
                        return onClickATagListener != null && onClickATagListener.onClick(widget, spannedText, href);
                    }
                };
            }
        }, 0f, true));
        // Without this movement method the ClickableSpans never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnClickATagListener(OnATagClickListener listener) {
        this.onClickATagListener = listener;
    }
}
