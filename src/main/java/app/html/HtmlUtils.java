/*
 * Turns an HTML string into Android Spanned text. The link span, click handler, span factory and
 * width are gathered into one HtmlConfig, which first preprocesses the markup and then drives the
 * tag handler given to Html.fromHtml.
 */
package app.html;

import android.text.Html;
import android.text.Spanned;

/**
 * html 转换为 Spanned
 */
public class HtmlUtils {

    /**
     * html 转换为 Spanned
     */
    public static Spanned parseHtml(String html, Html.ImageGetter getter, LinkSpan linkSpan, ClickHandler handler, SpanFactory factory, float width, boolean trimTrailing) {
        // A fresh config per call, so settings never leak between two parses.
        HtmlConfig config = new HtmlConfig();
        config.setLinkSpan(linkSpan);
        config.setClickHandler(handler);
        config.setSpanFactory(factory);
        config.setWidth(width);
        html = config.preprocess(html);
        // With trimTrailing, the trailing newline characters of the converted text are removed.
        if (trimTrailing) return trimTrailingNewlines(Html.fromHtml(html, getter, new HtmlTagHandler(config)));
        // Each conversion gets its own HtmlTagHandler bound to this call's config.
        return Html.fromHtml(html, getter, new HtmlTagHandler(config));
    }

    /**
     * 去除末尾多余的换行
     *
     * @param spanned 原本经过html转化的html
     * @return 去除换行后的Spanned
     */
    public static Spanned trimTrailingNewlines(Spanned spanned) {
        // Null passes through as null rather than throwing.
        if (spanned == null) return null;
        // One trailing '\n' is cut per pass, so "ab\n\n" becomes "ab" after two passes, and
        // all-newline text ends empty. '\r' and spaces are left in place.
        while (spanned.length() > 0 && spanned.charAt(spanned.length() - 1) == '\n')
            spanned = (Spanned) spanned.subSequence(0, spanned.length() - 1);
        return spanned;
    }

    public interface SpanFactory {
        OnATagClickListener createClickListener();
    }
}
