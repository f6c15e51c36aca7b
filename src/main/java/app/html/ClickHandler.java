package app.html;

/**
 * A click handler that the HTML conversion carries in its {@link HtmlConfig}.
 */
public interface ClickHandler {
}
