/*
 * An abstract ClickableSpan with no members of its own; concrete subclasses must still supply
 * onClick.
 */
package app.html;

import android.text.style.ClickableSpan;

public abstract class LinkSpan extends ClickableSpan {

}
