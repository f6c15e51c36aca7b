/*
 * A single-method callback that HtmlTagHandler consults before opening a link's address.
 */
package app.html;

import android.view.View;

/**
 * Told of a click on an &lt;a&gt; link of the HTML shown; returns true when it handled the
 * click, false to let the link open its address.
 */
public interface OnATagClickListener {
    boolean onClick(View widget, String spannedText, String href);
}
