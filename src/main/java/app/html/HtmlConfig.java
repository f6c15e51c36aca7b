/*
 * Bundles the options of one HTML conversion in public fields, each with a setter, and wraps the
 * input text in the document tag before parsing.
 */
package app.html;

/**
 * The settings of one HTML conversion, read by {@link HtmlTagHandler}.
 */
public class HtmlConfig {
    /** Wraps the whole document so that the tag handler sees where it ends. */
    static final String DOCUMENT_TAG = "htmldoc";

    public LinkSpan linkSpan;
    public ClickHandler clickHandler;
    public HtmlUtils.SpanFactory spanFactory;
    public float width;

    public void setLinkSpan(LinkSpan linkSpan) {
        this.linkSpan = linkSpan;
    }

    public void setClickHandler(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setSpanFactory(HtmlUtils.SpanFactory spanFactory) {
        this.spanFactory = spanFactory;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Null becomes empty, so preprocess(null) yields an empty htmldoc element and the handler
     * still sees its closing tag.
     */
    public String preprocess(String html) {
        return "<" + DOCUMENT_TAG + ">" + (html == null ? "" : html) + "</" + DOCUMENT_TAG + ">";
    }
}
