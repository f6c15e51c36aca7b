/*
 * Acts only once, on the closing document tag that HtmlConfig.preprocess appends, when every
 * URLSpan of the parsed text already exists; it then swaps each one for a ClickableSpan over the
 * same range.
 */
package app.html;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * At the end of the document, hands each &lt;a&gt; link to a listener of the config's span
 * factory; a link whose listener does not handle the click opens its address.
 */
public class HtmlTagHandler implements Html.TagHandler {
    public final HtmlConfig config;

    public HtmlTagHandler(HtmlConfig config) {
        this.config = config;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Opening tags, any other tag, and a config without a span factory all leave the text
        // untouched, keeping its plain URLSpans.
        if (opening || !HtmlConfig.DOCUMENT_TAG.equalsIgnoreCase(tag) || config.spanFactory == null) {
            return;
        }
        for (final URLSpan url : output.getSpans(0, output.length(), URLSpan.class)) {
            int start = output.getSpanStart(url);
            int end = output.getSpanEnd(url);
            final String text = output.subSequence(start, end).toString();
            // A new listener is made for each link, and the link's text and address are captured
            // for its click.
            final OnATagClickListener listener = config.spanFactory.createClickListener();
            // The URLSpan is removed before the wrapper is set, so a tap fires only the wrapper
            // and not both spans.
            output.removeSpan(url);
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener == null || !listener.onClick(widget, text, url.getURL())) {
                        url.onClick(widget);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
